package com.solravia.ip_switcher.dr1_0_0;

import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.Switcher;
import com.amx.duet.devicesdk.base.ModuleComponentEvent;
import com.amx.duet.devicesdk.component.GainComponentImpl;
import com.amx.duet.devicesdk.component.IGainComponent;
import com.amx.duet.devicesdk.type.SwitchLevel;
import com.amx.duet.devicesdk.utilities.PriorityQueue;
import com.amx.duet.tools.net.tcp.SocketConnection;
import com.amx.duet.tools.net.tcp.SocketConnectionListener;
import com.amx.duet.util.Timeline;
import com.amx.duet.util.TimelineListener;
import com.amx.duet.util.Timer;

import java.util.Properties;

import org.osgi.framework.BundleContext;

/**
 * Emulated IP switcher reached over TCP. It sends CR-terminated "NAME=value" commands and parses
 * replies in the same form for input, volume and GAINn.
 */
public class EmulatorIp_switcher extends Switcher implements TimelineListener, SocketConnectionListener
{
	boolean bIsOnline = false;
	boolean bIsInitialized = false;
	
	private Timeline tPollingTimeline = null;
	private static final long[] POLLING_TIMES = { 30000 };
	private Timer tTimeOut = null;
	private static final long TIMEOUT_TIME = 1000l;
	private int nTimeOutFails;
    private PriorityQueue qOutgoing_msg = null;
	private Timeline tDeQueueTimeline = null;
	private static final long[] DEQUE_TIMES = { 100 };
	private Timeline tConnectTimeline = null;
	private static final long[] CT_TIMES = { 10000 };
	SocketConnection sock = null;
    StringBuffer inputBuffer = new StringBuffer();

    private static final int MAX_GAINS = 8;
	/**
	 * Slots 0..MAX_GAINS are filled so that gain numbers index the array directly. Slot 0 is never
	 * updated from the device.
	 */
	private VirtualGainComponent[] gain = new VirtualGainComponent[MAX_GAINS+1];
	/**
	 *	No-argument constructor.
	 */
	public EmulatorIp_switcher() { super(); }

	/**
	 *	Calls the super constructor to bring in the data variables defined in the Device Wizard.
	 * 	@param context The bundle context required by most methods used in the class.
	 * 	@param device The NetLinxDevice the module is communicating with. Used to retrieve device id and name.
	 */
	public EmulatorIp_switcher(BundleContext context, NetLinxDevice device, Properties props)
	{
		super(context, device, props);
		// The poll is queued with priority 1 and user commands with priority 2.
		qOutgoing_msg = new PriorityQueue(2);
		updateInputCount(MAX_GAINS);
		updateOutputCount(1);
		for(int i = 0;i <= MAX_GAINS;i++) {
			gain[i] = new VirtualGainComponent(this, this, i);
		}
		reinitialize();
	}

// OVERRIDES

	/**
	 * 	Invoked internally to add some listener to the NetLinxDevice object. The type of listener
	 *	added depends on the device type.
	 *	@see com.amx.duet.da.listener
	 */
	protected void doAddNetLinxDeviceListeners() { }
	
	protected boolean doNetLinxDeviceInitialization() { return false; }

	public boolean isDeviceOnLine() { return bIsOnline; }

	public boolean isDataInitialized() { return bIsInitialized; }

	/**
	 * 	This method is a support method inherited from the super class.
	 * 	Refreshes the state of this Switcher object and its gains.
	 */
	public void refresh()
	{
		// Polling is paused so no poll is queued while state is refreshed and events are re-sent.
		// It is restarted only if it was paused here.
		if ((tPollingTimeline != null) && (tPollingTimeline.isRunning()))
		{
			tPollingTimeline.pause();
		}
		if (tTimeOut != null)
		{
			tTimeOut.cancel(); tTimeOut = null;
			nTimeOutFails = 0;
		}
		super.refresh();
		for(int i = 0;i <= MAX_GAINS;i++) {
			gain[i].refresh();
		}
		processDeviceOnLineEvent(new ModuleComponentEvent(this, isDeviceOnLine(), 1));
		processDataInitializedEvent(new ModuleComponentEvent(this, isDataInitialized(), 1));
		if ((tPollingTimeline != null) && (tPollingTimeline.isPaused()))
		{
			tPollingTimeline.restart();
		}
	}
	
