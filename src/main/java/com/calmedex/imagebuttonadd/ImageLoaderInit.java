package com.calmedex.imagebuttonadd;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderInit {

	/**
	 * Sets up the shared ImageLoader with the default caches, the disc cache among them. Later
	 * calls leave the first configuration in place.
	 */
	public static void initImageLoader(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
	}
}
