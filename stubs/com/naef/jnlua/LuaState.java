// Stand-in for JNLua's LuaState, which no registry serves: Lua's stack API over LuaJ's globals,
// with the members that plugin.peanutlabs and the Corona stand-ins call.
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState
{
	private final Globals fGlobals = JsePlatform.standardGlobals();
	// The stack of the Java function running now; each call from Lua gets its own.
	private ArrayList<LuaValue> fStack = new ArrayList<>();

	public Globals getGlobals()
	{
		return fGlobals;
	}

	/** The value at index: 1 up from the bottom, -1 down from the top. */
	public LuaValue get(int index)
	{
		return fStack.get( index > 0 ? index - 1 : fStack.size() + index );
	}

	public void push(LuaValue value)
	{
		fStack.add( value );
	}

	/** f as a Lua function: it sees its arguments on a stack of its own and returns the values it leaves on top. */
	public LuaValue toFunction(final JavaFunction f)
	{
		return new VarArgFunction()
		{
			@Override
			public Varargs invoke(Varargs args)
			{
				ArrayList<LuaValue> caller = fStack;
				fStack = new ArrayList<>();
				try
				{
					for ( int i = 1; i <= args.narg(); i++ )
					{
						push( args.arg( i ) );
					}
					int n = f.invoke( LuaState.this );
					return LuaValue.varargsOf( fStack.subList( fStack.size() - n, fStack.size() ).toArray( new LuaValue[n] ) );
				}
				finally
				{
					fStack = caller;
				}
			}
		};
	}

	public int getTop()
	{
		return fStack.size();
	}

	public LuaType type(int index)
	{
		return LuaType.values()[get( index ).type()];
	}

	public String typeName(int index)
	{
		return get( index ).typename();
	}

	/** The string at index, a number as a string, else null. */
	public String toString(int index)
	{
		return get( index ).isstring() ? get( index ).tojstring() : null;
	}

	public double toNumber(int index)
	{
		return get( index ).todouble();
	}

	/** Pushes t[key], t being the table at index. */
	public void getField(int index, String key)
	{
		push( get( index ).get( key ) );
	}

	/** Pops a value and sets it as t[key], t being the table at index before the pop. */
	public void setField(int index, String key)
	{
		LuaValue table = get( index );
		table.set( key, get( -1 ) );
		pop( 1 );
	}

	public void pushString(String s)
	{
		push( LuaValue.valueOf( s ) );
	}

	public void pop(int n)
	{
		fStack.subList( fStack.size() - n, fStack.size() ).clear();
	}

	/** Makes a table of the functions, stores it as package.loaded[name] and pushes it. */
	public void register(String name, NamedJavaFunction[] functions)
	{
		LuaTable library = new LuaTable();
		for ( NamedJavaFunction f : functions )
		{
			library.set( f.getName(), toFunction( f ) );
		}
		fGlobals.get( "package" ).get( "loaded" ).set( name, library );
		push( library );
	}
}
