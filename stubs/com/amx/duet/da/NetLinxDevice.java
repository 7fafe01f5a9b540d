/*
 * Stand-in for com.amx.duet.da.NetLinxDevice of AMX's Duet SDK: the NetLinx device a module
 * is bound to. This module only hands it on, so the stand-in holds nothing.
 */
package com.amx.duet.da;

/**
 *	The NetLinx device a module is bound to.
 */
public class NetLinxDevice
{
}
