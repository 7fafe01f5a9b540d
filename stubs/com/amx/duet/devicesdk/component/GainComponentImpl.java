/*
 * Stand-in for com.amx.duet.devicesdk.component.GainComponentImpl of AMX's Duet SDK, written
 * from this module's calls: keeps the gain the module reports and prints it as a feedback line.
 */
package com.amx.duet.devicesdk.component;

/**
 *	One gain of a module: keeps the reported gain and prints GAIN-&lt;index&gt;,&lt;value&gt;.
 */
public abstract class GainComponentImpl implements IGainComponent
{
	private int nIndex;
	private Integer nGain = null;

	/**
	 *	@param caller the component that owns this gain
	 *	@param nIndex the index of this gain
	 */
	public GainComponentImpl(IGainComponent caller, int nIndex)
	{
		this.nIndex = nIndex;
	}

	/**
	 *	@return the index of this gain
	 */
	public int getGainComponentIndex()
	{
		return nIndex;
	}

	/**
	 *	Keeps and reports the gain the device has.
	 *	@param nGain the gain
	 */
	public void updateGain(int nGain)
	{
		this.nGain = Integer.valueOf(nGain);
		refresh();
	}

	/**
	 *	Reports the kept gain again, if any.
	 */
	public void refresh()
	{
		if (nGain != null)
		{
			System.out.println("GAIN-" + nIndex + "," + nGain);
		}
	}

	/**
	 *	Forgets the kept gain.
	 */
	public void reinitialize()
	{
		nGain = null;
	}
}
