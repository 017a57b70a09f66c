/*
 * Stores article pages in an SQLite database and serves them through the ContentProvider
 * interface, with "pages" as the only table. Queries default to page order and register for change
 * notification. Insert, update and delete each notify the same URI, so cursors watching it reload.
 */
package com.weltadex.news.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's article store. Table "pages": the pages of each article, read in page order.
 */
public class NewsContentProvider extends ContentProvider {
	
	private static final String PAGES = "pages";
	
	private SQLiteOpenHelper helper;
	
	public static Uri getUri(Context context, String path) {
		return Uri.parse("content://" + context.getPackageName() + ".provider/" + path);
	}
	
	@Override
	public boolean onCreate() {
		// The database is at version 1, so onCreate builds the schema only when the file is first
		// made.
		helper = new SQLiteOpenHelper(getContext(), "news.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// _id is the key column that Android cursor adapters expect, and p_number orders
				// the pages within one p_article_id.
				db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, p_article_id TEXT, p_content TEXT, p_number INTEGER)");
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}
	
	/**
	 * Only the last path segment counts, so both .../pages and .../x/pages map to the table. Any
	 * other URI throws IllegalArgumentException, from getType as well.
	 */
	private static String table(Uri uri) {
		if (!PAGES.equals(uri.getLastPathSegment())) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return PAGES;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// With no sortOrder the rows come back by p_number ascending, so page 1 precedes page 2.
		Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
				sortOrder != null ? sortOrder : "p_number");
		// This lets the cursor hear the notifyChange calls that insert, delete and update send on
		// the same URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.weltadex." + table(uri);
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the URI. SQLiteDatabase.insert returns -1 on failure,
		// which would give .../pages/-1.
		return ContentUris.withAppendedId(uri, id);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
