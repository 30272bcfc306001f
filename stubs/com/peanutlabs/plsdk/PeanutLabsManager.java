// Stand-in for the PeanutLabs SDK, a rewards service that no registry serves and that is not rebuilt:
// it keeps its settings, logs whom it opens the rewards center for and reports it opened and closed.
package com.peanutlabs.plsdk;

import android.content.Context;
import android.util.Log;

public class PeanutLabsManager
{
	private static final PeanutLabsManager sInstance = new PeanutLabsManager();
	private IRewardsCenterEventsHandler fHandler;
	private int fApplicationId;
	private String fApplicationKey;
	private String fEndUserId;

	public static PeanutLabsManager getInstance()
	{
		return sInstance;
	}

	public void setRewardsCenterEventsHandler(IRewardsCenterEventsHandler handler)
	{
		fHandler = handler;
	}

	public void setApplicationId(int applicationId)
	{
		fApplicationId = applicationId;
	}

	public void setApplicationKey(String applicationKey)
	{
		fApplicationKey = applicationKey;
	}

	public void setEndUserId(String endUserId)
	{
		fEndUserId = endUserId;
	}

	public void openRewardsCenter(Context context)
	{
		Log.i( "PeanutLabs", "opening the rewards center for appId " + fApplicationId + ", appKey " + fApplicationKey + ", userId " + fEndUserId );
		fHandler.onRewardsCenterOpened();
	}

	/** Stands for the center's user closing it, which the real SDK's own screen does. */
	public void closeRewardsCenter()
	{
		fHandler.onRewardsCenterClosed();
	}
}
