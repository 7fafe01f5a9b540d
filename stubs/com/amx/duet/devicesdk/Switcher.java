/*
 * Stand-in for com.amx.duet.devicesdk.Switcher of AMX's Duet SDK, written from this module's
 * calls: keeps a module's properties, debug state and what it reports, and prints one feedback
 * line a report, as the Driver Manager would hand it to the NetLinx program.
 */
package com.amx.duet.devicesdk;

import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.base.ModuleComponentEvent;
import com.amx.duet.devicesdk.component.IGainComponent;
import com.amx.duet.devicesdk.type.SwitchLevel;
import com.amx.duet.util.Timer;
import com.amx.duet.util.TimerListener;

import java.util.Arrays;
import java.util.Properties;

import org.osgi.framework.BundleContext;

/**
 *	Base class of a switcher module.
 */
public abstract class Switcher implements IGainComponent, TimerListener
{
	private Properties pProperties;
	private int nDebugState = 0;
	private int[] nInputOnOutput = new int[1];
	private Integer nVolume = null;

	/**
	 *	No-argument constructor.
	 */
	public Switcher()
	{
		this(null, null, new Properties());
	}

	/**
	 *	@param context the bundle context
	 *	@param device the NetLinxDevice the module is bound to
	 *	@param props the module's properties
	 */
	public Switcher(BundleContext context, NetLinxDevice device, Properties props)
	{
		pProperties = props;
	}

	/**
	 *	@return the property's value, "" if it was never set
	 */
	public String getProperty(String cName)
	{
		return pProperties.getProperty(cName, "");
	}

	/**
	 *	Sets a property, as the Driver Manager does.
	 */
	public void setProperty(String cName, String cValue)
	{
		pProperties.setProperty(cName, cValue);
	}

	/**
	 *	@return the debug state: log messages of this level or lower are printed
	 */
	public int getDebugState()
	{
		return nDebugState;
	}

	/**
	 *	Sets the debug state.
	 */
	public void setDebugState(int nDebugState)
	{
		this.nDebugState = nDebugState;
	}

	/**
	 *	Prints cMessage if nLevel is at or below the debug state.
	 */
	public void log(int nLevel, String cMessage)
	{
		if (nLevel <= nDebugState)
		{
			System.out.println(cMessage);
		}
	}

	/**
	 *	The switcher keeps nothing for each input.
	 */
	public void updateInputCount(int nCount)
	{
	}

	/**
	 *	Makes room for the input on each of nCount outputs.
	 */
	public void updateOutputCount(int nCount)
	{
		nInputOnOutput = new int[nCount + 1];
	}

	/**
	 *	Keeps and reports input nInput on each of nOutputs.
	 */
	public void updateSwitcherInputOutput(SwitchLevel switchLevel, int nInput, int[] nOutputs)
	{
		for (int i = 0; i < nOutputs.length; i++)
		{
			nInputOnOutput[nOutputs[i]] = nInput;
			System.out.println("SWITCH-" + nInput + "," + nOutputs[i]);
		}
	}

	/**
	 *	Keeps and reports the volume.
	 */
	public void updateVolume(int nLevel)
	{
		nVolume = Integer.valueOf(nLevel);
		System.out.println("VOLUME-" + nLevel);
	}

	/**
	 *	Reports whether the device is online.
	 */
	public void processDeviceOnLineEvent(ModuleComponentEvent e)
	{
		System.out.println("ONLINE-" + e.getValue());
	}

	/**
	 *	Reports whether the module's data is initialized.
	 */
	public void processDataInitializedEvent(ModuleComponentEvent e)
	{
		System.out.println("DATAINITIALIZED-" + e.getValue());
	}

	/**
	 *	Reports the kept inputs and volume again.
	 */
	public void refresh()
	{
		for (int i = 1; i < nInputOnOutput.length; i++)
		{
			if (nInputOnOutput[i] > 0)
			{
				System.out.println("SWITCH-" + nInputOnOutput[i] + "," + i);
			}
		}
		if (nVolume != null)
		{
			System.out.println("VOLUME-" + nVolume);
		}
	}

	/**
	 *	Forgets the kept inputs and volume.
	 */
	public void reinitialize()
	{
		Arrays.fill(nInputOnOutput, 0);
		nVolume = null;
	}

	/**
	 *	Invoked when the module is no longer needed; the switcher holds no resources of its own.
	 */
	public void dispose()
	{
	}

	/**
	 *	The switcher starts no timers of its own.
	 */
	public void handleTimerEvent(Timer t)
	{
	}

	/**
	 *	Sets every gain of the switcher.
	 */
	public void setGain(int nGain)
	{
		for (int i = 1; i <= getGainComponentCount(); i++)
		{
			getGainComponent(i).setGain(nGain);
		}
	}

	/**
	 *	@return the number of gains
	 */
	public abstract int getGainComponentCount();

	/**
	 *	@return the gain of index nIndex
	 */
	public abstract IGainComponent getGainComponent(int nIndex);

	/**
	 *	Switches input nInput to output nOutput on the device.
	 */
	public abstract void switchInputToOutput(SwitchLevel switchLevel, int nInput, int nOutput);

	/**
	 *	Sets the volume on the device.
	 */
	public abstract void setVolume(int nLevel);
}