	public void reinitialize()
	{
		super.reinitialize();
		if (tPollingTimeline != null)
		{
			if (tPollingTimeline.isRunning())
			{
				tPollingTimeline.kill();
			}
			tPollingTimeline = null;
		}
		if (tTimeOut != null)
		{
			tTimeOut.cancel(); tTimeOut = null;
			nTimeOutFails = 0;
		}
		if (tDeQueueTimeline != null)
		{
			if (tDeQueueTimeline.isRunning())
			{
				tDeQueueTimeline.kill();
			}
			tDeQueueTimeline = null;
		}
		for(int i = 0;i <= MAX_GAINS;i++) {
			gain[i].reinitialize();
		}
		setIsOnline(false);
		setIsInitialized(false);
		// The old socket is disposed before the connect timeline restarts, so a single connection
		// is kept.
		if (sock != null) { sock.dispose(); sock = null; }
		if (tConnectTimeline != null)
		{
			if (tConnectTimeline.isRunning())
			{
				tConnectTimeline.kill();
			}
			tConnectTimeline = null;
		}
		// Repeats every 10 s. Each tick tries a new connection only while offline.
		tConnectTimeline = new Timeline(this, CT_TIMES, true, -1);
		tConnectTimeline.start();
	}

	/**
	 * 	This method is a support method inherited from the super class.
	 *	Invoked by the Duet Driver Manager when the module is no longer needed. Releases all resources.
	 */
	public void dispose()
	{
		if (tPollingTimeline != null)
		{
			if (tPollingTimeline.isRunning())
			{
				tPollingTimeline.kill();
			}
			tPollingTimeline = null;
		}
		if (tTimeOut != null)
		{
			tTimeOut.cancel(); tTimeOut = null;
			nTimeOutFails = 0;
		}
		if (tDeQueueTimeline != null)
		{
			if (tDeQueueTimeline.isRunning())
			{
				tDeQueueTimeline.kill();
			}
			tDeQueueTimeline = null;
		}
		qOutgoing_msg = null;
		if (sock != null) { sock.dispose(); sock = null; }
		if (tConnectTimeline != null)
		{
			if (tConnectTimeline.isRunning())
			{
				tConnectTimeline.kill();
			}
			tConnectTimeline = null;
		}
		super.dispose();
	}

	/**
	 *	Handles the polling, dequeue and connect timelines.
	 *	@param t the timeline being passed
	 */
	public void handleTimelineEvent(Timeline t)
	{
		if (t.equals(tPollingTimeline))
		{
			System.out.println("tPollingTimeline");
			switch (t.getSequence())
			{
				case 1:
				{
					enQueue("?INPUT\r".getBytes(),1);
					break;
				}
			}
		}
		else if (t.equals(tDeQueueTimeline))
		{
			System.out.println("tDeQueueTimeline");
			if (qOutgoing_msg.getQueSize() > 0)
			{
				deQueue();
			}
			else
			{
				// The dequeue timeline stops itself when the queue is empty. enQueue restarts it,
				// so writes go out at most one per 100 ms.
				tDeQueueTimeline.kill();
			}
		}
		else if (t.equals(tConnectTimeline))
		{
			System.out.println("tConnectTimeline");
			log(4, "isDeviceOnLine()  = " + isDeviceOnLine());
			if (!isDeviceOnLine())
			{
				String cIpAddress = getProperty("IP_Address");
				int nPort = NXHelper.ATOI(getProperty("Port"));
				System.out.println("cIpAddress = " + cIpAddress + ", nPort = " + nPort);
				// A missing port parses to a non-positive number and skips the connect attempt.
				if ((nPort > 0) && (cIpAddress.length() > 0))
				{
					sock = new SocketConnection(cIpAddress, nPort, 50, this);
					sock.connect();
				}
			}
		}
	}

