/*
 * Tests the module against a device played by a loopback ServerSocket. Each test builds the module
 * through newModule or connect, then drives it through the device socket with send and read. It
 * checks the outcome through the module's online and initialized flags, or through the feedback
 * lines captured from System.out. tearDown disposes the module and closes both sockets after every
 * test.
 */
package com.solravia.ip_switcher.dr1_0_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.type.SwitchLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 *	The module's jobs against a device played by a loopback ServerSocket, with the feedback lines
 *	the Switcher stand-in prints read back from System.out.
 */
public class EmulatorIp_switcherTest
{
	/**
	 * Collects the feedback lines that the Switcher and gain classes print with
	 * System.out.println.
	 */
	private ByteArrayOutputStream bFeedback = new ByteArrayOutputStream();
	private PrintStream pConsole = System.out;
	private ServerSocket sServer;
	private Socket sDevice = null;
	private EmulatorIp_switcher module = null;

	@Before
	public void setUp() throws IOException
	{
		// Autoflush pushes each println into bFeedback at once, so hasLine sees it while the test
		// is still polling.
		System.setOut(new PrintStream(bFeedback, true));
		// Port 0 takes any free port, bound to loopback only.
		sServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Bounds every accept to 12 s, so tests that expect no connection end with
		// SocketTimeoutException instead of hanging.
		sServer.setSoTimeout(12000);
	}

	@After
	public void tearDown() throws IOException
	{
		if (module != null)
		{
			// The module's lock is held, as DriverManager holds it for each command.
			synchronized (module)
			{
				module.dispose();
			}
		}
		if (sDevice != null)
		{
			sDevice.close();
		}
		sServer.close();
		System.setOut(pConsole);
	}

	private static EmulatorIp_switcher newModule(String cIpAddress, String cPort)
	{
		Properties props = new Properties();
		props.setProperty("IP_Address", cIpAddress);
		if (cPort != null)
		{
			props.setProperty("Port", cPort);
		}
		// The bundle context is null, and Port stays unset when cPort is null.
		return new EmulatorIp_switcher(null, new NetLinxDevice(), props);
	}

	/**
	 *	Constructs the module pointed at sServer, accepts its connection and waits until it is online.
	 */
	private void connect() throws Exception
	{
		module = newModule("127.0.0.1", "" + sServer.getLocalPort());
		accept();
	}

	private void accept() throws Exception
	{
		sDevice = sServer.accept();
		assertTrue(waitFor(() -> module.isDeviceOnLine()));
	}

	/**
	 *	The device sends cData and waits until the module is initialized.
	 */
	private void send(String cData) throws Exception
	{
		sDevice.getOutputStream().write(cData.getBytes());
		assertTrue(waitFor(() -> module.isDataInitialized()));
	}

	/**
	 *	@return what the device reads up to and including the nLines-th \r, or up to the end of the link
	 */
	private String read(int nLines, int nTimeOut) throws IOException
	{
		sDevice.setSoTimeout(nTimeOut);
		InputStream in = sDevice.getInputStream();
		StringBuffer sbRead = new StringBuffer();
		int nByte;
		// Stops after nLines carriage returns, or at end of stream, where read returns -1 and the
		// result may be "". When nothing arrives within nTimeOut, read throws
		// SocketTimeoutException. For example, read(1, …) on "?INPUT\r" returns right after the
		// \r.
		while ((nLines > 0) && ((nByte = in.read()) >= 0))
		{
			sbRead.append((char) nByte);
			nLines -= (nByte == '\r') ? 1 : 0;
		}
		return sbRead.toString();
	}

