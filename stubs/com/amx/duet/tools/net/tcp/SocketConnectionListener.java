/*
 * Stand-in for com.amx.duet.tools.net.tcp.SocketConnectionListener of AMX's Duet SDK.
 */
package com.amx.duet.tools.net.tcp;

/**
 *	Told what a SocketConnection reads and how its link stands.
 */
public interface SocketConnectionListener
{
	/**
	 *	@param nLength the number of bytes read
	 *	@param bData the bytes read, from index 0
	 */
	public void handleReceive(int nLength, byte[] bData);

	/**
	 *	@param nStatus 1 connected, -1 could not connect or the link failed, -2 closed by the device
	 */
	public void handleSocketStatus(int nStatus);
}
