/*
 * Stand-in for com.amx.duet.util.Timer of AMX's Duet SDK: fires once, on a daemon thread,
 * after its time unless cancelled. Events are handed on holding the listener's lock.
 */
package com.amx.duet.util;

/**
 *	A one-shot timer.
 */
public class Timer implements Runnable
{
	private TimerListener listener;
	private long lTime;
	private volatile boolean bIsCancelled = false;

	/**
	 *	@param listener told when the timer fires
	 *	@param lTime the time in ms
	 */
	public Timer(TimerListener listener, long lTime)
	{
		this.listener = listener;
		this.lTime = lTime;
	}

	/**
	 *	Starts the timer.
	 */
	public void start()
	{
		Thread tRunner = new Thread(this, "Timer");
		tRunner.setDaemon(true);
		tRunner.start();
	}

	/**
	 *	Keeps the timer from firing.
	 */
	public void cancel()
	{
		bIsCancelled = true;
	}

	/**
	 *	Waits out the time, then tells the listener unless cancelled.
	 */
	public void run()
	{
		try
		{
			Thread.sleep(lTime);
		}
		catch (InterruptedException e)
		{
			return;
		}
		synchronized (listener)
		{
			if (!bIsCancelled)
			{
				listener.handleTimerEvent(this);
			}
		}
	}
}
