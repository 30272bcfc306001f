// Stand-in for Corona's CoronaRuntimeTask, which no registry serves: work to run on a runtime's thread.
package com.ansca.corona;

public interface CoronaRuntimeTask
{
	void executeUsing(CoronaRuntime runtime);
}