	private boolean hasLine(String cLine)
	{
		// \R matches any line break, so println's separator splits correctly on every platform.
		return Arrays.asList(bFeedback.toString().split("\\R")).contains(cLine);
	}

	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 60 times, 50 ms apart, which is about 3 s, then reports the condition once
		// more.
		for (int i = 0; (i < 60) && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void connectsAndGoesOnline() throws Exception
	{
		connect();
		assertFalse(module.isDataInitialized());
	}

	@Test
	public void connectsNotWithoutPortOrAddress() throws Exception
	{
		module = newModule("127.0.0.1", null);
		// An empty address paired with a valid port; tearDown never sees this module, so finally
		// disposes it.
		EmulatorIp_switcher noAddress = newModule("", "" + sServer.getLocalPort());
		try
		{
			sDevice = sServer.accept();
			fail("connected without a port or an address");
		}
		catch (SocketTimeoutException e)
		{
		}
		finally
		{
			noAddress.dispose();
		}
	}

	@Test
	public void pollsForTheInput() throws Exception
	{
		connect();
		// Allows up to 32 s for the first poll.
		assertEquals("?INPUT\r", read(1, 32000));
	}

	@Test
	public void reportsWhatTheDeviceSends() throws Exception
	{
		connect();
		send("INPUT=3\r\nVOLUME1=40\r\nGAIN2=-5\r\nGAIN9=1\r\n");
		assertTrue(waitFor(() -> hasLine("GAIN-2,-5")));
		// Gives any report of the later GAIN9 line time to appear before its absence is checked.
		Thread.sleep(200);
		assertTrue(hasLine("SWITCH-3,1"));
		assertTrue(hasLine("VOLUME-40"));
		assertFalse(bFeedback.toString().contains("GAIN-9"));
	}

	@Test
	public void sendsSwitchVolumeAndGainOnceInitialized() throws Exception
	{
		connect();
		module.switchInputToOutput(SwitchLevel.ALL, 4, 1);
		module.setVolume(30);
		module.getGainComponent(3).setGain(7);
		try
		{
			// Passes only if read times out, meaning nothing was sent for 1.5 s before
			// initialization.
			fail("sent before initialized: " + read(1, 1500));
		}
		catch (SocketTimeoutException e)
		{
		}
		send("INPUT=1\r\n");
		module.switchInputToOutput(SwitchLevel.ALL, 4, 1);
		module.setVolume(30);
		module.getGainComponent(3).setGain(7);
		// The commands go out terminated by \r alone, although the device answers with \r\n.
		assertEquals("INPUT=4\rVOLUME1=30\rGAIN3=7\r", read(3, 3000));
	}

	@Test
	public void connectsAgainWhenTheDeviceCloses() throws Exception
	{
		connect();
		send("INPUT=1\r\n");
		sDevice.close();
		assertTrue(waitFor(() -> !module.isDeviceOnLine() && !module.isDataInitialized()));
		accept();
	}

	@Test
	public void refreshReportsAgainAndReinitializeReconnects() throws Exception
	{
		connect();
		send("INPUT=2\r\nVOLUME1=10\r\n");
		assertTrue(waitFor(() -> hasLine("VOLUME-10")));
		// Clears earlier output, so only lines printed by refresh are checked.
		bFeedback.reset();
		module.refresh();
		assertTrue(hasLine("SWITCH-2,1") && hasLine("VOLUME-10") && hasLine("ONLINE-true") && hasLine("DATAINITIALIZED-true"));
		module.reinitialize();
		// "" means the device reached end of stream, so reinitialize closed the link; accept then
		// expects a fresh connection.
		assertEquals("", read(1, 2000));
		accept();
	}

	@Test
	public void disposeClosesTheConnection() throws Exception
	{
		connect();
		module.dispose();
		assertEquals("", read(1, 2000));
	}

	/**
	 *	Connects and initializes the module, then switches nCommands times, more than a second
	 *	apart, the device answering each command if bAnswer.
	 */
	private void switchEachSecond(int nCommands, boolean bAnswer) throws Exception
	{
		connect();
		send("INPUT=1\r\n");
		for (int nInput = 1; nInput <= nCommands; nInput++)
		{
			module.switchInputToOutput(SwitchLevel.ALL, nInput, 1);
			String cCommand = read(1, 2000);
			assertEquals("INPUT=" + nInput + "\r", cCommand);
			if (bAnswer)
			{
				// Echoes the command back with \n appended, so it arrives as a \r\n-terminated
				// line.
				sDevice.getOutputStream().write((cCommand + "\n").getBytes());
			}
			Thread.sleep(1200);
		}
	}

	@Test
	public void staysOnlineWhileTheDeviceAnswers() throws Exception
	{
		switchEachSecond(5, true);
		assertTrue(module.isDeviceOnLine());
	}

	@Test
	public void reinitializesWhenTheDeviceStopsAnswering() throws Exception
	{
		// With four commands left unanswered, the module must close the link and go offline.
		switchEachSecond(4, false);
		assertEquals("", read(1, 2000));
		assertFalse(module.isDeviceOnLine());
	}
}
