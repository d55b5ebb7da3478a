/*
 * Keeps a local SQLite record of installed package ids, each with a daily use count, a target
 * count and a reported flag, plus a log of tracked run times. One process-wide instance is created
 * by initializeDb and fetched with getInstance. Every query method opens the shared db field
 * through the helper and closes it in a finally block, so no connection is held between calls.
 * updateAppCount raises a package's count at most once per calendar day, isAppReadyForCredit
 * compares that count with the target kept in end_date, and reportAppInDb marks the row reported
 * so isAppExistsAndNotReported stops matching it.
 */
package com.belrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrolix.models.Model_Installed_Apps;
import com.belrolix.rechargeapp.Global;
import com.belrolix.utility.Logs;
import com.belrolix.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class DbAdapter {

	/**
	 * Set once by initializeDb; until then getInstance throws.
	 */
	private static DbAdapter instance;
	/**
	 * Kept only to build the helper.
	 */
	Context context;

	private static final String COL_ID = "_id";
	private static final String COL_PACKAGE_ID = "package_id";
	private static final String COL_START_DATE = "start_date";
	private static final String COL_END_DATE = "end_date";
	private static final String COL_LAST_UPDATE = "last_update";
	private static final String COL_UPDATE_COUNT = "update_count";
	private static final String COL_IS_REPORTED = "is_reported";
	private static final String COL_LAST_RUNNING_DATE = "last_running_date";
	private static final String COL_LAST_RUNNING_TIME = "last_running_time";

	private static final String TABLE_INSTALLED_APPS = "installed_apps";
	/**
	 * All columns are TEXT, counts and flags included, so callers parse them. update_count and
	 * is_reported are NOT NULL and must be supplied on every insert, while the date columns may be
	 * null.
	 */
	private static final String INSTALLED_APPS_CREATE = "create table if not exists "
			+ TABLE_INSTALLED_APPS
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ COL_PACKAGE_ID
			+ " TEXT NOT NULL,"
			+ COL_START_DATE
			+ " TEXT ,"
			+ COL_END_DATE
			+ " TEXT ,"
			+ COL_LAST_UPDATE
			+ " TEXT ,"
			+ COL_UPDATE_COUNT
			+ " TEXT NOT NULL,"
			+ COL_IS_REPORTED + " TEXT NOT NULL)";

	private static final String TABLE_INSTALLED_APPS_TRACK = "installed_apps_track";
	/**
	 * One row per tracked run; nothing here reads the rows back.
	 */
	private static final String INSTALLED_APPS_TRACK_CREATE = "create table if not exists "
			+ TABLE_INSTALLED_APPS_TRACK
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ COL_PACKAGE_ID
			+ " TEXT NOT NULL,"
			+ COL_LAST_RUNNING_DATE + " TEXT NOT NULL)";

	private static final String DB_NAME = "belrolix.db";
	/**
	 * onUpgrade is empty, so raising this version would leave existing tables unchanged.
	 */
	private final int DB_VERSION = 1;

	private SQLiteDatabase db;
	private DbHelper dbHelper;

	/**
	 * Repeated calls keep the first instance and ignore the later context.
	 */
	public static synchronized void initializeDb(Context context) {
		if (instance == null) {
			instance = new DbAdapter(context);
		}
	}

	public static synchronized DbAdapter getInstance() {

		if (instance == null) {
			throw new IllegalStateException(
					DbAdapter.class.getSimpleName()
							+ " is not initialized, call initialize(..) method first.");
		}
		return instance;
	}

	private DbAdapter(Context context) {
		this.context = context;
		dbHelper = new DbHelper(this.context, DB_NAME, null, DB_VERSION);
	}

	class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context c, String name, SQLiteDatabase.CursorFactory factory, int v) {
			super(c, name, factory, v);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// onCreate runs only when the database file does not exist yet; "if not exists" also
			// makes both statements harmless to rerun.
			db.execSQL(INSTALLED_APPS_CREATE);
			db.execSQL(INSTALLED_APPS_TRACK_CREATE);

			Global.showToastOpt("table created");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// do nothing
		}

	}

	public void open() throws SQLException {
		// The first call creates the file and triggers DbHelper.onCreate.
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		try {
			if (db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 without writing when the package is already present (matched ignoring case), or
	 * when an exception is caught, and -1 if SQLite rejects the row.
	 */
	public long insertInstalledApp(Model_Installed_Apps app) {
		long id = 0;

		if (isAppExists(app.package_id)) {
			return id;
		}

		ContentValues values = new ContentValues();
		values.put(COL_PACKAGE_ID, app.package_id);
		values.put(COL_START_DATE, app.start_date);
		values.put(COL_END_DATE, app.end_date);
		values.put(COL_IS_REPORTED, app.isReported);
		// last_update starts equal to start_date. If that matches today's Utils.getCurrentDate()
		// string, isAppUpdatedToday is true on the install day and that day is not counted.
		values.put(COL_LAST_UPDATE, app.start_date);
		values.put(COL_UPDATE_COUNT, app.update_count);

		try {
			open();
			id = db.insert(TABLE_INSTALLED_APPS, "", values);
			Logs.d(TABLE_INSTALLED_APPS + " id->" + id + " pkg "
					+ app.package_id + " inserted.");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return id;
	}

	/**
	 * Writes only the reported flag, the count and last_update; start and end dates are untouched.
	 * The returned value is the number of rows changed, 0 if no package_id matches exactly.
	 */
	public long updateInstalledApp(Model_Installed_Apps app) {
		long id = 0;

		ContentValues values = new ContentValues();
		values.put(COL_IS_REPORTED, app.isReported);
		// Stamping today here makes isAppUpdatedToday true afterwards, which is what limits
		// updateAppCount to one increment per day.
		values.put(COL_LAST_UPDATE, Utils.getCurrentDate());
		values.put(COL_UPDATE_COUNT, app.update_count);

		try {
			open();
			id = db.update(TABLE_INSTALLED_APPS, values, "package_id=?",
					new String[] { app.package_id });
			Logs.d(TABLE_INSTALLED_APPS + " id->" + id + " pkg "
					+ app.package_id + " updated on " + Utils.getCurrentDate());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return id;
	}

	/**
	 * Fills only id, package, start and end dates; update_count and isReported stay at the model's
	 * defaults. An empty table gives an empty list.
	 */
	public List<Model_Installed_Apps> getAllInstalledApps() {

		List<Model_Installed_Apps> list_apps = new ArrayList<Model_Installed_Apps>();

		try {
			open();
			Cursor c = db.query(TABLE_INSTALLED_APPS, null, null, null, null,
					null, null);
			if (c == null) {
				close();
				return null;
			} else {
				while (c.moveToNext()) {
					Model_Installed_Apps app = new Model_Installed_Apps();

					app.id = c.getString(c.getColumnIndex(COL_ID));
					app.package_id = c.getString(c
							.getColumnIndex(COL_PACKAGE_ID));
					app.start_date = c.getString(c
							.getColumnIndex(COL_START_DATE));
					app.end_date = c.getString(c.getColumnIndex(COL_END_DATE));

					list_apps.add(app);

				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return list_apps;
	}

	/**
	 * True only for a row whose package matches ignoring case and whose is_reported text is
	 * "false" in any case.
	 */
	public boolean isAppExistsAndNotReported(String packageName) {
		boolean isExist = false;
		try {
			open();
			Cursor c = db.query(TABLE_INSTALLED_APPS, null, null, null, null,
					null, null);
			if (c == null) {
				Logs.d(TABLE_INSTALLED_APPS + " isAppExistsAndNotReported no data");
				close();
				return isExist;
			} else {
				while (c.moveToNext()) {
					String package_id = c.getString(c
							.getColumnIndex(COL_PACKAGE_ID));
					String isReported = c.getString(c
							.getColumnIndex(COL_IS_REPORTED));

					Logs.d("package name=id:" + packageName + "=" + package_id
							+ " isReported:" + isReported);

					if (packageName.equalsIgnoreCase(package_id)
							&& isReported.equalsIgnoreCase("false")) {
						isExist = true;
						break;
					}
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		Logs.d(TABLE_INSTALLED_APPS + " pkg " + packageName + " exists ->" + isExist);
		return isExist;
	}

	/**
	 * Scans every row instead of filtering in SQL, comparing ignoring case, so "Com.App" matches
	 * "com.app".
	 */
	public boolean isAppExists(String packageName) {
		boolean isExist = false;

		try {
			open();
			Cursor c = db.query(TABLE_INSTALLED_APPS, null, null, null, null,
					null, null);
			if (c == null) {
				close();
				return isExist;
			} else {
				while (c.moveToNext()) {
					String package_id = c.getString(c
							.getColumnIndex(COL_PACKAGE_ID));

					if (packageName.equalsIgnoreCase(package_id)) {
						isExist = true;
						break;
					}
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		Logs.d("app is already Exists-> " + isExist);
		return isExist;
	}

	/**
	 * Example: a row with update_count "3" and last_update yesterday becomes "4" with last_update
	 * today. A second call on the same day changes nothing. A non-numeric count throws
	 * NumberFormatException to the caller, because the parse sits outside any try.
	 */
	public void updateAppCount(String packageName) {

		if (!isAppUpdatedToday(packageName)) {

			Model_Installed_Apps app = getAppByPackageName(packageName);
			if (app != null) {

				int count = Integer.parseInt(app.update_count);
				count++;
				app.update_count = String.valueOf(count);

				updateInstalledApp(app);
				Logs.d("updateAppCount-> " + packageName + " updated in main table");
			}
		}
	}

	/**
	 * Matches package_id exactly in SQL and uses the first row found. Returns null when none
	 * exists. last_update is copied into last_running_date.
	 */
	public Model_Installed_Apps getAppByPackageName(String package_name) {
		Model_Installed_Apps app = new Model_Installed_Apps();

		try {
			open();
			Cursor c = db.query(TABLE_INSTALLED_APPS, null, COL_PACKAGE_ID
					+ "=?", new String[] { package_name }, null, null, null);

			if (c == null || !c.moveToFirst()) {
				Logs.d("app not found in db for update count");
				close();
				return null;

			} else {
				app.id = c.getString(c.getColumnIndex(COL_ID));
				app.package_id = c.getString(c.getColumnIndex(COL_PACKAGE_ID));
				app.start_date = c.getString(c.getColumnIndex(COL_START_DATE));
				app.end_date = c.getString(c.getColumnIndex(COL_END_DATE));
				app.update_count = c.getString(c
						.getColumnIndex(COL_UPDATE_COUNT));
				app.isReported = c.getString(c.getColumnIndex(COL_IS_REPORTED));
				app.last_running_date = c.getString(c
						.getColumnIndex(COL_LAST_UPDATE));
				c.close();
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			close();
		}

		return app;
	}

	/**
	 * end_date is parsed as the target count. Example: end_date "5" with update_count "5" gives
	 * true, and with "4" gives false. Both values must be integer strings.
	 */
	public boolean isAppReadyForCredit(String package_name) {
		boolean isReady = false;
		Model_Installed_Apps app = getAppByPackageName(package_name);

		if (app == null) {
			Logs.d(package_name + " not exist for credit");
		} else {
			int max_count = Integer.parseInt(app.end_date);
			int current_count = Integer.parseInt(app.update_count);

			Logs.d(package_name + " current_count,max_count->" + current_count
					+ ", " + max_count);

			if (current_count >= max_count) {
				Logs.d("yes! app is ready for credit");
				isReady = true;
			}
		}
		return isReady;
	}

	/**
	 * Reads the row and writes it back through updateInstalledApp, which also stamps last_update
	 * with today.
	 */
	public void reportAppInDb(String package_name) {
		Model_Installed_Apps app = getAppByPackageName(package_name);
		app.isReported = "true";
		updateInstalledApp(app);
		Logs.d("app is update as reported as" + app.isReported + " in db");
	}

	/**
	 * The daily check reads last_update in the main table, not the track table. If updateAppCount
	 * already ran for this package today, no tracking row is added, so call order matters. Returns
	 * the new row id, or 0 when skipped.
	 */
	public long updateAppForTracking(String packageName) {
		long id = 0;

		if (isAppUpdatedToday(packageName)) {
			return id;
		}

		ContentValues values = new ContentValues();
		values.put(COL_PACKAGE_ID, packageName);
		values.put(COL_LAST_RUNNING_DATE, Utils.getCurrentDateTime());

		try {
			open();
			id = db.insert(TABLE_INSTALLED_APPS_TRACK, null, values);
			Logs.d("app " + packageName + " is tracked and updated id -> "
					+ id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return id;
	}

	/**
	 * Compares the stored last_update string with today's date string, ignoring case. A null
	 * last_update throws inside the try and is reported as not updated.
	 */
	public boolean isAppUpdatedToday(String packageName) {
		boolean isUpdatedToday = false;
		String last_updated_date;
		String currentDate = Utils.getCurrentDate();

		try {
			open();
			Cursor c = db.query(TABLE_INSTALLED_APPS, null, COL_PACKAGE_ID
					+ "=?", new String[] { packageName }, null, null, null);
			if (c == null) {
				close();
				return isUpdatedToday;
			} else {
				while (c.moveToNext()) {
					last_updated_date = c.getString(c
							.getColumnIndex(COL_LAST_UPDATE));

					if (last_updated_date.equalsIgnoreCase(currentDate)) {
						isUpdatedToday = true;
						break;
					}
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		Logs.d("isAppUpdatedToday_> " + isUpdatedToday);
		return isUpdatedToday;
	}
}
