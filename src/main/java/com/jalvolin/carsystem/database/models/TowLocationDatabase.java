/*
 * Declares the table name, content URI and column names for a tow location tied to a request, with
 * coordinates, a service name and a contact phone.
 */
package com.jalvolin.carsystem.database.models;

import android.net.Uri;

public class TowLocationDatabase {

	public static final String TABLE_NAME = "towlocation";

	public static final Uri URI = Uri.parse("content://com.jalvolin.carsystem.database/towlocation");

	public static final String ID = "id";
	/**
	 * This uses the same column string "rqserverid" as LogOperationDatabase.REQUEST_SERVER_ID.
	 */
	public static final String REQUEST_SERVER_ID = "rqserverid";
	public static final String LATITUDE = "lat";
	public static final String LONGITUDE = "lng";
	public static final String SERVICE_NAME = "service_name";
	public static final String CONTACT_PHONE = "contact_phone";

	public static String getTableName() {
		return TowLocationDatabase.TABLE_NAME;
	}

}
