package com.galnero.the.difference.picture.sa.navigation;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The rectangles that StageSaxHandler reads, one list per stage.
 */
public class Stages {

	private static Stages mInstance = new Stages();

	public ArrayList<ArrayList<RectF>> stages = new ArrayList<ArrayList<RectF>>();

	public static Stages getInstance() {
		return mInstance;
	}

	private Stages() {
	}
}
