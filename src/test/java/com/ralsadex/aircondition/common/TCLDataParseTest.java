/*
 * Checks that cloneTCLInfo carries over every int field that copyTCLInfoFromAcInfo carries, plus
 * isSoundBroadcast. Reflection over TCLInfo's public fields means new int fields are covered
 * without editing the test.
 */
package com.ralsadex.aircondition.common;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.norvidor.parse.tclac.TCLInfo;

@RunWith(RobolectricTestRunner.class)
public class TCLDataParseTest {

	@Test
	public void cloneKeepsEveryFieldThatCopyKeeps() throws Exception {
		TCLInfo src = new TCLInfo();
		// Each instance int field gets a different value starting at 1000. A field read from the
		// wrong place then shows as a mismatch, which matching default zeros would hide.
		int v = 1000;
		for (Field f : TCLInfo.class.getFields()) {
			if (f.getType() == int.class && !Modifier.isStatic(f.getModifiers())) {
				f.setInt(src, v++);
			}
		}
		TCLInfo copied = new TCLInfo();
		TCLDataParse.copyTCLInfoFromAcInfo(copied, src);
		TCLInfo cloned = TCLDataParse.cloneTCLInfo(src);
		for (Field f : TCLInfo.class.getFields()) {
			// Only fields that the copy reproduced are compared, so fields the copy leaves out
			// cannot fail the clone check.
			if (f.getType() == int.class && f.getInt(copied) == f.getInt(src)) {
				assertEquals(f.getName(), f.getInt(src), f.getInt(cloned));
			}
		}
		assertEquals(src.isSoundBroadcast, cloned.isSoundBroadcast);
	}
}
