/*
 * Runs the compiled module bundle in an OSGi framework started by DriverManager.startFelix, checks
 * that starting it registers an EmulatorIp_switcher as the Switcher service, and checks that
 * stopping it unregisters the service and keeps the module from connecting to a loopback server it
 * was pointed at.
 */
package com.solravia.ip_switcher.dr1_0_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.amx.duet.devicesdk.Switcher;
import com.amx.duet.drivermanager.DriverManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 *	The start: Felix runs the bundle in target/classes as the Driver Manager stand-in does.
 */
public class ActivatorTest
{
	@Test
	public void startsTheModuleAndDisposesItOnStop() throws Exception
	{
		Framework fFelix = DriverManager.startFelix();
		try (ServerSocket sServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
		{
			BundleContext context = fFelix.getBundleContext();
			// The reference: prefix makes the framework use the build directory in place.
			Bundle bModule = context.installBundle("reference:" + new File("target/classes").toURI());
			bModule.start();
			Switcher module = (Switcher) context.getService(context.getServiceReference(Switcher.class.getName()));
			// Names are compared because the bundle loads the class through its own class loader.
			assertEquals(EmulatorIp_switcher.class.getName(), module.getClass().getName());
			module.setProperty("IP_Address", "127.0.0.1");
			module.setProperty("Port", "" + sServer.getLocalPort());
			bModule.stop();
			assertNull(context.getServiceReference(Switcher.class.getName()));
			sServer.setSoTimeout(11000);
			// A SocketTimeoutException is the passing outcome, swallowed by the empty catch; an
			// accepted connection falls through to fail.
			sServer.accept();
			fail("the disposed module connected");
		}
		catch (SocketTimeoutException e)
		{
		}
		finally
		{
			fFelix.stop();
		}
	}
}
