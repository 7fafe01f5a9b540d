/*
 * Stand-in for com.amx.duet.util.TimelineListener of AMX's Duet SDK.
 */
package com.amx.duet.util;

/**
 *	Told each time a Timeline fires.
 */
public interface TimelineListener
{
	/**
	 *	@param t the timeline that fired; its getSequence() tells which time
	 */
	public void handleTimelineEvent(Timeline t);
}
