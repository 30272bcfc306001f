/*
 * Runs example/main.lua in a fresh Corona activity under Robolectric, then idles the main looper
 * so posted tasks run. It then stands in for the user closing the rewards center, idles again so
 * that close is handled, and destroys the activity.
 */
package plugin.peanutlabs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.peanutlabs.plsdk.PeanutLabsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: does Corona's part for example/main.lua. Run by -Dtest=Example only. */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run()
	{
		ActivityController<CoronaActivity> controller = Robolectric.buildActivity( CoronaActivity.class ).setup();
		controller.get().getRuntime().getLuaState().getGlobals().loadfile( "example/main.lua" ).call();
		// Tasks sent through the runtime's dispatcher are posted to the main looper, so they run
		// only when it is idled here.
		shadowOf( Looper.getMainLooper() ).idle();
		// The rewards center's user closes it.
		PeanutLabsManager.getInstance().closeRewardsCenter();
		shadowOf( Looper.getMainLooper() ).idle();
		controller.destroy();
	}
}
