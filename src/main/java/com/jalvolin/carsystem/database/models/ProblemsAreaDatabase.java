/*
 * Declares the table name, content URI and column names for problem area rows, which carry a
 * parent id and a level.
 */
package com.jalvolin.carsystem.database.models;

import android.net.Uri;

public class ProblemsAreaDatabase {

	public static final String TABLE_NAME = "problemareas";

	public static final Uri URI = Uri.parse("content://com.jalvolin.carsystem.database/problemareas");

	public static final String ID = "id";
	public static final String SERVER_ID = "serverid";
	public static final String NAME = "name";
	/**
	 * This column name is camel-case "parentId", unlike the lower-case names around it, so lookups
	 * must use it exactly.
	 */
	public static final String PARENT_ID = "parentId";
	public static final String LEVEL = "level";

	public static String getTableName() {
		return ProblemsAreaDatabase.TABLE_NAME;
	}

}
