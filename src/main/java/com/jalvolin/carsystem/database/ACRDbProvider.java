/*
 * Exposes a set of SQLite tables through a ContentProvider. Each content URI path is mapped to one
 * table name, and query, insert, delete and update run against the database from a shared static
 * open helper. Each write then notifies observers of the URI. onCreate must run first, because it
 * stores the ContentResolver and creates the helper in static fields that getRowsCount and execSQL
 * also read. A URI that matches no table path makes getTableName throw IllegalArgumentException,
 * so every operation rejects it.
 */
package com.jalvolin.carsystem.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvolin.carsystem.database.models.CarDatabase;
import com.jalvolin.carsystem.database.models.LogOperationDatabase;
import com.jalvolin.carsystem.database.models.ProblemsAreaDatabase;
import com.jalvolin.carsystem.database.models.RequestsDatabase;
import com.jalvolin.carsystem.database.models.SelectedCarDatabase;
import com.jalvolin.carsystem.database.models.StatusTypesDatabase;
import com.jalvolin.carsystem.database.models.TowLocationDatabase;

/**
 * Main database provider.
 * 
 */
public class ACRDbProvider extends ContentProvider {

	/**
	 * Match codes returned by sURIMatcher; each must be distinct, and getTableName maps each one
	 * back to its table.
	 */
	private static final int CARS_MAP = 0;
	private static final int STATUS_TYPES_MAP = 1;
	private static final int PROBLEM_AREAS_MAP = 2;
	private static final int REQUESTS_MAP = 3;
	private static final int LOG_OPERATION_MAP = 4;
	private static final int TOW_LOCATION_MAP = 5;
	private static final int SELECTED_CAR_MAP=6;
//-------------------------------------------------
	public static ContentResolver contentResolver;
	
	/**
	 * Only the exact table-name paths registered below match; anything else, including a URI with
	 * an appended row id such as insert returns, gives NO_MATCH and reaches getTableName's default
	 * branch.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(ACRSqliteOpenHelper.AUTHORITY,
				CarDatabase.TABLE_NAME, CARS_MAP);
		sURIMatcher.addURI(ACRSqliteOpenHelper.AUTHORITY,
				StatusTypesDatabase.TABLE_NAME, STATUS_TYPES_MAP);
		sURIMatcher.addURI(ACRSqliteOpenHelper.AUTHORITY,
				ProblemsAreaDatabase.TABLE_NAME, PROBLEM_AREAS_MAP);
		sURIMatcher.addURI(ACRSqliteOpenHelper.AUTHORITY,
				RequestsDatabase.TABLE_NAME, REQUESTS_MAP);
		
		sURIMatcher.addURI(ACRSqliteOpenHelper.AUTHORITY,
				LogOperationDatabase.TABLE_NAME, LOG_OPERATION_MAP);
		
		sURIMatcher.addURI(ACRSqliteOpenHelper.AUTHORITY,
				TowLocationDatabase.TABLE_NAME, TOW_LOCATION_MAP);
		
		sURIMatcher.addURI(ACRSqliteOpenHelper.AUTHORITY,
				SelectedCarDatabase.TABLE_NAME, SELECTED_CAR_MAP);
	}

//------------------------------------------------------------	
	// database
	private static ACRSqliteOpenHelper mOpenHelper;

	public ACRDbProvider() {
	}

	@Override
	public boolean onCreate() {

		Context ctx = getContext();

		// Kept static so the static helpers and every cursor share one resolver for change
		// notification.
		contentResolver = ctx.getContentResolver();
		ACRSqliteOpenHelper.init(ctx);
		this.initDatabase(ctx);
		// Reports success only once initDatabase has created the shared helper.
		return (mOpenHelper != null);
	}

	public static ACRSqliteOpenHelper getDBOpenHelper() {
		return mOpenHelper;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String tableName = getTableName(uri);
		qb.setTables(tableName);
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor on the same URI that insert, delete and update notify, so observers
		// of this URI are told to re-query after those writes.
		c.setNotificationUri(contentResolver, uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String getTableName(Uri uri) {
		String tableName;
		switch (sURIMatcher.match(uri)) {
		case CARS_MAP:
			tableName = CarDatabase.TABLE_NAME;
			break;
			
		case STATUS_TYPES_MAP:
			tableName = StatusTypesDatabase.TABLE_NAME;
			break;
	
		case PROBLEM_AREAS_MAP:
			tableName = ProblemsAreaDatabase.TABLE_NAME;
			break;
			
		case REQUESTS_MAP:
			tableName = RequestsDatabase.TABLE_NAME;
			break;
			
		case LOG_OPERATION_MAP:
			tableName = LogOperationDatabase.TABLE_NAME;
			break;
			
		case TOW_LOCATION_MAP:
			tableName = TowLocationDatabase.TABLE_NAME;
			break;
			
		case SELECTED_CAR_MAP:
			tableName = SelectedCarDatabase.TABLE_NAME;
			break;
		
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return tableName;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase dbWritable = mOpenHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in "-1"
		// rather than a row id.
		int rowId = (int) dbWritable.insert(getTableName(uri), null, values);
		// Notifies observers registered on this URI without requesting a network sync.
		contentResolver.notifyChange(uri, null, false);

		return Uri.withAppendedPath(uri, String.valueOf(rowId));
	}
	

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase dbWritable = mOpenHelper.getWritableDatabase();
		// Per SQLiteDatabase.delete, a null selection removes every row and the count of removed
		// rows is still returned.
		int count = dbWritable.delete(getTableName(uri), selection, selectionArgs);
		contentResolver.notifyChange(uri, null, false);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase dbWritable = mOpenHelper.getWritableDatabase();
		int count = dbWritable.update(getTableName(uri), values, selection, selectionArgs);
		contentResolver.notifyChange(uri, null, false);

		return count;
	}
	
	
	/**
	 * - get rows count for any selection query.
	 * 
	 * @param uri
	 * @param selection
	 * @param selectionArgs
	 * @return rows count.
	 */

