// Stand-in for JNLua's JavaFunction, which no registry serves: a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction
{
	/** Takes its arguments from L's stack and returns how many values on top of it are its results. */
	int invoke(LuaState L);
}
