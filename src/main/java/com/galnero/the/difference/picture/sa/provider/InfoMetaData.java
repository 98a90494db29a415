/*
 * Constants shared by the content provider and database code: the authority, the database file,
 * and the column names for a stages table and an errors table. Rows in the errors table point to
 * their stage through stage_id. The nested classes inherit _ID and _COUNT from BaseColumns, and
 * private constructors keep all three classes from being instantiated.
 */
package com.galnero.the.difference.picture.sa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class InfoMetaData {

	public static final String AUTHORITY = "com.galnero.the.difference.picture.sa.provider.Info";

	public static final String DATABASE_NAME = "diffrences.db";
	/**
	 * Hard-coded to the application's package directory, so it must change together with the
	 * package name.
	 */
	public static final String DATABASE_PATH = "/data/data/com.galnero.the.difference.picture.sa/databases/";
	public static final int DATABASE_VERSION = 1;

	private InfoMetaData() {
	}

	public static final class StageTableMetaData implements BaseColumns {
		private StageTableMetaData() {
		}

		public static final String TABLE_NAME = "stages";
		/**
		 * Both table URIs are built from AUTHORITY, so changing AUTHORITY changes them too.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/stages");
		/**
		 * The dir type marks a set of rows and the item type a single row, following Android's
		 * cursor MIME convention.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.stages.stagedata";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.stages.stagedata";

		public static final String IMAGE_NR = "image_nr";
		public static final String SCORE = "score";
		public static final String VIEWED = "viewed";
		public static final String DEFAULT_SORT_ORDER = "_id ASC";
		/**
		 * RANDOM() is the SQLite function, so ordering by it gives a new shuffle of stages on each
		 * query.
		 */
		public static final String RANDOM_SORT_ORDER = "RANDOM()";
	}

	public static final class ErrorTableMetaData implements BaseColumns {
		private ErrorTableMetaData() {
		}

		public static final String TABLE_NAME = "errors";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/errors");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.errors.errorsdata";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.errors.errordata";
		public static final String STAGE_ID = "stage_id";
		/**
		 * The edge columns carry the same four RectF edges that StageSaxHandler reads from error
		 * attributes.
		 */
		public static final String TOP = "top";
		public static final String RIGHT = "right";
		public static final String BOTTOM = "bottom";
		public static final String LEFT = "left";

		public static final String FOUND = "found";

		public static final String DEFAULT_SORT_ORDER = "_id ASC";
	}

}
