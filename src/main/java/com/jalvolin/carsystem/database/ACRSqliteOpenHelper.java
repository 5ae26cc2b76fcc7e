package com.jalvolin.carsystem.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvolin.carsystem.database.models.CarDatabase;
import com.jalvolin.carsystem.database.models.LogOperationDatabase;
import com.jalvolin.carsystem.database.models.ProblemsAreaDatabase;
import com.jalvolin.carsystem.database.models.RequestsDatabase;
import com.jalvolin.carsystem.database.models.SelectedCarDatabase;
import com.jalvolin.carsystem.database.models.StatusTypesDatabase;
import com.jalvolin.carsystem.database.models.TowLocationDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main database provider SQLite.
 * 
 */
public class ACRSqliteOpenHelper extends SQLiteOpenHelper {

	/**
	 * ACRDbProvider registers all of its URI paths under this authority.
	 */
	public final static String AUTHORITY = "com.jalvolin.carsystem.database";

	private static final String DATABASE_NAME = "acrdb.db";
	/**
	 * onCreate runs only when acrdb.db does not exist yet. A higher version calls onUpgrade
	 * instead.
	 */
	private static final int DATABASE_VERSION = 1;
	private static SQLiteDatabase db = null;

	ACRSqliteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static void init(Context ctx) {

		if (db == null) {
			ACRSqliteOpenHelper helper = new ACRSqliteOpenHelper(ctx);
			db = helper.getWritableDatabase();
			db.execSQL("PRAGMA foreign_keys = ON");
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Either all seven tables are created or none are. If any statement throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back.
		db.beginTransaction();
		try {
			// false gives a plain CREATE TABLE, which is enough because onCreate only runs on a
			// fresh file.
			db.execSQL(createCarsStructure(false));
			db.execSQL(createStatusTypesStructure(false));
			db.execSQL(createProblemAreasStructure(false));
			db.execSQL(createRequestsStructure(false));
			db.execSQL(createLogOperationStructure(false));
			db.execSQL(createTowLocationStructure(false));
			db.execSQL(createSelectedCarsStructure(false));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * - get structure of the cars table.
	 * 
	 * @param shouldCreateIfNotExist
	 *            if equals true generate additional check in query for table
	 *            existing.
	 * @return table structure.
	 */
	
	
	private static String createCarsStructure(boolean shouldCreateIfNotExist) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(
				shouldCreateIfNotExist ? "IF NOT EXISTS " : "");
		// type_id is -1 when an insert omits it.
		sql.append(CarDatabase.getTableName()).append(
				"( id INTEGER PRIMARY KEY AUTOINCREMENT, serverid INTEGER, url TEXT, number TEXT, description TEXT, type_id LONG DEFAULT -1, type_name TEXT);");
		return sql.toString();
		
	}

	/**
	 * - get structure of Status Types Map.
	 * 
	 * @param shouldCreateIfNotExist
	 *            if equals true generate additional check in query for table
	 *            existing.
	 * @return table structure.
	 */
	
	
	private static String createStatusTypesStructure(
			boolean shouldCreateIfNotExist) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(
				shouldCreateIfNotExist ? "IF NOT EXISTS " : "");
		sql.append(StatusTypesDatabase.getTableName())
				.append("( id INTEGER PRIMARY KEY AUTOINCREMENT, serverid INTEGER, tag TEXT, name TEXT );");
		return sql.toString();

	}

	/**
	 * - get structure of Problem Areas Map.
	 * 
	 * @param shouldCreateIfNotExist
	 *            if equals true generate additional check in query for table
	 *            existing.
	 * @return table structure.
	 */
	
	
	private static String createProblemAreasStructure(
			boolean shouldCreateIfNotExist) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(
				shouldCreateIfNotExist ? "IF NOT EXISTS " : "");
		sql.append(ProblemsAreaDatabase.getTableName()).append(
				"( id INTEGER PRIMARY KEY AUTOINCREMENT, serverid INTEGER, name TEXT, level INTEGER, parentId INTEGER );");
		return sql.toString();

	}

	/**
	 * - get structure of Requests Map.
	 * 
	 * @param shouldCreateIfNotExist
	 *            if equals true generate additional check in query for table
	 *            existing.
	 * @return table structure.
	 */
	
