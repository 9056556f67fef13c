// Stand-in for the host's asset store callback (not available here): told when a data origin completes.
package com.belbeno.asset.event;

public interface IDataOriginListener
{
	void originCompleted(DataOriginEvent event);
}
