/*
 * Stand-in for com.amx.duet.devicesdk.component.IGainComponent of AMX's Duet SDK,
 * with the member this module and the Driver Manager stand-in call.
 */
package com.amx.duet.devicesdk.component;

/**
 *	A component with a gain that can be set.
 */
public interface IGainComponent
{
	/**
	 *	Sets the gain on the device.
	 *	@param nGain the gain to set
	 */
	public void setGain(int nGain);
}
