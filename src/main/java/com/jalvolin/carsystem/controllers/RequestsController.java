/*
 * Stores, removes and reads request records in a local table reached through ACRDbProvider's
 * content resolver, mapping each RequestItem field to one column of RequestsDatabase. Requests are
 * identified by their server id. addRequestItem writes it, the exists and delete methods filter on
 * it, and the getters rebuild RequestItem objects from cursor rows. The class has one eagerly
 * created shared instance, so its synchronized methods all lock the same object and run one at a
 * time.
 */
package com.jalvolin.carsystem.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalvolin.carsystem.database.ACRDbProvider;
import com.jalvolin.carsystem.database.models.RequestsDatabase;
import com.jalvolin.carsystem.entities.OperationNameType;
import com.jalvolin.carsystem.entities.RequestItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RequestsController {

    /**
     * Created once when the class loads; getInstance hands this same object to every caller, and
     * the private constructor blocks any other instance.
     */
    private static RequestsController ourInstance = new RequestsController();

    public static RequestsController getInstance() {
        return ourInstance;
    }

    private RequestsController() {
    }

    /**
     * Inserts one row built from the item. The item's own id is not written, and nothing checks
     * for an existing row with the same server id, so two calls with one item give two rows;
     * callers that want one row per request can test existsRequestByServerId first.
     */
    public synchronized void addRequestItem(RequestItem item) {

        ContentValues cv = new ContentValues();
        // The value stored under SERVER_ID comes from getServerCarID, and it is the value
        // getIssueNumber and getIssueTypeTag later match on.
        cv.put(RequestsDatabase.SERVER_ID, item.getServerCarID());
        cv.put(RequestsDatabase.ISSUES_TYPE_NAME, item.getIssueTypeName());
        cv.put(RequestsDatabase.ISSUES_NUMBER, item.getIssueNumber());
        cv.put(RequestsDatabase.CAR_NUMBER, item.getCarNumber());
        cv.put(RequestsDatabase.CAR_MARKER, item.getCarMaker());
        cv.put(RequestsDatabase.FIRST_NAME, item.getFirstName());
        cv.put(RequestsDatabase.LAST_NAME, item.getLastName());
        cv.put(RequestsDatabase.PHONE, item.getPhone());
        cv.put(RequestsDatabase.DESCRIPTION, item.getDescription());
        cv.put(RequestsDatabase.VIN, item.getVin());
        cv.put(RequestsDatabase.LATITUDE, item.getLatitude());
        cv.put(RequestsDatabase.LONGITUDE, item.getLongitude());
        cv.put(RequestsDatabase.UPDATED_AT, item.getUpdatedAtTime());
        cv.put(RequestsDatabase.CAR_MODEL, item.getCarModel());
        cv.put(RequestsDatabase.CAR_COLOR, item.getCarColor());
        cv.put(RequestsDatabase.ADDRESS, item.getAddress());
        cv.put(RequestsDatabase.CAR_ID, item.getCarId());
        cv.put(RequestsDatabase.TAXI_DESTINATION, item.getTaxiDestination());
        cv.put(RequestsDatabase.ISSUE_TYPE_TAG, item.getIssue_type_tag());
        cv.put(RequestsDatabase.PAYMENT_TYPE, item.getPayment_type());

        // The Uri returned by insert is not kept, so the caller gets no handle to the new row
        // here.
        ACRDbProvider.contentResolver.insert(RequestsDatabase.URI, cv);
    }

    public synchronized void deleteRequestById(int rqServerId) {

        // The id is joined into the selection text, so 42 gives " serverid = 42". The column is
        // named by this literal rather than by RequestsDatabase.SERVER_ID, so renaming the column
        // means updating this string as well.
        String selWhereClause = " serverid = " + String.valueOf(rqServerId);

        // Removes every row with that server id, not only the first, and does nothing when none
        // match.
        ACRDbProvider.contentResolver.delete(RequestsDatabase.URI, selWhereClause, null);
    }

    public synchronized boolean existsRequestItems() {

        // Counts all rows with no filter, so the result is true as soon as at least one request is
        // stored.
        int rows = ACRDbProvider.getRowsCount(RequestsDatabase.URI, null, null);

        return rows > 0;
    }

    public synchronized boolean existsRequestByServerId(int rqServerId) {

        String selWhereClause = " serverid = " + String.valueOf(rqServerId);

        // True when one or more rows carry this server id; duplicate rows still give true.
        int rows = ACRDbProvider.getRowsCount(RequestsDatabase.URI, selWhereClause, null);

        return rows > 0;
    }

    public synchronized void deleteAllRequestItems() {
        // A null selection deletes every row in the requests table.
        ACRDbProvider.contentResolver.delete(RequestsDatabase.URI, null, null);
    }

    /**
     * Not synchronized, so it does not wait for the instance lock that the other methods hold. It
     * returns the issue number of the first row whose SERVER_ID equals the argument, or an empty
     * string when no row matches or the query gives a null cursor.
     */
    public String getIssueNumber(int rqIssueId) {

        String issueNumber = "";

        // Projects only the one column needed and binds the id as a ? argument, so 17 is sent as
        // the string "17".
        Cursor cResults = ACRDbProvider.contentResolver.query(RequestsDatabase.URI, new String[]{RequestsDatabase.ISSUES_NUMBER},
                RequestsDatabase.SERVER_ID.concat(" = ? "), new String[]{String.valueOf(rqIssueId)}, null);

        if (cResults != null) {

            // moveToFirst runs only after the row check, so an empty result leaves the default ""
            // in place.
            if (cResults.getCount() > 0) {
                cResults.moveToFirst();

                issueNumber = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ISSUES_NUMBER));

            }

            // The cursor is closed on every path that obtained one, whether or not a row was read.
            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return issueNumber;
    }

    /**
     * Returns a fully populated RequestItem for the first row matching the server id, or null when
     * nothing matches or the cursor is null. Unlike getIssueNumber, it filters on the literal
     * column name serverid.
     */
    public synchronized RequestItem getRequestById(int rqServerId) {
        RequestItem rqItem = null;
        Cursor cResults = ACRDbProvider.contentResolver.query(RequestsDatabase.URI, null, "serverid=?", new String[]{String.valueOf(rqServerId)}, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {

                cResults.moveToFirst();

                // Each value is looked up by column name through getColumnIndex, so the table's
                // column order does not matter here, but every named column must exist in the full
                // projection.
                int id = cResults.getInt(cResults.getColumnIndex(RequestsDatabase.ID));
                int serverCarID = cResults.getInt(cResults.getColumnIndex(RequestsDatabase.SERVER_ID));
                String issuesTypeName = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ISSUES_TYPE_NAME));
                String issuesNumber = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ISSUES_NUMBER));
                String carNumber = cResults.getString(cResults.getColumnIndex(RequestsDatabase.CAR_NUMBER));
                String carMarker = cResults.getString(cResults.getColumnIndex(RequestsDatabase.CAR_MARKER));
                String firstName = cResults.getString(cResults.getColumnIndex(RequestsDatabase.FIRST_NAME));
                String lastName = cResults.getString(cResults.getColumnIndex(RequestsDatabase.LAST_NAME));
                String phone = cResults.getString(cResults.getColumnIndex(RequestsDatabase.PHONE));
                String description = cResults.getString(cResults.getColumnIndex(RequestsDatabase.DESCRIPTION));
                String vin = cResults.getString(cResults.getColumnIndex(RequestsDatabase.VIN));
                // Longitude is read before latitude, but each value goes to its own setter below,
                // so the read order has no effect.
                double lng = cResults.getDouble(cResults.getColumnIndex(RequestsDatabase.LONGITUDE));
                double lat = cResults.getDouble(cResults.getColumnIndex(RequestsDatabase.LATITUDE));
                String updatedAt = cResults.getString(cResults.getColumnIndex(RequestsDatabase.UPDATED_AT));
                String car_model = cResults.getString(cResults.getColumnIndex(RequestsDatabase.CAR_MODEL));
                String car_color = cResults.getString(cResults.getColumnIndex(RequestsDatabase.CAR_COLOR));
                String address = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ADDRESS));
                int carId = cResults.getInt(cResults.getColumnIndex(RequestsDatabase.CAR_ID));
                String taxiDestination = cResults.getString(cResults.getColumnIndex(RequestsDatabase.TAXI_DESTINATION));
                String issueTypeTag = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ISSUE_TYPE_TAG));
                String paymentType = cResults.getString(cResults.getColumnIndex(RequestsDatabase.PAYMENT_TYPE));

                rqItem = new RequestItem();

                rqItem.setId(id);
                rqItem.setServerCarID(serverCarID);
                rqItem.setIssueTypeName(issuesTypeName);
                rqItem.setIssueNumber(issuesNumber);
                rqItem.setCarNumber(carNumber);
                rqItem.setCarMaker(carMarker);
                rqItem.setFirstName(firstName);
                rqItem.setLastName(lastName);
                rqItem.setPhone(phone);
                rqItem.setDescription(description);
                rqItem.setVin(vin);
                rqItem.setLongitude(lng);
                rqItem.setLatitude(lat);
                rqItem.setUpdatedAtTime(updatedAt);
                rqItem.setCarColor(car_color);
                rqItem.setCarModel(car_model);
                rqItem.setAddress(address);
                rqItem.setCarId(carId);
                rqItem.setTaxiDestination(taxiDestination);
                rqItem.setIssue_type_tag(issueTypeTag);
                rqItem.setPayment_type(paymentType);
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return rqItem;
    }

    /**
     * Reads every stored request into new RequestItem objects and then sorts them by issue type
     * name. An empty table or a null cursor gives an empty list, never null.
     */
    public synchronized ArrayList<RequestItem> getAllRequestItems() {

        ArrayList<RequestItem> rqItemList = new ArrayList<>();
        Cursor cResults = ACRDbProvider.contentResolver.query(RequestsDatabase.URI, null, null, null, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {

                cResults.moveToFirst();

                // The do-while is safe because the getCount check and moveToFirst put the cursor
                // on a row before the first pass. moveToNext returns false after the last row,
                // which ends the loop.
                do {
                    int id = cResults.getInt(cResults.getColumnIndex(RequestsDatabase.ID));
                    int serverCarID = cResults.getInt(cResults.getColumnIndex(RequestsDatabase.SERVER_ID));
                    String issuesTypeName = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ISSUES_TYPE_NAME));
                    String issuesNumber = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ISSUES_NUMBER));
                    String carNumber = cResults.getString(cResults.getColumnIndex(RequestsDatabase.CAR_NUMBER));
                    String carMarker = cResults.getString(cResults.getColumnIndex(RequestsDatabase.CAR_MARKER));
                    String firstName = cResults.getString(cResults.getColumnIndex(RequestsDatabase.FIRST_NAME));
                    String lastName = cResults.getString(cResults.getColumnIndex(RequestsDatabase.LAST_NAME));
                    String phone = cResults.getString(cResults.getColumnIndex(RequestsDatabase.PHONE));
                    String description = cResults.getString(cResults.getColumnIndex(RequestsDatabase.DESCRIPTION));
                    String vin = cResults.getString(cResults.getColumnIndex(RequestsDatabase.VIN));
                    double lng = cResults.getDouble(cResults.getColumnIndex(RequestsDatabase.LONGITUDE));
                    double lat = cResults.getDouble(cResults.getColumnIndex(RequestsDatabase.LATITUDE));
                    String updatedAt = cResults.getString(cResults.getColumnIndex(RequestsDatabase.UPDATED_AT));
                    String car_model = cResults.getString(cResults.getColumnIndex(RequestsDatabase.CAR_MODEL));
                    String car_color = cResults.getString(cResults.getColumnIndex(RequestsDatabase.CAR_COLOR));
                    String address = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ADDRESS));
                    int carId = cResults.getInt(cResults.getColumnIndex(RequestsDatabase.CAR_ID));
                    String taxiDestination = cResults.getString(cResults.getColumnIndex(RequestsDatabase.TAXI_DESTINATION));
                    String issueTypeTag = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ISSUE_TYPE_TAG));
                    String paymentType = cResults.getString(cResults.getColumnIndex(RequestsDatabase.PAYMENT_TYPE));

                    RequestItem rqItem = new RequestItem();

                    rqItem.setId(id);
                    rqItem.setServerCarID(serverCarID);
                    rqItem.setIssueTypeName(issuesTypeName);
                    rqItem.setIssueNumber(issuesNumber);
                    rqItem.setCarNumber(carNumber);
                    rqItem.setCarMaker(carMarker);
                    rqItem.setFirstName(firstName);
                    rqItem.setLastName(lastName);
                    rqItem.setPhone(phone);
                    rqItem.setDescription(description);
                    rqItem.setVin(vin);
                    rqItem.setLongitude(lng);
                    rqItem.setLatitude(lat);
                    rqItem.setUpdatedAtTime(updatedAt);
                    rqItem.setCarColor(car_color);
                    rqItem.setCarModel(car_model);
                    rqItem.setAddress(address);
                    rqItem.setCarId(carId);
                    rqItem.setTaxiDestination(taxiDestination);
                    rqItem.setIssue_type_tag(issueTypeTag);
                    rqItem.setPayment_type(paymentType);

                    // Each row gets its own RequestItem, so the list holds one object per stored
                    // row, duplicates included.
                    rqItemList.add(rqItem);

                } while (cResults.moveToNext());
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        if (rqItemList.size() > 0) {
            // Sorting runs after the cursor is closed, on the in-memory list; the guard only skips
            // sorting an empty list.
            Collections.sort(rqItemList, new RequestItemComparator());
        }

        return rqItemList;
    }

    /**
     * Returns the OperationNameType for the ISSUE_TYPE_TAG of the first row with the given
     * SERVER_ID. It returns NONE when no row matches, the cursor is null, or the stored tag is
     * null or empty. Like getIssueNumber, it is not synchronized.
     */
    public OperationNameType getIssueTypeTag(int rqIssueId) {

        OperationNameType opName = OperationNameType.NONE;

        Cursor cResults = ACRDbProvider.contentResolver.query(RequestsDatabase.URI, new String[]{RequestsDatabase.ISSUE_TYPE_TAG},
                RequestsDatabase.SERVER_ID.concat(" = ? "), new String[]{String.valueOf(rqIssueId)}, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {
                cResults.moveToFirst();

                String sOperationName = cResults.getString(cResults.getColumnIndex(RequestsDatabase.ISSUE_TYPE_TAG));

                if (!TextUtils.isEmpty(sOperationName)) {
                    // The stored text is upper-cased and must then equal a constant name exactly,
                    // so a stored "abc" is looked up as "ABC". Text with no matching constant
                    // makes valueOf throw IllegalArgumentException, which this method does not
                    // catch.
                    opName = OperationNameType.valueOf(sOperationName.toUpperCase());
                }
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return opName;
    }

    /**
     * Orders requests by issue type name, ignoring case, so "alpha" sorts before "Beta". Names
     * that compare equal keep their list order, since Collections.sort is stable.
     */
    static class RequestItemComparator implements Comparator<RequestItem> {
        @Override
        public int compare(RequestItem o1, RequestItem o2) {

            return o1.getIssueTypeName().compareToIgnoreCase(o2.getIssueTypeName());

        }
    }
}
