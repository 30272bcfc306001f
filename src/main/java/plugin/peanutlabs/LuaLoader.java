package plugin.peanutlabs;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaBeacon;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.peanutlabs.plsdk.IRewardsCenterEventsHandler;
import com.peanutlabs.plsdk.PeanutLabsManager;

import java.util.HashMap;

public class LuaLoader implements JavaFunction, com.ansca.corona.CoronaRuntimeListener
{
	private final String kName = "plugin.peanutlabs";
	private final String kVersionNumber = "1.0.3";
	private final String kEvent = "adsRequest";
	private final String kProviderName = "peanutlabs";
	private final String CORONA_LOG_TAG = "Corona";
	private String fAppKey = null;
	/**
	 * Tracks whether the rewards center is open, updated only by PeanutLabsListenerClass.
	 */
	private boolean isRewardOpen = false;

	/** This is the Lua function stored in a Lua table that we call to alert the app of reward center events */
	private int fListener;

	/**
	 * Store the CoronaRuntimeTaskDispatcher so the Lua state can be accessed from other threads.
	 */
	private com.ansca.corona.CoronaRuntimeTaskDispatcher fRuntimeTaskDispatcher;

	// Dispatch a Lua event to our callback
	public void dispatchLuaEvent(final HashMap<String, Object> data)
	{
		// The dispatcher exists only between onLoaded() and onExiting(); events raised outside
		// that window are silently dropped.
		if ( fRuntimeTaskDispatcher != null )
		{
			fRuntimeTaskDispatcher.send( new com.ansca.corona.CoronaRuntimeTask()
			{
				@Override
				public void executeUsing(CoronaRuntime runtime)
				{
					try
					{
						LuaState L = runtime.getLuaState();
						CoronaLua.newEvent( L, kEvent );
						for ( HashMap.Entry<String,Object> entry : data.entrySet() )
						{
							CoronaLua.pushValue( L, entry.getValue() );           // push the value
							// After the value is pushed, the event table sits at -2; setField pops
							// the value, leaving the table on top for the next entry.
							L.setField( -2, entry.getKey() );         // set it under the key
						}
						// Set after the loop, so a "provider" key in data is always overwritten
						// with kProviderName.
						L.pushString( kProviderName );
						L.setField( -2, "provider" );

						// Runs on the Corona thread through the dispatcher, so the Lua state is
						// touched only there; fListener must still hold the reference taken in
						// init().
						CoronaLua.dispatchEvent( L, fListener, 0 );
					}
					catch ( Exception ex )
					{
						ex.printStackTrace();
					}
				}
			} );
		}
	}

	
	// Implements plugin Listener
	private class PeanutLabsListenerClass implements IRewardsCenterEventsHandler  // get callbacks for open and close events
	{
        public void onRewardsCenterOpened()
		{
			isRewardOpen = true;
            HashMap<String, Object> event = new HashMap<>();
    		event.put( "phase", "opened" ); 
    		event.put( "type", "rewardCenter" );
			dispatchLuaEvent( event );
        }

    	public void onRewardsCenterClosed()
		{
			isRewardOpen = false;
			HashMap<String, Object> data = new HashMap<String, Object>();
	        data.put("phase", "closed");
	        data.put("type", "rewardCenter");
	        dispatchLuaEvent(data);
        }
	}

	public class PerkBeaconListener implements JavaFunction{

		@Override
		public int invoke(LuaState luaState) {	
			// Returns no values to Lua; the beacon's reply is ignored.
			return 0;
		}
	}
	
	/**
	 * Constructor.
	 * <p>
	 * Initializes member variables.
	 */
	public LuaLoader()
	{
 		// Registering here lets onLoaded() provide the dispatcher that event delivery depends on.
 		CoronaEnvironment.addRuntimeListener(this);
		// -1 marks "no listener", meaning init() has not yet succeeded in storing one.
		fListener = -1;
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke( LuaState L )
	{
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
				new show(),
				};
		// require() passes the library name as the first argument.
		String libName = L.toString( 1 );
		L.register( libName, luaFunctions );

		// register() leaves the library table on the stack, which require() returns.
		return 1;
	}

