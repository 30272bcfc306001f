// Stand-in for JNLua's NamedJavaFunction, which no registry serves: a Java function with its Lua name.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction
{
	String getName();
}
