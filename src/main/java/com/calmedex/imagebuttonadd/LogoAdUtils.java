/*
 * Loads advertisement logo images through the shared Universal Image Loader instance and hands
 * each finished bitmap, with its click link and show flag, to one registered listener.
 * initiateLoader must run first, because it builds the display options and initialises the loader.
 * checkLink then starts a RequestTask, which calls loadImage back through getInstance().
 */
package com.calmedex.imagebuttonadd;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class LogoAdUtils {

	/**
	 * Created eagerly, so every getInstance call returns this one object and the listener it
	 * holds.
	 */
	private static LogoAdUtils mInstance = new LogoAdUtils();
	ImageLoader adImageLoader;
	DisplayImageOptions options;
	/**
	 * Shared by all loads: each checkLink call replaces it, so a load started earlier reports to
	 * the latest listener, and while it is null finished images are dropped.
	 */
	LogoLoadingListener mLogoListener;

	public interface LogoLoadingListener {
		public void onLoadingComplete(String link, Bitmap image, int show);

	};

	public static LogoAdUtils getInstance() {
		return mInstance;
	}

	private LogoAdUtils() {
		adImageLoader = ImageLoader.getInstance();
		mLogoListener = null;
	}

	/**
	 * Removes the disc-cache file the loader keeps for this image URI, so the next load of that
	 * URI downloads it again.
	 */
	public void clearDiscCache(String fileName) {
		adImageLoader.getDiscCache().get(fileName).delete();
	}

	public void initiateLoader(Context context) {
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, at the cost of alpha.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderInit.initImageLoader(context);
	}

	public void checkLink(Context context, String url, LogoLoadingListener loadListener, int id) {
		RequestTask mRequestTask = new RequestTask(context, url, id);
		mLogoListener = loadListener;
		mRequestTask.execute();
	}

	public void loadImage(final String imgLink, final String clickLink, final int show) {
		adImageLoader.loadImage(imgLink, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (mLogoListener != null)
					mLogoListener.onLoadingComplete(clickLink, loadedImage, show);
			}
		});
	}
}
