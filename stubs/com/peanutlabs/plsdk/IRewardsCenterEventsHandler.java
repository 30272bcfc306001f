// Stand-in for the PeanutLabs SDK's events handler, which no registry serves: told when the rewards center opens and closes.
package com.peanutlabs.plsdk;

public interface IRewardsCenterEventsHandler
{
	void onRewardsCenterOpened();

	void onRewardsCenterClosed();
}
