/*
 * Stand-in for com.amx.duet.devicesdk.base.ModuleComponentEvent of AMX's Duet SDK,
 * written from this module's calls: an event that carries a module's boolean state.
 */
package com.amx.duet.devicesdk.base;

import java.util.EventObject;

/**
 *	An event that carries a boolean state of a module, such as online or data initialized.
 */
public class ModuleComponentEvent extends EventObject
{
	private boolean bValue;

	/**
	 *	@param source the module reporting
	 *	@param bValue the state reported
	 *	@param nIndex the component index
	 */
	public ModuleComponentEvent(Object source, boolean bValue, int nIndex)
	{
		super(source);
		this.bValue = bValue;
	}

	/**
	 *	@return the state reported
	 */
	public boolean getValue()
	{
		return bValue;
	}
}
