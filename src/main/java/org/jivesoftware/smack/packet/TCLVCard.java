/*
 * Asks an XMPP server for a JID's vCard and keeps only the text of its DEVICETYPE element. Loading
 * the class registers a parser for vCard elements in the vcard-temp namespace, and that parser
 * builds a TCLVCard from any such reply. load sends this object as a GET, waits for the reply
 * carrying the same packet ID, and copies the parsed device type into itself.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * 设备的VCard(vcard-temp)，其DEVICETYPE元素为设备型号，如aircond
 */
public class TCLVCard extends IQ {

	private static final String ELEMENT = "vCard";

	private static final String NAMESPACE = "vcard-temp";

	private static final String DEVICETYPE = "DEVICETYPE";

	static {
		ProviderManager.getInstance().addIQProvider(ELEMENT, NAMESPACE, new IQProvider() {
			@Override
			public IQ parseIQ(XmlPullParser parser) throws Exception {
				TCLVCard vCard = new TCLVCard();
				int eventType = parser.next();
				// Reads until the closing vCard tag, so every other child element is passed over.
				while (!(eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName()))) {
					if (eventType == XmlPullParser.START_TAG && DEVICETYPE.equals(parser.getName())) {
						vCard.devicetype = parser.nextText();
					}
					eventType = parser.next();
				}
				return vCard;
			}
		});
	}

	private String devicetype;

	/**
	 * 向服务器查询jid的VCard，等待回复
	 */
	public void load(Connection connection, String jid) throws XMPPException {
		setTo(jid);
		setType(Type.GET);
		// The collector is made before sending, so a reply that arrives at once is not missed.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(getPacketID()));
		connection.sendPacket(this);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// The collector is cancelled before the checks, so it is dropped on every path, including
		// the two that throw.
		collector.cancel();
		if (result == null) {
			throw new XMPPException("No VCard reply from " + jid);
		}
		if (result.getError() != null) {
			throw new XMPPException(result.getError());
		}
		// A reply built by another parser leaves devicetype as it was.
		if (result instanceof TCLVCard) {
			devicetype = ((TCLVCard) result).devicetype;
		}
	}

	public String getDevicetype() {
		return devicetype;
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}
}
