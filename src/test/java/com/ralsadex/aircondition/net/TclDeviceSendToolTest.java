/*
 * Checks the XML that TclDeviceSendTool writes and reads for the air conditioner. transSendXml
 * puts into a SetMessage only the fields that differ between the old and new TCLInfo.
 * getQueryStatus fills a TCLInfo from a status reply, and getMsg reads the msgid, type and seq
 * attributes. Null or malformed replies give null, except at getQueryStatus, which throws.
 */
package com.ralsadex.aircondition.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.net.data.XmppMsg;

@RunWith(RobolectricTestRunner.class)
public class TclDeviceSendToolTest {

	@Test
	public void setMessageHoldsOnlyTheChangedFields() {
		TCLInfo oldInfo = new TCLInfo();
		TCLInfo newInfo = new TCLInfo();
		// As the expected XML shows, power 1 becomes TurnOn on and mode 1 becomes heat. temp 5 is
		// written as SetTemp 26, and the 7 and 30 timer values are written zero-padded as 07:30.
		newInfo.power = 1;
		newInfo.mode = 1;
		newInfo.temp = 5;
		newInfo.normalTimerOn = 1;
		newInfo.normalTimerOnHour = 7;
		newInfo.normalTimerOnMin = 30;
		// seq is written as the literal ":::", and fields left equal to the old info are omitted.
		assertEquals("<msg msgid=\"SetMessage\" type=\"Control\" seq=\":::\"><SetMessage><TurnOn>on</TurnOn>"
				+ "<BaseMode>heat</BaseMode><SetTemp>26</SetTemp><Countdown_Timer_On>07:30</Countdown_Timer_On>"
				+ "</SetMessage></msg>", TclDeviceSendTool.transSendXml(oldInfo, newInfo));
		// Identical infos give an empty SetMessage element, not null.
		assertEquals("<msg msgid=\"SetMessage\" type=\"Control\" seq=\":::\"><SetMessage></SetMessage></msg>",
				TclDeviceSendTool.transSendXml(newInfo, newInfo));
		// The name is XML-escaped, so < becomes &lt;.
		assertTrue(TclDeviceSendTool.editDeviceName("A<B").contains("<DeviceName>A&lt;B</DeviceName>"));
	}

	@Test
	public void statusReplyFillsTheInfo() {
		String reply = "<msg msgid=\"statusUpdateMsg\" type=\"Notify\" seq=\"12\"><statusUpdateMsg>"
				+ "<TurnOn>on</TurnOn><BaseMode>dehumi</BaseMode><WindSpeed>High</WindSpeed><SetTemp>24</SetTemp>"
				+ "<Degree_Half>on</Degree_Half><WindDirection_V>on</WindDirection_V><Opt_sleepMode>sleepMode3"
				+ "</Opt_sleepMode><Infrared_Direct>avoidMan</Infrared_Direct><IndoorTemp>29</IndoorTemp>"
				+ "<Countdown_Timer_Off>22:05</Countdown_Timer_Off></statusUpdateMsg></msg>";
		TCLInfo info = new TCLInfo();
		// The info passed in is filled and returned.
		assertEquals(info, TclDeviceSendTool.getQueryStatus(info, reply));
		assertEquals(1, info.power);
		// Read as dehumi to 2, High to 5 and SetTemp 24 to temp 7. Degree_Half on gives
		// celsiusHalf 1, WindDirection_V on gives updownPan 7, sleepMode3 gives 3, avoidMan gives
		// 2, and IndoorTemp goes to high2 unchanged.
		assertEquals(2, info.mode);
		assertEquals(5, info.wind);
		assertEquals(7, info.temp);
		assertEquals(1, info.celsiusHalf);
		assertEquals(7, info.updownPan);
		assertEquals(3, info.sleepMode);
		assertEquals(2, info.humanSensetivefun);
		assertEquals(29, info.high2);
		// The reply has only an off countdown, so the on timer stays 0 while the off timer is set
		// with 22 and 5.
		assertEquals(0, info.normalTimerOn);
		assertEquals(1, info.normalTimerOff);
		assertEquals(22, info.normalTimerOffHour);
		assertEquals(5, info.normalTimerOffMin);

		XmppMsg msg = TclDeviceSendTool.getMsg(reply);
		assertEquals(XmppMsg.Msgid.STATUSUPDATEMSG, msg.msgid);
		assertEquals(XmppMsg.Type.NOTIFY, msg.type);
		// seq is parsed as an int.
		assertEquals(12, msg.seq);
	}

	@Test
	public void badOrMissingRepliesFollowTheCallersContracts() {
		// A null or truncated reply gives null instead of throwing.
		assertNull(TclDeviceSendTool.getMsg(null));
		assertNull(TclDeviceSendTool.getMsg("<msg msgid="));
		// getSetMessageResult gives the text of Return, or null for a null reply.
		assertNull(TclDeviceSendTool.getSetMessageResult(null));
		assertEquals("ok", TclDeviceSendTool.getSetMessageResult(
				"<msg msgid=\"ACKSetMessage\" type=\"Notify\" seq=\"3\"><Return>ok</Return></msg>"));
		// A null status reply throws IllegalArgumentException; any other outcome fails the test.
		try {
			TclDeviceSendTool.getQueryStatus(new TCLInfo(), null);
			throw new AssertionError("a null status reply must throw");
		} catch (IllegalArgumentException e) {
			// DeviceAdapter shows err_network on it
		}
	}
}