	public static int getRowsCount(Uri uri, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String table =  getTableName(uri);
		long result = 0;
		StringBuilder sbQuery = new StringBuilder(64);
		sbQuery.append("SELECT COUNT(*) FROM ");

		sbQuery.append(table);
		// For table T, selection "id = ?" and args {"5"}, the statement becomes "SELECT COUNT(*)
		// FROM T WHERE id = ?" with "5" bound below.
		if (!TextUtils.isEmpty(selection)) {
			sbQuery.append(" WHERE ");
			sbQuery.append(selection);
		}

		SQLiteStatement prog = db.compileStatement(sbQuery.toString());

		try {
			if (selectionArgs != null) {
				final int size = selectionArgs.length;
				for (int index = 0; index < size; index++) {
					// SQLite bind positions start at 1, hence index + 1.
					DatabaseUtils.bindObjectToProgram(prog, index + 1,
							selectionArgs[index]);
				}
			}
			// COUNT(*) yields one row; if no row comes back, SQLiteDoneException is caught and
			// result stays 0.
			result = prog.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
		} finally {
			prog.close();
		}

		return (int) result;

	}
	
	
	/**
	 * Compiles and runs one statement that returns no rows, reporting true on success and false
	 * after printing any exception.
	 */
	public static boolean execSQL(Uri uri, String strSqlStatement) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		SQLiteStatement prog = null;
		boolean ret = false;		
				
		try {
			prog = db.compileStatement(strSqlStatement);
			prog.execute();
			ret =  true;										
		} catch (SQLiteDoneException e) {
			e.printStackTrace();
			ret = false; 
		}catch (Exception e) {
			e.printStackTrace();
			ret =false;
		}finally {
			// prog stays null if compileStatement threw, so only a compiled statement is closed.
			if (prog != null)
				prog.close();
		}		

		return ret;
	}

	private void initDatabase(Context context) {

		// mOpenHelper is static, so the first provider instance's helper is kept and reused.
		if (mOpenHelper == null) {
			mOpenHelper = new ACRSqliteOpenHelper(context);
		}
	}
}
