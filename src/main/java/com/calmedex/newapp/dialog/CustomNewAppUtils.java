package com.calmedex.newapp.dialog;

/**
 * Keeps whether the game is in front.
 */
public class CustomNewAppUtils {

	static boolean parentInFront = false;

	public static void setParentInFront(boolean inFront) {
		parentInFront = inFront;
	}
}
