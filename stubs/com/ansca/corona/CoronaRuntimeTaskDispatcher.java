// Stand-in for Corona's CoronaRuntimeTaskDispatcher, which no registry serves: runs tasks later on the
// main looper, as Corona runs them on its own thread.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher
{
	private final CoronaRuntime fRuntime;
	private final Handler fHandler = new Handler( Looper.getMainLooper() );

	public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime)
	{
		fRuntime = runtime;
	}

	public void send(final CoronaRuntimeTask task)
	{
		fHandler.post( () -> task.executeUsing( fRuntime ) );
	}
}
