// Stand-in for Corona's activity, which no registry serves: starts a runtime on create, and on destroy
// tells each runtime listener that it is exiting.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity
{
	private CoronaRuntime fRuntime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		fRuntime = new CoronaRuntime();
		CoronaEnvironment.sActivity = this;
	}

	public CoronaRuntime getRuntime()
	{
		return fRuntime;
	}

	@Override
	protected void onDestroy()
	{
		for ( CoronaRuntimeListener listener : CoronaEnvironment.sListeners )
		{
			listener.onExiting( fRuntime );
		}
		CoronaEnvironment.sListeners.clear();
		CoronaEnvironment.sActivity = null;
		super.onDestroy();
	}
}
