/*
 * Declares the table name, content URI and column names for stored car rows as public constants,
 * so other code can build queries and values from one shared set of strings.
 */
package com.jalvolin.carsystem.database.models;

import android.net.Uri;

public class CarDatabase {

	public static final String TABLE_NAME = "cars";

	public static final Uri URI = Uri.parse("content://com.jalvolin.carsystem.database/cars");

	public static final String ID = "id";
	public static final String SERVER_ID = "serverid";
	public static final String NUMBER = "number";
	public static final String DESCRIPTION = "description";
	public static final String URL = "url";
	public static final String TYPE_ID = "type_id";
	public static final String TYPE_NAME = "type_name";

	public static String getTableName() {
		return CarDatabase.TABLE_NAME;
	}

}
