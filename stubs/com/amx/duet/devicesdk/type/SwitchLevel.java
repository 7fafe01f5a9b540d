/*
 * Stand-in for com.amx.duet.devicesdk.type.SwitchLevel of AMX's Duet SDK: a switcher's level.
 */
package com.amx.duet.devicesdk.type;

/**
 *	A level a switcher switches on.
 */
public class SwitchLevel
{
	/** All levels at once. */
	public static final SwitchLevel ALL = new SwitchLevel("ALL");

	private String cName;

	private SwitchLevel(String cName)
	{
		this.cName = cName;
	}

	/**
	 *	@return the level's name
	 */
	public String getName()
	{
		return cName;
	}
}
