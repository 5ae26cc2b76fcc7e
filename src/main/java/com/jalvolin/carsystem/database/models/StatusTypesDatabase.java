/*
 * Declares the table name, content URI and column names for status types, each with a server id, a
 * display name and a tag.
 */
package com.jalvolin.carsystem.database.models;

import android.net.Uri;

public class StatusTypesDatabase {

	public static final String TABLE_NAME = "statustypes";

	public static final Uri URI = Uri.parse("content://com.jalvolin.carsystem.database/statustypes");

	public static final String ID = "id";
	public static final String SERVER_ID = "serverid";
	public static final String NAME = "name";
	public static final String TAG = "tag";

	public static String getTableName() {
		return StatusTypesDatabase.TABLE_NAME;
	}

}
