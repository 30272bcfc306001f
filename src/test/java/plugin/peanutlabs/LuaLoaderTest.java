/*
 * Tests the plugin.peanutlabs Lua module from Lua, in a fresh activity per test whose global
 * listener keeps each event as a string. Each chunk goes through lua(), which idles the main
 * looper and returns the kept events joined by ", ". Tests check that string and the text of
 * Robolectric's captured log messages. closeRewardsCenter() stands for the user closing the
 * center, since only the real SDK's screen would do that.
 */
package plugin.peanutlabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.peanutlabs.plsdk.PeanutLabsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Globals;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest
{
	/**
	 * A valid init call; the trailing space lets tests concatenate further Lua statements after
	 * it.
	 */
	private static final String kInit = "peanutlabs.init(listener, {userId = 'u1', appId = 1234, appKey = 'k'}) ";

	private ActivityController<CoronaActivity> fController;
	private Globals fGlobals;

	@Before
	public void setUp()
	{
		fController = Robolectric.buildActivity( CoronaActivity.class ).setup();
		// setUp loads the plug-in and defines the listener in these globals before any test runs a
		// chunk.
		fGlobals = fController.get().getRuntime().getLuaState().getGlobals();
		// The listener keeps each event as "name provider type phase".
		lua( "events = {} peanutlabs = require 'plugin.peanutlabs' "
				+ "function listener(e) events[#events + 1] = e.name .. ' ' .. e.provider .. ' ' .. tostring(e.type) .. ' ' .. e.phase end" );
	}

	@After
	public void tearDown()
	{
		// noEventAfterRuntimeExits destroys the activity itself, so it is destroyed here only when
		// still alive.
		if ( !fController.get().isDestroyed() )
		{
			fController.destroy();
		}
	}

	/** Runs the Lua chunk, lets the main looper run and returns the events that the listener has kept. */
	private String lua(String chunk)
	{
		fGlobals.load( chunk ).call();
		shadowOf( Looper.getMainLooper() ).idle();
		// The join gives an empty string when no event was kept, which initChecksItsArguments
		// relies on.
		return fGlobals.load( "return table.concat(events, ', ')" ).call().tojstring();
	}

	private String logs()
	{
		StringBuilder logs = new StringBuilder();
		// ShadowLog captures android.util.Log calls, so every message is joined and tests search
		// the whole text with contains().
		for ( ShadowLog.LogItem item : ShadowLog.getLogs() )
		{
			logs.append( item.msg ).append( '\n' );
		}
		return logs.toString();
	}

	private void closeRewardsCenter()
	{
		PeanutLabsManager.getInstance().closeRewardsCenter();
		// Idling lets the closed event, if any is posted, reach the listener before the next
		// check.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void requireReturnsInitAndShow()
	{
		assertEquals( "function function", fGlobals.load( "return type(peanutlabs.init) .. ' ' .. type(peanutlabs.show)" ).call().tojstring() );
	}

	@Test
	public void initSendsInitEventAndConfiguresSdk()
	{
		// An init event has no type, so tostring(e.type) yields "nil" in the kept string.
		assertEquals( "adsRequest peanutlabs nil init", lua( kInit ) );
		lua( "peanutlabs.show()" );
		assertTrue( logs().contains( "appId 1234, appKey k, userId u1" ) );
	}

	@Test
	public void showSendsBeaconAndOpensRewardsCenter()
	{
		lua( kInit + "peanutlabs.show()" );
		assertTrue( logs().contains( "beacon: impression" ) );
		assertTrue( logs().contains( "opening the rewards center" ) );
	}

	@Test
	public void rewardsCenterEventsReachListener()
	{
		lua( kInit + "peanutlabs.show()" );
		closeRewardsCenter();
		// An empty chunk runs nothing, so lua("") only idles and reads back the events so far.
		assertEquals( "adsRequest peanutlabs nil init, adsRequest peanutlabs rewardCenter opened, adsRequest peanutlabs rewardCenter closed", lua( "" ) );
	}

	@Test
	public void noEventAfterRuntimeExits()
	{
		lua( kInit );
		// Destroying calls onExiting on every runtime listener and clears them, so the later close
		// must add no event.
		fController.destroy();
		closeRewardsCenter();
		assertEquals( "adsRequest peanutlabs nil init", lua( "" ) );
	}

	@Test
	public void initChecksItsArguments()
	{
		// Six wrong calls, each matched by one expected log message below.
		lua( "peanutlabs.init(listener) peanutlabs.init('listener', {}) peanutlabs.init(listener, 5) "
				+ "peanutlabs.init(listener, {appId = 1, appKey = 'k'}) "
				+ "peanutlabs.init(listener, {userId = 'u', appId = '1', appKey = 'k'}) "
				+ "peanutlabs.init(listener, {userId = 'u', appId = 1})" );
		String logs = logs();
		assertTrue( logs.contains( "got: 1 function arguments" ) );
		assertTrue( logs.contains( "listener expected, got string" ) );
		assertTrue( logs.contains( "options (table) expected, got number" ) );
		assertTrue( logs.contains( "options.userId (string) expected, got nil" ) );
		assertTrue( logs.contains( "options.appId (number) expected, got string" ) );
		assertTrue( logs.contains( "options.appKey (string) expected, got nil" ) );
		assertEquals( "", lua( "" ) );
		// A wrong call keeps no listener, so a corrected init() on the same plug-in still works.
		assertEquals( "adsRequest peanutlabs nil init", lua( kInit ) );
	}

	@Test
	public void initCutsAppIdAndIgnoresSecondCall()
	{
		// appId 12.9 is kept as 12, and the second init with 1234 is ignored, so show() logs appId
		// 12.
		lua( "peanutlabs.init(listener, {userId = 'u1', appId = 12.9, appKey = 'k'}) " + kInit + "peanutlabs.show()" );
		assertTrue( logs().contains( "has no effect when being called more than once" ) );
		assertTrue( logs().contains( "appId 12, appKey k" ) );
		assertEquals( "adsRequest peanutlabs nil init, adsRequest peanutlabs rewardCenter opened", lua( "" ) );
	}

	@Test
	public void showChecksStateAndArguments()
	{
		// show() before init and show(nil) after it are both refused, so nothing opens.
		lua( "peanutlabs.show() " + kInit + "peanutlabs.show(nil)" );
		assertTrue( logs().contains( "you must call peanutlabs.init()" ) );
		assertTrue( logs().contains( "show() takes no arguments" ) );
		assertFalse( logs().contains( "opening the rewards center" ) );

		// The second show() while the center is open is refused; after closing, a new show() opens
		// it again.
		lua( "peanutlabs.show() peanutlabs.show()" );
		assertTrue( logs().contains( "a reward is already open" ) );
		closeRewardsCenter();
		assertEquals( "adsRequest peanutlabs nil init, adsRequest peanutlabs rewardCenter opened, adsRequest peanutlabs rewardCenter closed, adsRequest peanutlabs rewardCenter opened",
				lua( "peanutlabs.show()" ) );
	}
}
