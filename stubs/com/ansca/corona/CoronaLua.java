// Stand-in for Corona's CoronaLua, which no registry serves: events, values and listener references in Lua.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.ArrayList;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public class CoronaLua
{
	private static final ArrayList<LuaValue> sRefs = new ArrayList<>();

	/** Pushes the event table {name = name}. */
	public static void newEvent(LuaState L, String name)
	{
		LuaTable event = new LuaTable();
		event.set( "name", name );
		L.push( event );
	}

	/** Pushes a String, Number, Boolean or null as that Lua value. */
	public static void pushValue(LuaState L, Object value)
	{
		L.push( CoerceJavaToLua.coerce( value ) );
	}

	/** True for a function, or a table with a function under the event's name. */
	public static boolean isListener(LuaState L, int index, String eventName)
	{
		LuaValue value = L.get( index );
		return value.isfunction() || ( value.istable() && value.get( eventName ).isfunction() );
	}

	public static int newRef(LuaState L, int index)
	{
		sRefs.add( L.get( index ) );
		return sRefs.size() - 1;
	}

	public static void deleteRef(LuaState L, int ref)
	{
		if ( ref != -1 )
		{
			sRefs.set( ref, LuaValue.NIL );
		}
	}

	/** Pops the event table and calls the referenced listener with it; a table's listener is its method under the event's name. */
	public static void dispatchEvent(LuaState L, int ref, int nresults)
	{
		LuaValue event = L.get( -1 );
		L.pop( 1 );
		LuaValue listener = ref == -1 ? LuaValue.NIL : sRefs.get( ref );
		if ( listener.isfunction() )
		{
			listener.call( event );
		}
		else if ( listener.istable() )
		{
			listener.method( event.get( "name" ), event );
		}
	}
}