	/**
	 *	Counts queries left without a response on tTimeOut.
	 *	If nTimeOutFails gets too high, reinitialize the module.
	 *	@param t the timer being passed.
	 */
	public void handleTimerEvent(Timer t)
	{
		if (t.equals(tTimeOut))
		{
			if (this.getDebugState() >= 2)
			{
				System.out.println("No response from device after last query");
			}
			nTimeOutFails++;
			// The fourth consecutive missed reply triggers a full reinitialize. Any parsed line
			// resets the count to 0.
			if (nTimeOutFails > 3)
			{
				System.out.println("Communication to device failed.  Reinitializing module.");
				reinitialize();
			}
		}
		super.handleTimerEvent(t);
	}
	
	private void enQueue(byte cmd[], int priority)
	{
		//enqueue cmd according to priority
		qOutgoing_msg.doEnq(cmd, priority);
		if (getDebugState() >= 4)
		{
			System.out.println("enQueue() qOutgoing_msg.getQueSize() = " + qOutgoing_msg.getQueSize());
		}
		if (tDeQueueTimeline != null)
		{
			if (!tDeQueueTimeline.isRunning())
			{
				tDeQueueTimeline.start();
			}
		}
		else
		{
			tDeQueueTimeline = new Timeline(this, DEQUE_TIMES, true, -1);
			tDeQueueTimeline.start();
		}
	}
	
