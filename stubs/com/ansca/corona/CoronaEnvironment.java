// Stand-in for Corona's CoronaEnvironment, which no registry serves: the running activity and the runtime listeners.
package com.ansca.corona;

import java.util.ArrayList;

public class CoronaEnvironment
{
	static CoronaActivity sActivity;
	static final ArrayList<CoronaRuntimeListener> sListeners = new ArrayList<>();

	/** A listener added while a runtime runs is told at once that it has loaded and started. */
	public static void addRuntimeListener(CoronaRuntimeListener listener)
	{
		sListeners.add( listener );
		if ( sActivity != null )
		{
			listener.onLoaded( sActivity.getRuntime() );
			listener.onStarted( sActivity.getRuntime() );
		}
	}

	public static CoronaActivity getCoronaActivity()
	{
		return sActivity;
	}
}
