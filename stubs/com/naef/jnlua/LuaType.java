// Stand-in for JNLua's LuaType, which no registry serves: Lua's types in Lua's own order, which LuaJ's type numbers follow.
package com.naef.jnlua;

public enum LuaType
{
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
