/*
 * Stand-in for com.amx.duet.devicesdk.utilities.PriorityQueue of AMX's Duet SDK: a queue that
 * serves priority 1 before 2 and so on, first in first out within one priority.
 */
package com.amx.duet.devicesdk.utilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *	A thread-safe queue with priorities 1 to n, 1 served first.
 */
public class PriorityQueue
{
	private List<LinkedList<Object>> lQueues = new ArrayList<LinkedList<Object>>();

	/**
	 *	@param nPriorities the number of priorities
	 */
	public PriorityQueue(int nPriorities)
	{
		for (int i = 0; i < nPriorities; i++)
		{
			lQueues.add(new LinkedList<Object>());
		}
	}

	/**
	 *	Adds an object behind the others of its priority.
	 *	@param o the object
	 *	@param nPriority its priority, 1 the highest
	 */
	public synchronized void doEnq(Object o, int nPriority)
	{
		lQueues.get(nPriority - 1).addLast(o);
	}

	/**
	 *	@return the first object of the highest priority that has one, or null if empty
	 */
	public synchronized Object doDeq()
	{
		for (LinkedList<Object> lQueue : lQueues)
		{
			if (!lQueue.isEmpty())
			{
				return lQueue.removeFirst();
			}
		}
		return null;
	}

	/**
	 *	@return the number of objects queued
	 */
	public synchronized int getQueSize()
	{
		int nSize = 0;
		for (LinkedList<Object> lQueue : lQueues)
		{
			nSize += lQueue.size();
		}
		return nSize;
	}
}
