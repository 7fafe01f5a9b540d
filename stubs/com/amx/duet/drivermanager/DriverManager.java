/*
 * Stand-in for AMX's Duet Driver Manager, the host that runs Duet modules on a NetLinx master.
 * It runs the module's bundle on Apache Felix, with the com.amx.duet stand-ins exported from its
 * own class path, and hands the module NetLinx-style commands read from standard input.
 */
package com.amx.duet.drivermanager;

import com.amx.duet.devicesdk.Switcher;
import com.amx.duet.devicesdk.type.SwitchLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 *	Runs a module bundle and hands it commands, one a line:
 *	PROPERTY-name,value REINIT REFRESH DEBUG-n SWITCH-input,output VOLUME-n GAIN-index,value QUIT
 */
public class DriverManager
{
	private static final String DUET_PACKAGES = "com.amx.duet.da,com.amx.duet.devicesdk,"
		+ "com.amx.duet.devicesdk.base,com.amx.duet.devicesdk.component,com.amx.duet.devicesdk.type,"
		+ "com.amx.duet.devicesdk.utilities,com.amx.duet.tools.net.tcp,com.amx.duet.util";

	/**
	 *	Starts Felix with the Duet packages exported from this class path.
	 *	@return the running framework
	 */
	public static Framework startFelix() throws Exception
	{
		Map<String, String> mConfig = new HashMap<String, String>();
		mConfig.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, DUET_PACKAGES);
		mConfig.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		mConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework fFelix = new Felix(mConfig);
		fFelix.start();
		return fFelix;
	}

	/**
	 *	Installs and starts the bundle at args[0] (target/classes if none), then hands its module
	 *	each command read from standard input until QUIT or the end of the input.
	 */
	public static void main(String[] args) throws Exception
	{
		Framework fFelix = startFelix();
		BundleContext context = fFelix.getBundleContext();
		String cBundle = (args.length > 0) ? args[0] : "target/classes";
		Bundle bModule = context.installBundle("reference:" + new File(cBundle).toURI());
		bModule.start();
		Switcher module = (Switcher) context.getService(context.getServiceReference(Switcher.class.getName()));
		BufferedReader rInput = new BufferedReader(new InputStreamReader(System.in));
		String cLine;
		while (((cLine = rInput.readLine()) != null) && !cLine.trim().equals("QUIT"))
		{
			try
			{
				synchronized (module)
				{
					handleCommand(module, cLine.trim());
				}
			}
			catch (RuntimeException e)
			{
				System.out.println("Bad command " + cLine + ": " + e);
			}
		}
		bModule.stop();
		fFelix.stop();
		fFelix.waitForStop(0);
	}

	private static void handleCommand(Switcher module, String cLine)
	{
		int nDash = cLine.indexOf('-');
		String cCommand = (nDash < 0) ? cLine : cLine.substring(0, nDash);
		String[] cArgs = (nDash < 0) ? new String[0] : cLine.substring(nDash + 1).split(",", 2);
		switch (cCommand)
		{
			case "PROPERTY":
				module.setProperty(cArgs[0], cArgs[1]);
				break;
			case "REINIT":
				module.reinitialize();
				break;
			case "REFRESH":
				module.refresh();
				break;
			case "DEBUG":
				module.setDebugState(Integer.parseInt(cArgs[0]));
				break;
			case "SWITCH":
				module.switchInputToOutput(SwitchLevel.ALL, Integer.parseInt(cArgs[0]), Integer.parseInt(cArgs[1]));
				break;
			case "VOLUME":
				module.setVolume(Integer.parseInt(cArgs[0]));
				break;
			case "GAIN":
				module.getGainComponent(Integer.parseInt(cArgs[0])).setGain(Integer.parseInt(cArgs[1]));
				break;
			default:
				System.out.println("Unknown command " + cLine);
		}
	}
}
