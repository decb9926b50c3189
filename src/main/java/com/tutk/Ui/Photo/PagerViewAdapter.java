/*
 * Supplies ViewPager pages, one for each entry in MediaGroupActivity.mediaList, reading the list
 * afresh on every call. Each page inflates a zoom layout and decodes its image downsampled by a
 * power of two toward screen size. It then passes the activity's handler to the zoom view. Because
 * every page reports POSITION_NONE, notifyDataSetChanged rebuilds all pages, and this is how
 * deletions become visible.
 */
package com.tutk.Ui.Photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordetix.R;
import com.tutk.Ui.Media.MediaGroupActivity;
import com.tutk.Ui.Media.MediaMainActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.Comparator;

public class PagerViewAdapter extends PagerAdapter {
	private Context context;
	String directory;
	private Handler handler;

	public PagerViewAdapter(Context context, Handler handler, String dir) {
		this.context = context;
		this.handler = handler;
		this.directory = dir;
	}

	@Override
	public int getCount() {
		Utils.log("PagerViewAdapter count:" + MediaGroupActivity.mediaList.size());
		return MediaGroupActivity.mediaList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the inflated view itself, so identity comparison is enough.
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	/**
	 * Without this, pages that survive a removal would keep the bitmap from their old index.
	 */
	@Override
	public int getItemPosition(Object object) {
		// 会引起整体刷新
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;

		// An index outside the list produces no view and adds nothing to the container.
		if (position < 0 || position >= MediaGroupActivity.mediaList.size()) {
			return view;
		}
		Bitmap bitmap;

		String imagePath = MediaGroupActivity.mediaList.get(position).path;
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// The first decode reads only the dimensions into outWidth and outHeight and allocates no
		// pixels.
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, ops);
		DisplayMetrics dm = Utils.getDidplayMatric(context);
		int scale = 1;
		int width = ops.outWidth;
		int height = ops.outHeight;
		// Doubles the scale while half the current size still exceeds the screen on either axis.
		// For a 4000x3000 image on a 1080x1920 screen, 2000 > 1080 gives scale 2 and 2000x1500;
		// then 1000 and 750 both fit, so decoding stops at 2000x1500.
		while (true) {
			if (width / 2 > dm.widthPixels || height / 2 > dm.heightPixels) {
				scale *= 2;
				width /= 2;
				height /= 2;
				continue;
			}
			break;
		}

		ops.inSampleSize = scale;
		ops.inJustDecodeBounds = false;
		ops.inPurgeable = true;
		ops.inInputShareable = true;
		ops.inDither = false;
		// RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha channel.
		ops.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap= BitmapFactory.decodeFile(imagePath, ops);

		// The layout is inflated without a parent and added by hand, and the same view is returned
		// as this page's key.
		view = LayoutInflater.from(context).inflate(
				R.layout.zoom_image_layout, null);
		ZoomImageView zoomImageView = (ZoomImageView) view
				.findViewById(R.id.zoom_image_view);
		zoomImageView.setImageBitmap(bitmap);
		zoomImageView.setHandler(handler);
		container.addView(view);

		return view;
	}
	/**
	 * Sorts newest first: a larger lastModified gives a negative result, so that entry comes
	 * earlier.
	 */
	public class FileComparator implements Comparator<MediaMainActivity.FileInfo> {
		@Override
		public int compare(MediaMainActivity.FileInfo lhs, MediaMainActivity.FileInfo rhs) {
			if(lhs.lastModified < rhs.lastModified)
				return 1;
			else if (lhs.lastModified > rhs.lastModified)
				return -1;
			else
				return 0;
				
		}
		
	}
}
