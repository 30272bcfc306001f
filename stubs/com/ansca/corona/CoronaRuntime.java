// Stand-in for Corona's runtime, which no registry serves: owns the Lua state, and its require loads
// a plug-in "a.b" that no Lua file gives from class a.b.LuaLoader, as Corona does.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class CoronaRuntime
{
	private final LuaState fLuaState = new LuaState();

	public CoronaRuntime()
	{
		LuaValue searchers = fLuaState.getGlobals().get( "package" ).get( "searchers" );
		searchers.set( searchers.length() + 1, new OneArgFunction()
		{
			@Override
			public LuaValue call(LuaValue name)
			{
				try
				{
					Object loader = Class.forName( name.tojstring() + ".LuaLoader" ).getDeclaredConstructor().newInstance();
					return fLuaState.toFunction( (JavaFunction) loader );
				}
				catch ( ReflectiveOperationException ex )
				{
					return LuaValue.valueOf( "\n\tno class '" + name + ".LuaLoader'" );
				}
			}
		} );
	}

	public LuaState getLuaState()
	{
		return fLuaState;
	}
}
