// Stand-in for Corona's beacon, whose server can't be had here: logs the beacon's fields and hands the
// listener its call through the dispatcher.
package com.ansca.corona;

import android.util.Log;

import com.naef.jnlua.JavaFunction;

public class CoronaBeacon
{
	public static void sendDeviceDataToBeacon(CoronaRuntimeTaskDispatcher dispatcher, String pluginName, String pluginVersion, String eventType, String appKey, final JavaFunction listener)
	{
		Log.i( "Corona", "beacon: " + eventType + " from " + pluginName + " " + pluginVersion + ", appKey " + appKey );
		dispatcher.send( runtime -> runtime.getLuaState().toFunction( listener ).call() );
	}
}
