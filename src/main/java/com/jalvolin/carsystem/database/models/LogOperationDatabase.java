/*
 * Declares the table name, content URI and column names for logged operations. Its fields line up
 * with those of LogOperationItem: request server id, action name, operation name and extra text.
 */
package com.jalvolin.carsystem.database.models;

import android.net.Uri;

public class LogOperationDatabase {

	public static final String TABLE_NAME = "logoperation";

	public static final Uri URI = Uri.parse("content://com.jalvolin.carsystem.database/logoperation");

	public static final String ID = "id";
	public static final String REQUEST_SERVER_ID = "rqserverid";
	public static final String ACTION_NAME = "actionname";
	public static final String OPERATION_NAME = "opname";
	public static final String EXTRA_FIELD = "extra";

	public static String getTableName() {
		return LogOperationDatabase.TABLE_NAME;
	}

}
