/*
 * Stand-in for the listener of com.amx.duet.util.Timer of AMX's Duet SDK.
 */
package com.amx.duet.util;

/**
 *	Told when a Timer fires.
 */
public interface TimerListener
{
	/**
	 *	@param t the timer that fired
	 */
	public void handleTimerEvent(Timer t);
}
