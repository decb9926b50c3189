/*
 * Represents a device known through an XMPP roster entry: its ID and name come from that entry,
 * and its type comes from a vCard loaded once in the constructor. Lock and online state are read
 * live from the roster entry and the connection's roster. send queues the message on a one-shot
 * timer and returns the sequence number at once, while send1 and sendForRusult block on XmppComm
 * for the reply.
 */
package com.ralsadex.smart_home.communication_lib.impl;

import android.util.Log;

import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.TCLVCard;

public class XmppDevice extends TCLDevice {

	private static final long serialVersionUID = -1041397166101299095L;

	private XMPPConnection xmpp;

	private TCLVCard vCard;

	private RosterEntry rosterEntry;

	private final String TAG = "XmppDevice";

	/**
	 * Loading the vCard here blocks construction on the network; a load failure is only printed
	 * and keeps the freshly created vCard.
	 */
	public XmppDevice(XMPPConnection xmpp, RosterEntry rosterEntry) {
		super(rosterEntry.getUser().toString(), rosterEntry.getName(),
				rosterEntry.getType().toString(), 2);
		this.rosterEntry = rosterEntry;
		setCommType(2);
		RosterPacket.ItemStatus itemStatus = rosterEntry.getStatus();
		if (itemStatus != null) {
			// This stores the flag in the superclass, while isDeviceLock below reads the roster
			// entry instead.
			setDeviceLock(itemStatus.toString().equals("on"));
		}
		this.xmpp = xmpp;
		setTCLVcard();
	}

	/**
	 * 加载设备的VCard信息(设备型号)
	 */
	private void setTCLVcard() {
		this.vCard = new TCLVCard();
		try {
			vCard.load(xmpp, rosterEntry.getUser());
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public RosterEntry getRosterEntry() {
		return rosterEntry;
	}

	@Override
	public String getDeviceType() {
		return vCard.getDevicetype();
	}

	@Override
	public String getDeviceName() {
		return this.rosterEntry.getName();
	}

	@Override
	public String getDeviceId() {
		return this.rosterEntry.getUser();
	}

	public void setRosterEntry(RosterEntry rosterEntry) {
		this.rosterEntry = rosterEntry;
	}

	@Override
	public String send(final String msg) {
		// Example: with sequence 57, ":::" in the message becomes "57", and "57" is returned to
		// the caller before the message is sent.
		final int seq = UdpComm.getSeqPlus();
		Log.i(TAG, "send XMPP消息：" + msg.replace(":::", Integer.toString(seq)));

		final XmppDevice device = this;
		TimerTask sendTask = new TimerTask() {
			public void run() {
				XmppComm.getInstance(null).sendMessageForResult(msg.replace(":::", Integer.toString(seq)), device);
			}
		};
		// Each call creates its own Timer, which sends after 1 ms on that timer's thread; the
		// reply from sendMessageForResult is dropped.
		Timer timer = new Timer();
		timer.schedule(sendTask, 1);

		return seq + "" ;
	}

	/**
	 * Being synchronized, concurrent send1 calls on one device run one at a time, unlike
	 * sendForRusult.
	 */
	public synchronized String send1(String msg) {
		int seq = UdpComm.getSeqPlus();
		String resMsg = XmppComm.getInstance(null).sendMessageForResult(
				msg.replace(":::", Integer.toString(seq)), this);
		// A null reply or one under 10 characters is logged with its sequence number but still
		// returned.
		if (resMsg == null || resMsg.length() < 10) {
			Log.i(TAG, "msgErrorSeq= " + seq + " , resMsg : " + resMsg);
		}
		return resMsg;
	}

	@Override
	public void setDeviceLock(boolean deviceLock) {
		super.setDeviceLock(deviceLock);
	}

	@Override
	public boolean isDeviceLock() {
		// Locked means the roster subscription is pending; a null status counts as unlocked.
		RosterPacket.ItemStatus itemStatus = this.rosterEntry.getStatus();
		boolean isLock = false;
		if (itemStatus != null) {
			isLock = itemStatus.equals(
					RosterPacket.ItemStatus.SUBSCRIPTION_PENDING);
		}
		return isLock;
	}

	@Override
	public boolean isOnline() {
		boolean online = false;
		try {
			// Available presence means online; otherwise the superclass flag decides, and any
			// exception, for example from a null presence, means offline.
			if (xmpp != null) {
				Presence presence = xmpp.getRoster()
						.getPresence(this.rosterEntry.getUser());
				if (Presence.Type.available == presence.getType()) {
					return true;
				}
			}
			online = super.isOnline();
		} catch (Exception e) {
			// 查询失败时视为离线
		}
		return online;
	}

	@Override
	public String sendForRusult(String msg) {
		int seq = UdpComm.getSeqPlus();
		String resMsg = XmppComm.getInstance(null).sendMessageForResult(
				msg.replace(":::", Integer.toString(seq)), this);
		if (resMsg == null || resMsg.length() < 10) {
			Log.i(TAG, "msgErrorSeq= " + seq + " , resMsg : " + resMsg);
		}
		return resMsg;
	}
}