	/**
	 *	Writes the next queued message to sock and starts a Timer tTimeOut to wait for a response.
	 */
	private void deQueue()
	{
		try
		{
			if (qOutgoing_msg.getQueSize() > 0)
			{
				sock.write((byte[])qOutgoing_msg.doDeq());
				if (tTimeOut != null)
				{
					tTimeOut.cancel();
					tTimeOut = null;
				}
				// Each write restarts the 1000 ms timer, so only the last command sent is timed.
				tTimeOut = new Timer(this, TIMEOUT_TIME);
				tTimeOut.start();
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in " + " deQueue()" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	public void handleReceive(int l, byte[] msg)
	{
		//msg from device
		String ETX = "\r";

		inputBuffer.append(new String(msg, 0, l));
		while (inputBuffer.indexOf(ETX) > -1)
		{
			// Any complete line counts as a reply. It marks data initialized and clears the
			// timeout and the miss count.
			setIsInitialized(true);
			if (tTimeOut != null)
			{
				tTimeOut.cancel(); tTimeOut = null;
				nTimeOutFails = 0;
			}
			String response = inputBuffer.substring(0, inputBuffer.indexOf(ETX));
			// Drops the response, its CR and one character after it, so a CR LF reply leaves no LF
			// ahead of the next one. StringBuffer.delete clamps the end to the buffer length, so a
			// trailing lone CR does not throw.
			inputBuffer.delete(0, response.length() + 2);
			log(4, "inputBuffer.indexOf(ETX) = " + inputBuffer.indexOf(ETX));
			log(3, "handleReceive parsed msg = " + response);
			log(4, "msg.length() = " + response.length());

			int nIndex = 0;
			nIndex = response.indexOf("=");
			// With no '=' in the response nIndex is -1, so sCmd is empty, rValue is the whole
			// line, no branch below matches and the line is dropped.
			String sCmd = response.substring(0, (nIndex + 1));
			String rValue = response.substring((nIndex + 1));
			log(4, "sCmd = " + sCmd);
			log(4, "msg = " + rValue);
			// Each match ends with continue, which goes straight to the next buffered line, so a
			// line updates at most one kind of state.
			switch (sCmd.compareToIgnoreCase("INPUT=") == 0 ? 1 : 0)
			{
				case 1:
				{
					updateSwitcherInputOutput(SwitchLevel.ALL, NXHelper.ATOI(rValue), new int[] { 1 });
			        continue;
				}
			}
			switch (sCmd.compareToIgnoreCase("VOLUME1=") == 0 ? 1 : 0)
			{
				case 1:
				{
					updateVolume(NXHelper.ATOI(rValue));
			        continue;
				}
			}
			switch (sCmd.indexOf("GAIN") > -1 ? 1 : 0)
			{
				case 1:
				{
					// Takes the digits between "GAIN" and "=", e.g. "GAIN3=-20" gives gain 3 and
					// value -20. Index 0 and indices above MAX_GAINS are parsed but ignored.
					int nGainNum = NXHelper.ATOI(sCmd.substring(sCmd.indexOf("GAIN")+4, sCmd.indexOf("=")));
					log(4, "index = " + nGainNum);
					int nGainValue = NXHelper.ATOI(rValue);
					log(4, "value = " + nGainValue);
					if(nGainNum > 0 && nGainNum <= MAX_GAINS)
					{
						gain[nGainNum].updateGain(nGainValue);
					}
			        continue;
				}
			}
		}
	}
	
	private void setIsOnline(boolean bSetThis)
	{
		bIsOnline = bSetThis;
		processDeviceOnLineEvent(new ModuleComponentEvent(this, isDeviceOnLine(), 1));
	}
	private void setIsInitialized(boolean bSetThis)
	{
		bIsInitialized = bSetThis;
		processDataInitializedEvent(new ModuleComponentEvent(this, isDataInitialized(), 1));
	}

	public void handleSocketStatus(int nStatus)
	{
		//This is generated when the status of the socket connection changes
		log(4, "handleSocketStatus(" + nStatus + ")");
		switch (nStatus)
		{
			// Status -2 only clears the flags and leaves the socket and timelines running. Status
			// -1 tears everything down and restarts the connect cycle.
			case -2:
			{
				setIsOnline(false);
				setIsInitialized(false);
				break;
			}
			case -1:
			{
				reinitialize();
				break;
			}
			case 1:
			{
				setIsOnline(true);
				// Polling is created once per reinitialize, because reinitialize nulls
				// tPollingTimeline.
				if (tPollingTimeline == null)
				{
					tPollingTimeline = new Timeline(this, POLLING_TIMES, true, -1);
					tPollingTimeline.start();
				}
				break;
			}
		}
	}
	
	/**
	 * Switch to Input number `input' on Level 'switchLevel' and send it to Output number `output'
	 * @param switchLevel The switchLevel to use
	 * @param input The Input number
	 * @param output The Output number
	 */
	public void switchInputToOutput(SwitchLevel switchLevel, int input, int output)
	{
		log(4, "switchInputToOutput(" + switchLevel.getName() + input + output + ")");
		// Commands are dropped rather than queued until the first reply has been parsed.
		if (isDataInitialized())
		{
			enQueue(("INPUT=" + input + '\r').getBytes(), 2);
		}
	}

	public void setVolume(int iVolumeLevel)
	{
		log(4, "setVolume(" + iVolumeLevel + ")");
		if (isDataInitialized())
		{
			enQueue(("VOLUME1=" + iVolumeLevel + '\r').getBytes(), 2);
		}
	}

//------ IGain
	/**
	 * 	Since this Gain does not have an "All" modes, but the parent Volume Control Class
	 *	assumes it does, we overriding the method of the parent class and return the number
	 *	of Gains - 1 (because 'All' mode is listed as a gain).
	 *	@return the number of gains in this Volume Object minus 1
	 */
	public int getGainComponentCount() { return MAX_GAINS; }

		

	/**
	 * Returns the Gain identified by the specified index parameter.
	 *
	 * @param	gainIndex The requested Gain Consumer.
	 * 	
	 * @return 		The specified gain.
	 */
	public IGainComponent getGainComponent(int gainIndex) { return gain[gainIndex]; }
	
	
	/**
	 *	A virtual Gain Component to be used as a helper class to update or retrieve
	 *	information from and send info to the virtual gain device.
	 */
	private static class VirtualGainComponent extends GainComponentImpl
	{
		final EmulatorIp_switcher ipSwitcher;
	    public VirtualGainComponent(EmulatorIp_switcher switcher, IGainComponent caller, int index)
		{
			super(caller, index);
			ipSwitcher = switcher;
		}

	    /**
	     * Sets the gain on the device by queuing a GAIN command.
	     * @param	gain The gain to set
	     */
		public  void setGain(int gain)
		{
			if(ipSwitcher.isDataInitialized())
			{
				ipSwitcher.enQueue(("GAIN" + getGainComponentIndex() + '=' + gain + '\r').getBytes(), 2);
			}
		}
	}
}
