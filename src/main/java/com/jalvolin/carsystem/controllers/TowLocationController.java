/*
 * Stores and reads tow location records, each tied to a request's server id in the rqserverid
 * column, through ACRDbProvider's content resolver. addTowLocationItem writes a row, the exists
 * and delete methods filter by that id, and getTowLocationItem rebuilds one TowLocationtItem from
 * the first matching row. Synchronized methods share the lock of the single eager instance.
 */
package com.jalvolin.carsystem.controllers;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvolin.carsystem.database.ACRDbProvider;
import com.jalvolin.carsystem.database.models.TowLocationDatabase;
import com.jalvolin.carsystem.entities.TowLocationtItem;

public class TowLocationController {

    private static TowLocationController ourInstance = new TowLocationController();

    public static TowLocationController getInstance() {
        return ourInstance;
    }

    private TowLocationController() {
    }

    /**
     * The item's getServerCarID value goes into REQUEST_SERVER_ID. No existing row is checked, so
     * a second add for the same request creates a second row, and getTowLocationItem still returns
     * only the first.
     */
    public synchronized void addTowLocationItem(TowLocationtItem towItem) {

        ContentValues cv = new ContentValues();
        cv.put(TowLocationDatabase.REQUEST_SERVER_ID, towItem.getServerCarID());
        cv.put(TowLocationDatabase.SERVICE_NAME, towItem.getServiceName());
        cv.put(TowLocationDatabase.CONTACT_PHONE, towItem.getContactPhone());
        cv.put(TowLocationDatabase.LATITUDE, towItem.getLatitude());
        cv.put(TowLocationDatabase.LONGITUDE, towItem.getLongitude());

        ACRDbProvider.contentResolver.insert(TowLocationDatabase.URI, cv);
    }

    public synchronized boolean existTowLocationByServerId(int rqServerId) {

        // Any count above zero means a tow location exists, so duplicate rows for one request
        // still give true.
        String selWhereClause = " rqserverid = " + String.valueOf(rqServerId);

        int rows = ACRDbProvider.getRowsCount(TowLocationDatabase.URI, selWhereClause, null);

        return rows > 0;
    }

    public synchronized void deleteTowLocationById(int rqServerId) {

        // For 8 the selection is " rqserverid = 8", and every tow row for that request is removed.
        String selWhereClause = " rqserverid = " + String.valueOf(rqServerId);

        ACRDbProvider.contentResolver.delete(TowLocationDatabase.URI, selWhereClause, null);
    }

    /**
     * True when the table holds any row at all, whatever its request id.
     */
    public synchronized boolean existsOpItems() {

        int rows = ACRDbProvider.getRowsCount(TowLocationDatabase.URI, null, null);

        return rows > 0;
    }

    public synchronized void deleteAllItems() {
        ACRDbProvider.contentResolver.delete(TowLocationDatabase.URI, null, null);
    }

    /**
     * Returns the tow location of the first row whose rqserverid equals the issue id, or null when
     * no row matches or the cursor is null.
     */
    public synchronized TowLocationtItem getTowLocationItem(int issueId) {
        TowLocationtItem towItem = null;
        Cursor cResults = ACRDbProvider.contentResolver.query(TowLocationDatabase.URI, null, "rqserverid=?", new String[]{String.valueOf(issueId)}, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {

                cResults.moveToFirst();

                int id = cResults.getInt(cResults.getColumnIndex(TowLocationDatabase.ID));
                int serverCarID = cResults.getInt(cResults.getColumnIndex(TowLocationDatabase.REQUEST_SERVER_ID));
                String serviceName = cResults.getString(cResults.getColumnIndex(TowLocationDatabase.SERVICE_NAME));
                String contactPhone = cResults.getString(cResults.getColumnIndex(TowLocationDatabase.CONTACT_PHONE));
                double lng = cResults.getDouble(cResults.getColumnIndex(TowLocationDatabase.LONGITUDE));
                double lat = cResults.getDouble(cResults.getColumnIndex(TowLocationDatabase.LATITUDE));

                // The values are passed as server id, service name, phone, longitude, latitude, in
                // the order they were read, and the row id is set separately afterwards.
                towItem = new TowLocationtItem(serverCarID, serviceName, contactPhone, lng, lat);
                towItem.setId(id);
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return towItem;
    }
}