	/** Implements the peanutlabs.init() Lua function. */
	private class init implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "init";
		}
		
		/**
		 * This method is called when the Lua function is called.
		 * @param L Reference to the Lua state.
		 *                 Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke( LuaState L )
		{
			
			// A listener reference other than -1 means init() has already succeeded; repeat
			// calls are ignored.
			if (fListener != -1){
				Log.i( CORONA_LOG_TAG, "WARNING: " + kProviderName + ".init() has no effect when being called more than once");
				return 0;
			}
		
			// Get the number of arguments passed in from Lua.
			int nargs = L.getTop();
			// Exactly two arguments are required: a listener, then an options table.
			if ( nargs != 2 )
			{
				Log.i( CORONA_LOG_TAG, "ERROR: " + kProviderName + ".init(listener, options) Expected two function arguments, listener, options - got: " + nargs + " function arguments");
				return 0;
			}

			// Check the listener (callback) function; its reference is taken once the options are valid
			if ( !CoronaLua.isListener( L, 1, kProviderName ) )
			{
				Log.i( CORONA_LOG_TAG, String.format("ERROR: %s.init(listener, options) listener expected, got %s", kProviderName, L.typeName(1)));
				return 0;
			}

			int appId = 0;
			String appKey = null;
			String userId = null;
			
			if (L.type( 2 ) == LuaType.TABLE) {
				
				// user id
				L.getField(2, "userId");
				if ( L.type( -1 ) == LuaType.STRING)
				{
					userId = L.toString( -1 );
					L.pop(1);
				} else {
					Log.i( CORONA_LOG_TAG, "ERROR: " + kProviderName + ".init(listener, options) options.userId (string) expected, got " + L.typeName( -1 ) );
					return 0;
				}
				
				// app Id
				L.getField(2, "appId");
				if ( L.type( -1 ) == LuaType.NUMBER)
				{
					// The cast drops any fraction, so 12.9 becomes 12; numbers beyond int range
					// clamp to Integer.MAX_VALUE or MIN_VALUE.
					appId = (int) L.toNumber( -1 );
					L.pop(1);
				} else {
					Log.i( CORONA_LOG_TAG, "ERROR: " + kProviderName + ".init(listener, options) options.appId (number) expected, got " + L.typeName( -1 ) );
					return 0;
				}

				
				// app Key
				L.getField(2, "appKey");
				if ( L.type( -1 ) == LuaType.STRING)
				{
					appKey = L.toString( -1 );
					fAppKey = appKey;
					L.pop(1);
				} else {
					Log.i( CORONA_LOG_TAG, "ERROR: " + kProviderName + ".init(listener, options) options.appKey (string) expected, got " + L.typeName( -1 ) );
					return 0;
				}
				
				
			} else {
				Log.i( CORONA_LOG_TAG, "ERROR: " + kProviderName + ".init(listener, options) options (table) expected, got " + L.typeName( 2 ) );
				return 0;
			}

			// Set the Lua listener reference
			fListener = CoronaLua.newRef( L, 1 );
			
			// appId, appKey and userId are assigned more than once, so they are not effectively
			// final; these copies let the Runnable capture them.
			int applicationId = appId;
			String key = appKey;
			String uid = userId;	
			
			// Get the Corona activity.
			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			// With no activity, the SDK is never configured and no "init" event is sent, yet
			// fListener is already set, so later init() calls are ignored.
			if (coronaActivity != null)
			{
				Runnable runnableActivity = new Runnable() {
					public void run() {
						PeanutLabsManager peanutLabs = PeanutLabsManager.getInstance();
						peanutLabs.setRewardsCenterEventsHandler(new PeanutLabsListenerClass());
						peanutLabs.setApplicationId(applicationId);
						peanutLabs.setApplicationKey(key);
						peanutLabs.setEndUserId(uid);
					}
				};
				// SDK setup is posted to the UI thread, and the "init" event below is queued
				// without waiting for that setup to run.
				coronaActivity.runOnUiThread(runnableActivity);
		
				// initialization complete:
				Log.i( CORONA_LOG_TAG, kName + ": " + kVersionNumber );
    			HashMap<String, Object> event = new HashMap<>();
				event.put( "phase", "init" ); 
        		dispatchLuaEvent( event );
			}

			return 0;
		}
	}

	/** Implements the peanutlabs.show() Lua function. */
	private class show implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "show";
		}
		
		/**
		 * This method is called when the Lua function is called.
		 * @param L Reference to the Lua state.
		 *                 Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke( LuaState L )
		{
			// show() depends on init() having stored a listener reference.
			if ( fListener == -1 )
			{
				Log.i( CORONA_LOG_TAG, "ERROR: " + kProviderName + ".show() you must call " + kProviderName + ".init() before making any other " + kProviderName + ".* Api calls" );
				return 0;
			}

			// Get the number of arguments passed in from Lua.
			int lua_nargs = L.getTop();
			// Any argument, even nil, makes show() refuse to run.
			if ( lua_nargs != 0 )
			{
				Log.i( CORONA_LOG_TAG, "ERROR: " + kProviderName + ".show() takes no arguments" );
				return 0;
			}


			// Get the Corona activity.
			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity != null)
			{
				Runnable runnableActivity = new Runnable() {
					public void run() {
						// isRewardOpen is set by the open and close callbacks, so a second show()
						// while the center is open logs a warning instead of opening it again.
						if (!isRewardOpen) {
							// The impression beacon goes out only when the center is actually
							// being opened.
							CoronaBeacon.sendDeviceDataToBeacon(fRuntimeTaskDispatcher,kName,kVersionNumber,"impression",fAppKey, new PerkBeaconListener());
							PeanutLabsManager peanutLabs = PeanutLabsManager.getInstance();
							peanutLabs.openRewardsCenter(coronaActivity);
						} else {
							Log.i( CORONA_LOG_TAG, "WARNING: " + kProviderName + ".show() can't show a reward as a reward is already open");
						}					
					}
				};
				coronaActivity.runOnUiThread(runnableActivity);
			}

			return 0;
		}
	}

	/**
	 * Called after the Corona runtime has been created.
	 * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime)
	{
		// Only the first loaded runtime gets a dispatcher; later onLoaded() calls keep the
		// existing one.
		if ( fRuntimeTaskDispatcher == null )
		{
			fRuntimeTaskDispatcher = new CoronaRuntimeTaskDispatcher( runtime );
		}
	}

	/**
	 * Called when the Corona runtime has started.
	 * @param runtime Reference to the CoronaRuntime object that has just been started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime)
	{
	}

	/**
	 * Called when the Corona runtime has been suspended.
	 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
	}

	/**
	 * Called when the Corona runtime has been resumed after a suspend.
	 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime)
	{
	}

	/**
	 * Called just before the Corona runtime terminates.
	 * @param runtime Reference to the CoronaRuntime object that is being terminated.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime)
	{
		// Releases the registry reference and resets state so no event is dispatched after the
		// runtime ends.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = -1;
		fRuntimeTaskDispatcher = null;
	}
}
