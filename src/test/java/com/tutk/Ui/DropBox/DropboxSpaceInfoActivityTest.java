/*
 * Starts the Dropbox space screen with four size strings in its intent and checks that each
 * appears unchanged in its own text view.
 */
package com.tutk.Ui.DropBox;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tordetix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DropboxSpaceInfoActivityTest {

	@Test
	public void showsTheSpaceItIsGiven() {
		Intent space = new Intent().putExtra("TotalSize", "2 GB").putExtra("NormalSize", "1.2 GB").putExtra("SharedSize", "0.3 GB")
				.putExtra("FreeSize", "0.5 GB");
		Activity screen = Robolectric.buildActivity(DropboxSpaceInfoActivity.class, space).setup().get();
		// ids and shown are paired by index, in the order the extras were put: quota for
		// TotalSize, then normal, shared and free.
		int[] ids = { R.id.TVSpaceQuota, R.id.TVSpaceNormal, R.id.TVSpaceShared, R.id.TVSpaceFree };
		String[] shown = { "2 GB", "1.2 GB", "0.3 GB", "0.5 GB" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], ((TextView) screen.findViewById(ids[i])).getText().toString());
	}
}
