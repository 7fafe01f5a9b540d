/*
 * Stand-in for com.amx.duet.devicesdk.base.ModuleActivator of AMX's Duet SDK: the bundle
 * activator that a module's Activator extends. It starts the module class that the bundle's
 * manifest names in its Duet-Module header.
 */
package com.amx.duet.devicesdk.base;

import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.Switcher;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 *	Starts the bundle's module and registers it as a service; stops and disposes it.
 */
public class ModuleActivator implements BundleActivator
{
	private Switcher module = null;
	private ServiceRegistration<?> rModule = null;

	/**
	 *	Loads the class named by the Duet-Module header through the bundle, constructs it and
	 *	registers it as a Switcher service.
	 *	@param context the bundle's context
	 */
	public void start(BundleContext context) throws Exception
	{
		String cModuleClass = context.getBundle().getHeaders().get("Duet-Module");
		Class<?> cModule = context.getBundle().loadClass(cModuleClass);
		module = (Switcher) cModule.getConstructor(BundleContext.class, NetLinxDevice.class, Properties.class)
			.newInstance(context, new NetLinxDevice(), new Properties());
		rModule = context.registerService(Switcher.class.getName(), module, null);
	}

	/**
	 *	Unregisters the module and disposes it.
	 *	@param context the bundle's context
	 */
	public void stop(BundleContext context)
	{
		rModule.unregister();
		module.dispose();
	}
}
