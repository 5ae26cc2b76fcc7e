/*
 * Declares the table name, content URI and column names for cars marked as selected, keyed by the
 * car's server id.
 */
package com.jalvolin.carsystem.database.models;

import android.net.Uri;

public class SelectedCarDatabase {

	public static final String TABLE_NAME = "selectedcars";

	public static final Uri URI = Uri.parse("content://com.jalvolin.carsystem.database/selectedcars");

	public static final String ID = "id";
	public static final String SERVER_CAR_ID = "servercarid";
	/**
	 * SelectedCarItem.isSelected treats a selected value as true only when it equals 1.
	 */
	public static final String IS_SELECTED = "is_selected";

	public static String getTableName() {
		return SelectedCarDatabase.TABLE_NAME;
	}

}