	private static String createRequestsStructure(
			boolean shouldCreateIfNotExist) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(
				shouldCreateIfNotExist ? "IF NOT EXISTS " : "");
		// lng and lat are declared LONG, which SQLite gives NUMERIC affinity. Fractional
		// coordinates are therefore stored as REAL, not truncated to integers.
		sql.append(RequestsDatabase.getTableName())
				.append("( id INTEGER PRIMARY KEY AUTOINCREMENT, serverid INTEGER, issue_type_name TEXT, issue_number TEXT, car_number TEXT, car_maker TEXT, first_name TEXT, last_name TEXT, phone TEXT, description TEXT, vin TEXT")
				.append(", lng LONG, lat LONG, updated_at TEXT, car_model TEXT, car_color TEXT, address TEXT, car_id INTEGER, taxi_destination TEXT, issue_type_tag TEXT, payment_type TEXT );");
		return sql.toString();

	}

	/**
	 * - get structure of Log Operation Map.
	 * 
	 * @param shouldCreateIfNotExist
	 *            if equals true generate additional check in query for table
	 *            existing.
	 * @return table structure.
	 */
	
	private static String createLogOperationStructure(
			boolean shouldCreateIfNotExist) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(
				shouldCreateIfNotExist ? "IF NOT EXISTS " : "");
		sql.append(LogOperationDatabase.getTableName())
				.append("( id INTEGER PRIMARY KEY AUTOINCREMENT, rqserverid INTEGER, actionname TEXT, opname TEXT, extra TEXT );");
		return sql.toString();

	}

	/**
	 * - get structure of Tow Location Map.
	 * 
	 * @param shouldCreateIfNotExist
	 *            if equals true generate additional check in query for table
	 *            existing.
	 * @return table structure.
	 */
	
	private static String createTowLocationStructure(
			boolean shouldCreateIfNotExist) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(
				shouldCreateIfNotExist ? "IF NOT EXISTS " : "");
		// lng and lat have NUMERIC affinity here too, the same as in the requests table.
		sql.append(TowLocationDatabase.getTableName())
				.append("( id INTEGER PRIMARY KEY AUTOINCREMENT, rqserverid INTEGER, service_name TEXT, contact_phone TEXT, lng LONG, lat LONG );");
		return sql.toString();
	}


	/**
	 * - get structure of Selected Car Map.
	 * 
	 * @param shouldCreateIfNotExist
	 *            if equals true generate additional check in query for table
	 *            existing.
	 * @return table structure.
	 */
	
	private static String createSelectedCarsStructure(
			boolean shouldCreateIfNotExist) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(
				shouldCreateIfNotExist ? "IF NOT EXISTS " : "");
		sql.append(SelectedCarDatabase.getTableName())
				.append("( id INTEGER PRIMARY KEY AUTOINCREMENT, servercarid INTEGER, is_selected INTEGER );");
		return sql.toString();

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * - get last table insertion id.
	 * 
	 * @param writableDatabase
	 *            SQLite database.
	 * @param tableName
	 *            name of table.
	 * @return last sequence value of the table.
	 */
	
	
	public static long getLastInsertID(SQLiteDatabase writableDatabase,
			String tableName) {

		long index = 0L;

		// A table gets its sqlite_sequence row only after its first insert, so this returns 0
		// until then. The value is the highest id ever issued, even if that row was later deleted.
		Cursor cr = writableDatabase.query("sqlite_sequence",
				new String[] { "seq" }, "name = ?",
				new String[] { tableName }, null, null, null, null);
		if (cr.moveToFirst()) {
			index = cr.getLong(cr.getColumnIndex("seq"));
		}

		cr.close();
		return index;
	}
	
	/**
	 * - check table for column name existing.
	 * 
	 * @param writableDatabase SQLite database
	 * @param tableName name of table
	 * @param columnName name of column
	 * @return true if the column exists, false otherwise.
	 */
	
	
	public static boolean existColumn(SQLiteDatabase writableDatabase, String tableName, String columnName) {

		List<String> arrColumns = new ArrayList<String>();
		Cursor c = null;
		
		try {

			// Column names come from the compiled query, so an empty table still reports them. Any
			// exception leaves the list empty, and the method then returns false.
			c = writableDatabase.rawQuery("select * from " + tableName + " limit 1", null);
			
		    if (c != null) {
		    	String[] columns = c.getColumnNames();
		    	arrColumns = new ArrayList<String>(Arrays.asList(columns));
		    }
		    
		} catch (Exception e) {
		   
			e.printStackTrace();
		} finally {
		    if (c != null) {
		    	c.close();
		    }
		}

		for (String column : arrColumns) {
			// Column names are compared case-insensitively, so "VIN" matches "vin".
			if(column.toLowerCase().equals(columnName.toLowerCase())) {
				return true;
			}
		}

		return false;
	}
}
