/*
 * Fills ImageViews with thumbnails of local photos and videos, keeping the decoded bitmaps in an
 * LRU memory cache keyed by file path. loadBitmap shows a cached bitmap at once, or else a
 * placeholder, and starts an AsyncTask that builds the thumbnail off the main thread. The task
 * caches the bitmap and then sets it on the view it was given.
 */
package com.tutk.Ui.Loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.tordetix.R;
import com.tutk.Ui.Toolkit.Utils;

public class MyPhotoVideoThumbLoader {
	public static final int TYPE_PHOTO = 0x01;
	public static final int TYPE_VIDEO = 0x02;
	private LruCache<String, Bitmap> mMemoryCache;

	public MyPhotoVideoThumbLoader() {
		// Get memory class of this device, exceeding this amount will throw an
		// OutOfMemory exception.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

		final int cacheSize = memClass / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match the unit of cacheSize.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An entry already cached under the key is kept, not replaced.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
	
	public void loadBitmap(String url, ImageView imageView, int type) {
		Bitmap bitmap = getBitmapFromMemCache(url);
	    if (bitmap != null) {
	    	imageView.setImageBitmap(bitmap);
	    } else {
	    	// Any type other than TYPE_PHOTO or TYPE_VIDEO leaves the view unchanged and starts no
	    	// task.
	    	if (type == TYPE_PHOTO) {
		    	imageView.setImageResource(R.drawable.defaut_picture);
		    	PhotoBitmapWorkerTask task = new PhotoBitmapWorkerTask(imageView);
		        task.execute(url);
	    	} else if (type == TYPE_VIDEO) {
	    		imageView.setImageResource(R.drawable.default_video);
	    		VideoBitmapWorkerTask task = new VideoBitmapWorkerTask(imageView);
		        task.execute(url);
	    	}
	    }
	}
	
	private class VideoBitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView mImageView;

		public VideoBitmapWorkerTask(ImageView imageView) {
			mImageView = imageView;
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(String... params) {

			// Thumbnail creation may return null for an unreadable video, in which case nothing is
			// cached.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(params[0],
					MediaStore.Video.Thumbnails.MICRO_KIND);
			Utils.log(params[0]);
			if (bitmap != null) {
				addBitmapToMemoryCache(params[0], bitmap);
			}
			return bitmap;
		}

		// Once complete, set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null result clears the placeholder from the view.
			mImageView.setImageBitmap(bitmap);
		}
	}
	
	private class PhotoBitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView mImageView;

		public PhotoBitmapWorkerTask(ImageView imageView) {
			mImageView = imageView;
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = decodeThumbFromPhoto(params[0]);
			if (bitmap != null) {
				addBitmapToMemoryCache(params[0], bitmap);
			}
			return bitmap;
		}

		// Once complete, set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			mImageView.setImageBitmap(bitmap);
		}
	}
	
	private Bitmap decodeThumbFromPhoto(String url) {
		BitmapFactory.Options opt = new BitmapFactory.Options();  
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, opt);
        // Scales relative to a width of 80; e.g. 1920 wide gives 24, which the decoder rounds down
        // to a power of two (16). Widths under 160 give 0 or 1, which both mean full size.
        opt.inSampleSize = opt.outWidth / 80;
        opt.inJustDecodeBounds = false;  
        Bitmap bitmap = BitmapFactory.decodeFile(url, opt);
        return bitmap;
	}
}
