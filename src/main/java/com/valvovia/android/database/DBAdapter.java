/*
 * Opens the app's SQLite database through an SQLiteOpenHelper and wraps the few queries and
 * favorite edits the screens need. On a fresh install, the first open builds the database by
 * running the asset script one statement at a time. open must be called before any query, because
 * it is what sets db; close releases the helper's connection. Read queries go through first, so
 * callers can read columns straight away; on an empty result the cursor has no current row, so
 * callers check getCount first. isFavoriteExist closes its own cursor, and every other cursor
 * belongs to the caller, who must close it.
 */
package com.valvovia.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's database: regions with their evidence, techniques and favorites. It is created from
 * the schema-and-data script in assets on first use. Every cursor is returned on its first row.
 */
public class DBAdapter {

	private static final String DATABASE_NAME = "omtue.db";
	private static final int DATABASE_VERSION = 1;
	private static final String SCRIPT = "omtue.sql";

	private final Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		context = ctx;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private final Context context;

		DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
			context = ctx;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// One statement per ";" at a line's end
			try {
				InputStream in = context.getAssets().open(SCRIPT);
				// A statement ends at a semicolon followed by optional whitespace and a newline,
				// so a semicolon in the middle of a line, as inside HTML text, stays in the
				// statement. For example, "INSERT ...;\n\nCREATE ...;\n" splits into two
				// statements.
				Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\\n");
				while (statements.hasNext()) {
					String sql = statements.next().trim();
					// Trimming and skipping empty tokens drops the whitespace left between
					// statements and after the last one, so execSQL never receives an empty
					// string.
					if (sql.length() > 0)
						db.execSQL(sql);
				}
				in.close();
			} catch (IOException e) {
				// onCreate cannot throw IOException, so the failure is rethrown unchecked and
				// reaches the caller of getWritableDatabase in open.
				throw new RuntimeException("Could not read " + SCRIPT, e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Returns this so that construction and opening chain, as in new DBAdapter(ctx).open().
	 * getWritableDatabase is the call that runs onCreate when the database file does not exist
	 * yet.
	 */
	public DBAdapter open() {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * moveToFirst's result is ignored; on an empty result the cursor stays before the first row,
	 * and only getCount tells the two cases apart.
	 */
	private Cursor first(Cursor cursor) {
		cursor.moveToFirst();
		return cursor;
	}

	/** Columns: 0 id, 1 region id, 2 instructions HTML, 3 video name, 4 title. */
	public Cursor getTechniqueData(String techniqueId) {
		// The id is bound as an argument rather than pasted into the SQL. The result has one row,
		// or none for an id that is not in the table.
		return first(db.query("techniques", new String[] { "_id", "region_id", "instructions", "video", "title" },
				"_id=?", new String[] { techniqueId }, null, null, null));
	}

	/** Columns: 0 technique id, 1 region id, 2 name. */
	public Cursor getTechniqueList(String regionId) {
		// Ordered by _id, so list rows come in technique id order.
		return first(db.query("techniques", new String[] { "_id", "region_id", "title" },
				"region_id=?", new String[] { regionId }, null, null, "_id"));
	}

	/** Column 0: the technique id of each favorite, in the order they were added. */
	public Cursor getFavoritesList() {
		return first(db.query("favorites", new String[] { "technique_id" }, null, null, null, null, "_id"));
	}

	/** Columns: 0 region id, 1 region name, 2 evidence HTML. */
	public Cursor getEvidence(String regionId) {
		return first(db.query("regions", new String[] { "_id", "name", "evidence" },
				"_id=?", new String[] { regionId }, null, null, null));
	}

	/**
	 * Only the row count matters here; the cursor is closed before returning, so callers hold
	 * nothing open.
	 */
	public boolean isFavoriteExist(String techniqueId) {
		Cursor cursor = db.query("favorites", new String[] { "_id" }, "technique_id=?",
				new String[] { techniqueId }, null, null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/** Adds the technique to the favorites: the new row id, or -1 on failure. */
	public long insertValues(String techniqueId) {
		ContentValues values = new ContentValues();
		values.put("technique_id", techniqueId);
		// Inserts without checking for an existing row; isFavoriteExist is the separate check for
		// that.
		return db.insert("favorites", null, values);
	}

	/** The number of favorites removed, 0 when the technique was not one. */
	public int deleteFavoriteTechnique(String techniqueId) {
		return db.delete("favorites", "technique_id=?", new String[] { techniqueId });
	}
}
