/*
 * Serves two SQLite tables, stages and errors, through a content provider, choosing the table from
 * the URI path. When the database is first created, or rebuilt after a version change, the helper
 * parses each asset stage file with StageSaxHandler into the shared Stages singleton. It then
 * copies those rectangles into error rows tied to one new stage row. Every insert, delete and
 * update notifies observers of its URI, and query cursors watch that same URI.
 */
package com.galnero.the.difference.picture.sa.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.RectF;
import android.net.Uri;

import com.galnero.the.difference.picture.sa.navigation.StageSaxHandler;
import com.galnero.the.difference.picture.sa.navigation.Stages;
import com.galnero.the.difference.picture.sa.provider.InfoMetaData.ErrorTableMetaData;
import com.galnero.the.difference.picture.sa.provider.InfoMetaData.StageTableMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The stages and their errors, filled from the stage files in assets/stages when the database is
 * created. Each file, named <image_nr>.xml, holds one <stage>.
 */
public class InfoProvider extends ContentProvider {

	private static final int STAGES = 1;
	private static final int ERRORS = 2;
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Only the bare paths match, so a URI with an id appended falls to the default case in
		// table and throws.
		sUriMatcher.addURI(InfoMetaData.AUTHORITY, "stages", STAGES);
		sUriMatcher.addURI(InfoMetaData.AUTHORITY, "errors", ERRORS);
	}

	private DatabaseHelper mOpenHelper;

	static class DatabaseHelper extends SQLiteOpenHelper {

		private final Context mContext;

		DatabaseHelper(Context context) {
			super(context, InfoMetaData.DATABASE_NAME, null, InfoMetaData.DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + StageTableMetaData.TABLE_NAME + " (" + StageTableMetaData._ID + " INTEGER PRIMARY KEY, "
					+ StageTableMetaData.IMAGE_NR + " INTEGER, " + StageTableMetaData.SCORE + " INTEGER, "
					+ StageTableMetaData.VIEWED + " INTEGER)");
			db.execSQL("CREATE TABLE " + ErrorTableMetaData.TABLE_NAME + " (" + ErrorTableMetaData._ID + " INTEGER PRIMARY KEY, "
					+ ErrorTableMetaData.STAGE_ID + " INTEGER, " + ErrorTableMetaData.TOP + " REAL, " + ErrorTableMetaData.RIGHT
					+ " REAL, " + ErrorTableMetaData.BOTTOM + " REAL, " + ErrorTableMetaData.LEFT + " REAL, "
					+ ErrorTableMetaData.FOUND + " INTEGER)");
			try {
				// If listing the folder throws, no stage is loaded and both tables stay empty.
				for (String file : mContext.getAssets().list("stages")) {
					loadStage(db, file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		void loadStage(SQLiteDatabase db, String file) {
			// The singleton is shared across files, so it is cleared first; without this, each
			// stage would also get the rectangles of the files before it.
			Stages.getInstance().stages.clear();
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// StageSaxHandler reads localName, which only a namespace-aware parser fills in.
				spf.setNamespaceAware(true);
				XMLReader xr = spf.newSAXParser().getXMLReader();
				xr.setContentHandler(new StageSaxHandler());
				InputStream in = mContext.getAssets().open("stages/" + file);
				try {
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				// A file that fails to parse is skipped entirely, and no stage row is written for
				// it.
				return;
			} catch (SAXException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			ContentValues stage = new ContentValues();
			// The image number is the file name up to its first dot, e.g. "12.xml" gives "12",
			// stored in an INTEGER column; a name with no dot makes indexOf return -1, and
			// substring then throws.
			stage.put(StageTableMetaData.IMAGE_NR, file.substring(0, file.indexOf('.')));
			stage.put(StageTableMetaData.VIEWED, 0);
			long stageId = db.insert(StageTableMetaData.TABLE_NAME, null, stage);

			// Every list in Stages goes to the same stage row, so all stage elements in one file
			// share one stage id.
			for (ArrayList<RectF> rects : Stages.getInstance().stages) {
				for (RectF rect : rects) {
					ContentValues error = new ContentValues();
					error.put(ErrorTableMetaData.STAGE_ID, stageId);
					error.put(ErrorTableMetaData.TOP, rect.top);
					error.put(ErrorTableMetaData.RIGHT, rect.right);
					error.put(ErrorTableMetaData.BOTTOM, rect.bottom);
					error.put(ErrorTableMetaData.LEFT, rect.left);
					// Each error starts as not found, just as the stage starts as not viewed.
					error.put(ErrorTableMetaData.FOUND, 0);
					db.insert(ErrorTableMetaData.TABLE_NAME, null, error);
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards every score and all progress, then rebuilds both tables from the
			// assets.
			db.execSQL("DROP TABLE IF EXISTS " + StageTableMetaData.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + ErrorTableMetaData.TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * Maps a URI to its table name; getType and every data method throw through here for an
	 * unknown URI.
	 */
	private static String table(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case STAGES:
			return StageTableMetaData.TABLE_NAME;
		case ERRORS:
			return ErrorTableMetaData.TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the database lazily, so the helper's onCreate and the asset load
		// run at the first query or write, not here.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mOpenHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Lets the cursor hear the notifyChange calls that insert, delete and update make on the
		// same URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return table(uri).equals(StageTableMetaData.TABLE_NAME) ? StageTableMetaData.CONTENT_TYPE : ErrorTableMetaData.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns -1 on failure, and that value is appended as the id.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
