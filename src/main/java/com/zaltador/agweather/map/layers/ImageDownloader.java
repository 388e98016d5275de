/*
 * Turns map layer images into bitmaps and drawables, either by decoding a stream handed in or by
 * fetching a URL through a file cache. getBitmap looks for a cached file first and downloads into
 * it on a miss. Every decode scales from the default density to the screen's density. The cache
 * folder is chosen once at construction, and clearCache empties it.
 */
package com.zaltador.agweather.map.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.soldafen.library.AndroidLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class ImageDownloader {

	private static final String TAG = "ImageDownloader";

	private Context mContext = null;

	private File cacheDir;

	private Bitmap layerBitmap = null;

	private DisplayMetrics displayMetrics = null;

	private MapUtils mapUtils = null;

	public ImageDownloader(Context mContext) {
		this.mContext = mContext;
		displayMetrics = mContext.getResources().getDisplayMetrics();
		mapUtils = MapUtils.getInstance();
		// When external storage is mounted, the cache lives there in a folder named after the app
		// package; otherwise the app's internal cache directory is used.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory(),
					mContext.getApplicationInfo().packageName);
		else
			cacheDir = mContext.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	// Copies the stream in 1 KB chunks and closes both; an error ends the copy and is thrown on
	private void copyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			while (true) {
				int count = is.read(buffer, 0, 1024);
				if (count == -1)
					return;
				os.write(buffer, 0, count);
			}
		} finally {
			os.close();
			is.close();
		}
	}

	public Bitmap getBitmap(String url) {
		// The cache file name is the decimal string of the URL's hashCode, so the same URL always
		// maps to the same file.
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);

		Bitmap bitmap = null;
		// Is the bitmap in our cache?

		try {
			// A missing file throws FileNotFoundException, which just means a cache miss; a file
			// that decodes to null also falls through to a download.
			bitmap = decodeBitmap(new FileInputStream(f));
			if (bitmap != null) {
				return bitmap;
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			AndroidLog.printStackTrace(TAG, e);
		}

		// Nope, have to download it
		AndroidLog.i(TAG, "url: " + url);
		try {
			InputStream is = new URL(url).openStream();
			OutputStream os = new FileOutputStream(f);
			// Copy to cache
			copyStream(is, os);

			// The bitmap is decoded from the freshly written file, because copyStream has already
			// closed the network stream.
			bitmap = decodeBitmap(new FileInputStream(f));
		} catch (ClientProtocolException e) {
			AndroidLog.printStackTrace(TAG, e);
		} catch (IOException e) {
			AndroidLog.printStackTrace(TAG, e);
			// A download that broke off leaves no partial image in the cache.
			f.delete();
		}

		return bitmap;
	}

	private Bitmap decodeBitmap(InputStream is) throws IOException {

		BitmapFactory.Options options;
		Bitmap bitmap = null;

		options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inTempStorage = new byte[16 * 1024];
		// Decoding scales from the default 160 dpi to the screen density; for example, a 256-pixel
		// tile becomes 512 pixels on a 320 dpi screen.
		options.inTargetDensity = displayMetrics.densityDpi;
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

		// The stream is closed here after decoding, and a null stream yields a null bitmap.
		if (is != null) {
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
		}

		return bitmap;
	}

	public Drawable getDrawable(String url) {
		Drawable drawable = null;
		if (layerBitmap != null)
			layerBitmap = null;

		// Any failure while loading is logged and leaves a null drawable.
		try {
			layerBitmap = getBitmap(url);
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}

		if (layerBitmap != null) {
			drawable = new BitmapDrawable(layerBitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			// Unlike the stream overload, this one applies the URL's opacity itself.
			drawable.setAlpha(mapUtils.getAlpha(url));
		}

		return drawable;
	}

	public Drawable getDrawable(InputStream input) {
		Drawable drawable = null;
		if (layerBitmap != null)
			layerBitmap = null;

		try {
			// Decode errors are printed, and a null return signals the failure.
			layerBitmap = decodeBitmap(input);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (layerBitmap != null) {
			drawable = new BitmapDrawable(layerBitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
		}

		return drawable;
	}

	public void clearCache() {

		File[] files = cacheDir.listFiles();
		// Delete all files; a missing or unreadable folder gives none
		if (files == null)
			return;
		// Only direct entries are removed, since File.delete fails on a non-empty subfolder.
		for (File file : files) {
			file.delete();
		}

	}

}
