/*
 * Caches status types in a local table reached through ACRDbProvider's content resolver and
 * answers lookups between a status's server id, tag and display name. Items are inserted in bulk,
 * and reads return either plain values or StatusTypeItem objects built from cursor rows. The list
 * read and the lookup by server id both leave out the status whose tag is
 * Constants.STATUS_BUSY_TAG, while the lookup by tag returns it. Methods marked synchronized share
 * the lock of the single eager instance.
 */
package com.jalvolin.carsystem.controllers;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvolin.carsystem.database.ACRDbProvider;
import com.jalvolin.carsystem.database.models.StatusTypesDatabase;
import com.jalvolin.carsystem.entities.Constants;
import com.jalvolin.carsystem.entities.StatusTypeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatusTypesController {

    private static StatusTypesController ourInstance = new StatusTypesController();

    public static StatusTypesController getInstance() {
        return ourInstance;
    }

    private StatusTypesController() {
    }

    /**
     * Runs one insert per item, in list order, with no batching and no duplicate check. An empty
     * list inserts nothing. Rows stored earlier are kept, so replacing the whole set means calling
     * deleteAllStatusItems before this.
     */
    public synchronized void addStatusItems(ArrayList<StatusTypeItem> statusTypes) {

        for (StatusTypeItem item : statusTypes) {
            ContentValues cv = new ContentValues();
            // The server id comes from getServerCarID, and it is the value getStatusTagName later
            // matches on SERVER_ID.
            cv.put(StatusTypesDatabase.SERVER_ID, item.getServerCarID());
            cv.put(StatusTypesDatabase.NAME, item.getName());
            cv.put(StatusTypesDatabase.TAG, item.getTag());

            ACRDbProvider.contentResolver.insert(StatusTypesDatabase.URI, cv);
        }

    }

    public synchronized void deleteStatusById(int statusId) {

        // Filters on the id column, not the server id, so 3 gives " id = 3".
        String selWhereClause = " id = " + String.valueOf(statusId);

        ACRDbProvider.contentResolver.delete(StatusTypesDatabase.URI, selWhereClause, null);
    }

    public synchronized boolean existsStatusItems() {

        int rows = ACRDbProvider.getRowsCount(StatusTypesDatabase.URI, null, null);

        return rows > 0;
    }

    public synchronized void deleteAllStatusItems() {
        ACRDbProvider.contentResolver.delete(StatusTypesDatabase.URI, null, null);
    }

    /**
     * Returns the SERVER_ID of the first row whose TAG equals the argument, or -1 when nothing
     * matches or the cursor is null, so callers must treat -1 as not found.
     */
    public int getStatusServerId(String statusTagName) {

        int serverStatusID = -1;

        Cursor cResults = ACRDbProvider.contentResolver.query(StatusTypesDatabase.URI, new String[]{StatusTypesDatabase.SERVER_ID},
                StatusTypesDatabase.TAG.concat(" = ? "), new String[]{statusTagName}, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {
                cResults.moveToFirst();

                serverStatusID = cResults.getInt(cResults.getColumnIndex(StatusTypesDatabase.SERVER_ID));
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return serverStatusID;
    }

    /**
     * The inverse of getStatusServerId: returns the tag of the first row with this server id, or
     * an empty string when none is found.
     */
    public String getStatusTagName(int statusServerId) {

        String serverTagName = "";

        Cursor cResults = ACRDbProvider.contentResolver.query(StatusTypesDatabase.URI, new String[]{StatusTypesDatabase.TAG},
                StatusTypesDatabase.SERVER_ID.concat(" = ? "), new String[]{String.valueOf(statusServerId)}, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {
                cResults.moveToFirst();

                serverTagName = cResults.getString(cResults.getColumnIndex(StatusTypesDatabase.TAG));
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return serverTagName;
    }

    /**
     * Returns the NAME for a tag, or an empty string when the tag is not stored. The TAG column is
     * also projected, but only NAME is read.
     */
    public String getStatusName(String tagName) {

        String serverStatusName = "";

        Cursor cResults = ACRDbProvider.contentResolver.query(StatusTypesDatabase.URI, new String[]{StatusTypesDatabase.TAG, StatusTypesDatabase.NAME},
                StatusTypesDatabase.TAG.concat(" = ? "), new String[]{tagName}, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {
                cResults.moveToFirst();

                serverStatusName = cResults.getString(cResults.getColumnIndex(StatusTypesDatabase.NAME));
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return serverStatusName;
    }

    /**
     * Matches rows whose server id equals the argument and whose tag is not the busy tag, so
     * asking for the busy status's server id yields null. When several rows match, each pass
     * replaces statusItem, so the last row read is returned.
     */
    public synchronized StatusTypeItem getStatusItemById(int statusServerId) {

        StatusTypeItem statusItem = null;

        Cursor cResults = ACRDbProvider.contentResolver.query(StatusTypesDatabase.URI, null,
                StatusTypesDatabase.TAG.concat(" <> ? AND serverid =? "),
                    new String[]{Constants.STATUS_BUSY_TAG, String.valueOf(statusServerId)}, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {

                cResults.moveToFirst();

                do {
                    int id = cResults.getInt(cResults.getColumnIndex(StatusTypesDatabase.ID));
                    int serverCarID = cResults.getInt(cResults.getColumnIndex(StatusTypesDatabase.SERVER_ID));
                    String name = cResults.getString(cResults.getColumnIndex(StatusTypesDatabase.NAME));
                    String tag = cResults.getString(cResults.getColumnIndex(StatusTypesDatabase.TAG));

                    statusItem = new StatusTypeItem();

                    statusItem.setId(id);
                    statusItem.setServerCarID(serverCarID);
                    statusItem.setName(name);
                    statusItem.setTag(tag);

                } while (cResults.moveToNext());
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return statusItem;
    }

    /**
     * Uses the same row mapping as getStatusItemById but matches only on tag, with no busy filter.
     * If the tag appears in more than one row, the last one read wins, and an unknown tag gives
     * null.
     */
    public synchronized StatusTypeItem getStatusItemByTag(String tagName) {

        StatusTypeItem statusItem = null;

        Cursor cResults = ACRDbProvider.contentResolver.query(StatusTypesDatabase.URI, null,
                StatusTypesDatabase.TAG.concat(" = ? "), new String[]{tagName}, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {

                cResults.moveToFirst();

                do {
                    int id = cResults.getInt(cResults.getColumnIndex(StatusTypesDatabase.ID));
                    int serverCarID = cResults.getInt(cResults.getColumnIndex(StatusTypesDatabase.SERVER_ID));
                    String name = cResults.getString(cResults.getColumnIndex(StatusTypesDatabase.NAME));
                    String tag = cResults.getString(cResults.getColumnIndex(StatusTypesDatabase.TAG));

                    statusItem = new StatusTypeItem();

                    statusItem.setId(id);
                    statusItem.setServerCarID(serverCarID);
                    statusItem.setName(name);
                    statusItem.setTag(tag);

                } while (cResults.moveToNext());
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return statusItem;
    }

    public synchronized ArrayList<StatusTypeItem> getAllStatusItems() {

        ArrayList<StatusTypeItem> statusItemList = new ArrayList<>();

        // The <> filter drops the busy status, so this list never offers it even though
        // getStatusItemByTag can still return it.
        Cursor cResults = ACRDbProvider.contentResolver.query(StatusTypesDatabase.URI, null,
                StatusTypesDatabase.TAG.concat(" <> ? "), new String[]{Constants.STATUS_BUSY_TAG}, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {

                cResults.moveToFirst();

                do {
                    int id = cResults.getInt(cResults.getColumnIndex(StatusTypesDatabase.ID));
                    int serverCarID = cResults.getInt(cResults.getColumnIndex(StatusTypesDatabase.SERVER_ID));
                    String name = cResults.getString(cResults.getColumnIndex(StatusTypesDatabase.NAME));
                    String tag = cResults.getString(cResults.getColumnIndex(StatusTypesDatabase.TAG));

                    StatusTypeItem statusItem = new StatusTypeItem();

                    statusItem.setId(id);
                    statusItem.setServerCarID(serverCarID);
                    statusItem.setName(name);
                    statusItem.setTag(tag);

                    statusItemList.add(statusItem);

                } while (cResults.moveToNext());
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        if (statusItemList.size() > 0) {
            // Sorts ascending by server id after the cursor is closed; an empty list is returned
            // as it is.
            Collections.sort(statusItemList, new StatusItemComparator());
        }

        return statusItemList;
    }

    /**
     * Compares server ids with explicit branches, so no subtraction can overflow. Ids 5, 2, 9 come
     * out as 2, 5, 9, and equal ids keep their list order.
     */
    static class StatusItemComparator implements Comparator<StatusTypeItem> {
        @Override
        public int compare(StatusTypeItem o1, StatusTypeItem o2) {

            if (o1.getServerCarID() < o2.getServerCarID()) {
                return -1;
            } else if (o1.getServerCarID() > o2.getServerCarID()) {
                return 1;
            }

            return 0;
        }
    }
}
