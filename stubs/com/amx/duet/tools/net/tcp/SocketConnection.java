/*
 * Stand-in for com.amx.duet.tools.net.tcp.SocketConnection of AMX's Duet SDK: a TCP client
 * that connects and reads on a daemon thread and reports to its listener, holding its lock.
 */
package com.amx.duet.tools.net.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 *	A TCP connection to a device.
 */
public class SocketConnection implements Runnable
{
	private String cHost;
	private int nPort;
	private int nBufferSize;
	private SocketConnectionListener listener;
	private Socket sSocket = new Socket();
	private volatile boolean bIsDisposed = false;

	/**
	 *	@param cHost the device's address
	 *	@param nPort the device's port
	 *	@param nBufferSize the size of the read buffer
	 *	@param listener told what is read and how the link stands
	 */
	public SocketConnection(String cHost, int nPort, int nBufferSize, SocketConnectionListener listener)
	{
		this.cHost = cHost;
		this.nPort = nPort;
		this.nBufferSize = nBufferSize;
		this.listener = listener;
	}

	/**
	 *	Connects off the caller's thread.
	 */
	public void connect()
	{
		Thread tReader = new Thread(this, "SocketConnection");
		tReader.setDaemon(true);
		tReader.start();
	}

	/**
	 *	Sends bData to the device.
	 */
	public void write(byte[] bData) throws IOException
	{
		sSocket.getOutputStream().write(bData);
	}

	/**
	 *	Closes the connection; nothing more is reported.
	 */
	public void dispose()
	{
		bIsDisposed = true;
		try
		{
			sSocket.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 *	Connects, then reads until the link ends.
	 */
	public void run()
	{
		int nStatus = -2;
		try
		{
			sSocket.connect(new InetSocketAddress(cHost, nPort));
			reportStatus(1);
			InputStream in = sSocket.getInputStream();
			byte[] bBuffer = new byte[nBufferSize];
			int nLength;
			while ((nLength = in.read(bBuffer)) > 0)
			{
				synchronized (listener)
				{
					if (!bIsDisposed)
					{
						listener.handleReceive(nLength, bBuffer);
					}
				}
			}
		}
		catch (IOException e)
		{
			nStatus = -1;
		}
		try
		{
			sSocket.close();
		}
		catch (IOException e)
		{
		}
		reportStatus(nStatus);
	}

	private void reportStatus(int nStatus)
	{
		synchronized (listener)
		{
			if (!bIsDisposed)
			{
				listener.handleSocketStatus(nStatus);
			}
		}
	}
}
