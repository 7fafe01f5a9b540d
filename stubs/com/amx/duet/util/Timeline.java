/*
 * Stand-in for com.amx.duet.util.Timeline of AMX's Duet SDK: fires its listener after each of
 * its times, on a daemon thread, and repeats (for ever with repeat -1). Events are handed on
 * holding the listener's lock.
 */
package com.amx.duet.util;

/**
 *	A timeline of times, each firing handleTimelineEvent with getSequence() its 1-based index.
 */
public class Timeline implements Runnable
{
	private TimelineListener listener;
	private long[] lTimes;
	private boolean bIsRelative;
	private int nRepeat;
	private Thread tRunner = null;
	private boolean bIsPaused = false;
	private int nSequence = 0;

	/**
	 *	@param listener told each time the timeline fires
	 *	@param lTimes the times in ms
	 *	@param bIsRelative true if each time counts from the one before, false if from the start
	 *	@param nRepeat how often to repeat the times after the first run, -1 for ever
	 */
	public Timeline(TimelineListener listener, long[] lTimes, boolean bIsRelative, int nRepeat)
	{
		this.listener = listener;
		this.lTimes = lTimes;
		this.bIsRelative = bIsRelative;
		this.nRepeat = nRepeat;
	}

	/**
	 *	Starts the timeline from its first time.
	 */
	public synchronized void start()
	{
		stopRunner();
		bIsPaused = false;
		tRunner = new Thread(this, "Timeline");
		tRunner.setDaemon(true);
		tRunner.start();
	}

	/**
	 *	Stops the timeline; it may be started again.
	 */
	public synchronized void kill()
	{
		stopRunner();
		bIsPaused = false;
	}

	/**
	 *	Stops the timeline until restart().
	 */
	public synchronized void pause()
	{
		stopRunner();
		bIsPaused = true;
	}

	/**
	 *	Starts the timeline again from its first time.
	 */
	public void restart()
	{
		start();
	}

	/**
	 *	@return true while the timeline runs
	 */
	public synchronized boolean isRunning()
	{
		return tRunner != null;
	}

	/**
	 *	@return true while the timeline is paused
	 */
	public synchronized boolean isPaused()
	{
		return bIsPaused;
	}

	/**
	 *	@return the 1-based index of the time that fired last
	 */
	public synchronized int getSequence()
	{
		return nSequence;
	}

	private void stopRunner()
	{
		if ((tRunner != null) && (tRunner != Thread.currentThread()))
		{
			tRunner.interrupt();
		}
		tRunner = null;
	}

	/**
	 *	Waits out each time and tells the listener, until killed, paused or done.
	 */
	public void run()
	{
		Thread tSelf = Thread.currentThread();
		for (int nPass = 0; (nRepeat < 0) || (nPass <= nRepeat); nPass++)
		{
			for (int i = 0; i < lTimes.length; i++)
			{
				try
				{
					Thread.sleep((bIsRelative || (i == 0)) ? lTimes[i] : lTimes[i] - lTimes[i - 1]);
				}
				catch (InterruptedException e)
				{
					return;
				}
				synchronized (listener)
				{
					synchronized (this)
					{
						if (tRunner != tSelf)
						{
							return;
						}
						nSequence = i + 1;
					}
					listener.handleTimelineEvent(this);
				}
			}
		}
		synchronized (this)
		{
			if (tRunner == tSelf)
			{
				tRunner = null;
			}
		}
	}
}
