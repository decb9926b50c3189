package standin;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for a TCL air conditioner (not the real device). On UDP port 10074 (UdpComm.DEVICE_PORT)
 * it answers discovery (one compact reply), heartbeats, queryStatus (its state as statusUpdateMsg)
 * and SetMessage commands (applies each element: the state's, DeviceName, DevLock; Return ok).
 * With {@link #loginXmpp()} it is also the XMPP device account &lt;mac&gt;@im.aircon.example (password
 * "device", registered on first use, vCard NICKNAME its name, DEVICETYPE aircond, DEVLOCK its lock, set
 * again when it takes a name or lock) and answers the same messages there, each reply keeping the
 * request's id. {@link #state} is readable; {@link #silent} stops all answers.
 * {@link #pushStatus()} sends its status unasked, as a unit does after a change made at it.
 */
public class TclAcStandIn {

	public static final int PORT = 10074;

	public static final String XMPP_SERVER = "im.aircon.example";

	public final String mac;

	/** Element name -> text: DevName, DevLock and the status elements of the queryStatus reply. */
	public final Map<String, String> state = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	public volatile boolean silent;

	private DatagramSocket socket;

	private XMPPConnection xmpp;

	/** Where status pushes go: the phone that last searched for it on UDP, the last one that wrote over XMPP. */
	private volatile SocketAddress udpPeer;

	private volatile String xmppPeer;

	public TclAcStandIn(String mac, String name) {
		this.mac = mac;
		String[] initial = { "DevName", name, "DevLock", "off", "TurnOn", "off", "BaseMode", "cool", "SetTemp", "26",
				"Degree_Half", "off", "WindSpeed", "Auto", "WindDirection_V", "off", "WindDirection_H", "off",
				"Opt_ECO", "off", "Opt_super", "off", "Opt_heating", "off", "Opt_healthy", "off",
				"Opt_antiMildew", "off", "Opt_StereoWind", "off", "Opt_sleepMode", "off", "Infrared_TurnOn", "off",
				"Infrared_Direct", "off", "BeepEnable", "on", "Opt_display", "on", "HumidityEnable", "off",
				"CleannessEnable", "off", "Countdown_Timer_On", "off", "Countdown_Timer_Off", "off",
				"IndoorTemp", "28", "OutdoorTemp", "31", "Humidity", "55", "Cleanness", "1", "WifiVer", "1.0" };
		for (int i = 0; i < initial.length; i += 2) {
			state.put(initial[i], initial[i + 1]);
		}
	}

	public void start() throws Exception {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(PORT));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[8192];
				while (!socket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						socket.receive(packet);
						String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
						if (text.contains("\"searchDevice\"")) {
							udpPeer = packet.getSocketAddress();
						}
						String reply = answer(text);
						if (reply != null) {
							byte[] data = reply.getBytes(StandardCharsets.UTF_8);
							socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
						}
					} catch (Exception e) {
						// closed, or a message it does not understand
					}
				}
			}
		}, "TclAcStandIn");
		thread.setDaemon(true);
		thread.start();
	}

	public void loginXmpp() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(XMPP_SERVER, 5222, XMPP_SERVER);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection registration = new XMPPConnection(config);
		registration.connect();
		try {
			registration.getAccountManager().createAccount(mac, "device");
		} catch (XMPPException e) {
			// registered before
		}
		registration.disconnect();
		xmpp = new XMPPConnection(config);
		xmpp.connect();
		xmpp.login(mac, "device");
		publishVCard();
		xmpp.addPacketListener(packet -> {
			Message request = (Message) packet;
			xmppPeer = request.getFrom();
			try {
				String reply = answer(request.getBody());
				if (reply != null) {
					Message message = new Message(request.getFrom());
					message.setPacketID(request.getPacketID());
					message.setBody(reply);
					xmpp.sendPacket(message);
				}
			} catch (Exception e) {
				// no body, or a message it does not understand
			}
		}, new PacketTypeFilter(Message.class));
	}

	/** Sets its vCard on the server: its name, type and lock, which the server shows its users. */
	private void publishVCard() {
		IQ vCard = new IQ() {
			public String getChildElementXML() {
				return "<vCard xmlns=\"vcard-temp\">" + text("NICKNAME", state.get("DevName"))
						+ "<DEVICETYPE>aircond</DEVICETYPE>" + text("DEVLOCK", state.get("DevLock")) + "</vCard>";
			}
		};
		vCard.setType(IQ.Type.SET);
		PacketCollector collector = xmpp.createPacketCollector(new PacketIDFilter(vCard.getPacketID()));
		xmpp.sendPacket(vCard);
		collector.nextResult(5000);
		collector.cancel();
	}

	public void stop() {
		if (socket != null) {
			socket.close();
		}
		if (xmpp != null) {
			xmpp.disconnect();
		}
	}

	/** Sends its status as statusUpdateMsg to the phones it knows (see udpPeer and xmppPeer). */
	public void pushStatus() throws Exception {
		String push = reply("statusUpdateMsg", "0", "<statusUpdateMsg>" + status() + "</statusUpdateMsg>");
		if (udpPeer != null) {
			byte[] data = push.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(data, data.length, udpPeer));
		}
		if (xmppPeer != null) {
			Message message = new Message(xmppPeer);
			message.setBody(push);
			xmpp.sendPacket(message);
		}
	}

	/** The status elements of its state (all but the Dev* ones). */
	private String status() {
		StringBuilder content = new StringBuilder();
		synchronized (state) {
			for (Map.Entry<String, String> entry : state.entrySet()) {
				if (!entry.getKey().startsWith("Dev")) {
					content.append(text(entry.getKey(), entry.getValue()));
				}
			}
		}
		return content.toString();
	}

	private static String text(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	private static String reply(String msgid, String seq, String content) {
		return "<msg msgid=\"" + msgid + "\" type=\"Notify\" seq=\"" + seq + "\">" + content + "</msg>";
	}

	/** The reply to one message, or null when silent or for a message it does not know. */
	String answer(String xml) throws Exception {
		if (silent) {
			return null;
		}
		Element msg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.replace('\u3000', ' ').getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		String msgid = msg.getAttribute("msgid");
		String seq = msg.getAttribute("seq");
		StringBuilder content = new StringBuilder();
		if ("searchDevice".equals(msgid)) {
			content.append(text("DevMAC", mac)).append(text("DevName", state.get("DevName")))
					.append(text("DevType", "aircond")).append(text("DevIP", "127.0.0.1"))
					.append(text("DevPort", Integer.toString(PORT))).append(text("DevLock", state.get("DevLock")))
					.append(text("DevHidden", "off")).append(text("Presence", "off"));
			return reply("searchDeviceAck", seq, content.toString());
		} else if ("syncMessage".equals(msgid)) {
			return reply("syncMessage", seq, "");
		} else if ("queryStatus".equals(msgid)) {
			return reply("statusUpdateMsg", seq, "<statusUpdateMsg>" + status() + "</statusUpdateMsg>");
		} else if ("SetMessage".equals(msgid)) {
			boolean vCard = false;
			for (Node node = msg.getFirstChild().getFirstChild(); node != null; node = node.getNextSibling()) {
				state.put("DeviceName".equals(node.getNodeName()) ? "DevName" : node.getNodeName(), node.getTextContent());
				vCard |= node.getNodeName().startsWith("Dev");
			}
			if (vCard && xmpp != null && xmpp.isAuthenticated()) {
				publishVCard();
			}
			return reply("ACKSetMessage", seq, "<Return>ok</Return>");
		}
		return null;
	}
}
