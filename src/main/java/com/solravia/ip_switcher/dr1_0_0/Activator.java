package com.solravia.ip_switcher.dr1_0_0;

import com.amx.duet.devicesdk.base.ModuleActivator;

/**
 *	<H3> Bundle Activator Class for the ip_switcher emulator Driver</H3>
 */
public class Activator extends ModuleActivator 
{
}
