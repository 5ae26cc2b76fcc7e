/*
 * Declares the table name, content URI and column names for request rows: the customer, the
 * vehicle, the location, the issue type, the payment type and the assigned car.
 */
package com.jalvolin.carsystem.database.models;

import android.net.Uri;

public class RequestsDatabase {
	public static final String TABLE_NAME = "requests";

	public static final Uri URI = Uri.parse("content://com.jalvolin.carsystem.database/requests");

	public static final String ID = "id";
	public static final String SERVER_ID = "serverid";
	public static final String ADDRESS = "address";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String PHONE = "phone";
	public static final String VIN = "vin";
	/**
	 * Coordinates are stored under the short names "lng" and "lat", not the longer constant names.
	 */
	public static final String LONGITUDE = "lng";
	public static final String LATITUDE = "lat";
	/**
	 * The constant is plural but the column string is the singular "issue_number".
	 */
	public static final String ISSUES_NUMBER = "issue_number";
	public static final String DESCRIPTION = "description";
	public static final String TAXI_DESTINATION = "taxi_destination";
	public static final String CAR_NUMBER = "car_number";
	public static final String CAR_COLOR = "car_color";
	/**
	 * The constant is spelled CAR_MARKER, but the column it names is "car_maker".
	 */
	public static final String CAR_MARKER = "car_maker";
	public static final String CAR_MODEL = "car_model";
	public static final String ISSUE_TYPE_TAG = "issue_type_tag";
	public static final String ISSUES_TYPE_NAME = "issue_type_name";
	public static final String UPDATED_AT = "updated_at";
	public static final String PAYMENT_TYPE = "payment_type";
	public static final String CAR_ID = "car_id";

	public static String getTableName() {
		return RequestsDatabase.TABLE_NAME;
	}

}
