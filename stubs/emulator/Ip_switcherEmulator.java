/*
 * Stand-in for the ip_switcher emulator, the device this module drives: a TCP server on
 * 127.0.0.1 that keeps INPUT (1 at first), VOLUME1 and GAIN1 to GAIN8 (0 at first) and
 * answers the lines it gets, each ending in \r, with lines ending in \r\n.
 */
package emulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 *	The ip_switcher emulator: run with the port to listen on.
 */
public class Ip_switcherEmulator implements Runnable
{
	private static final Map<String, Integer> mValues = new HashMap<String, Integer>();
	private Socket sClient;

	private Ip_switcherEmulator(Socket sClient)
	{
		this.sClient = sClient;
	}

	/**
	 *	Listens on 127.0.0.1 at port args[0] and serves each connection on a thread of its own.
	 */
	public static void main(String[] args) throws IOException
	{
		mValues.put("INPUT", 1);
		mValues.put("VOLUME1", 0);
		for (int i = 1; i <= 8; i++)
		{
			mValues.put("GAIN" + i, 0);
		}
		ServerSocket sServer = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("emulator: listening on 127.0.0.1:" + args[0]);
		while (true)
		{
			new Thread(new Ip_switcherEmulator(sServer.accept())).start();
		}
	}

	/**
	 *	Reads lines up to each \r, prints them and answers them, until the link ends.
	 */
	public void run()
	{
		System.out.println("emulator: connected");
		try
		{
			InputStream in = sClient.getInputStream();
			OutputStream out = sClient.getOutputStream();
			StringBuffer sbLine = new StringBuffer();
			int nByte;
			while ((nByte = in.read()) >= 0)
			{
				if (nByte != '\r')
				{
					sbLine.append((char) nByte);
					continue;
				}
				System.out.println("emulator: got " + sbLine);
				String cAnswer = answer(sbLine.toString());
				sbLine.setLength(0);
				if (cAnswer != null)
				{
					out.write((cAnswer + "\r\n").getBytes());
				}
			}
			sClient.close();
		}
		catch (IOException e)
		{
			System.out.println("emulator: " + e);
		}
		System.out.println("emulator: closed");
	}

	/**
	 *	@return the answer to cLine, or null for none
	 */
	private static synchronized String answer(String cLine)
	{
		if (cLine.equals("?INPUT"))
		{
			return "INPUT=" + mValues.get("INPUT");
		}
		int nEquals = cLine.indexOf('=');
		String cName = cLine.substring(0, Math.max(nEquals, 0));
		if (!mValues.containsKey(cName))
		{
			return null;
		}
		try
		{
			mValues.put(cName, Integer.valueOf(cLine.substring(nEquals + 1)));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		return cLine;
	}
}
