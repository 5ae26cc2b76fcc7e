/*
 * Keeps the set of selected car server ids as rows in a local table reached through
 * ACRDbProvider's content resolver; a car counts as selected when any row with its id exists. Ids
 * are added and removed one at a time or cleared together. They are read back either as a
 * SparseBooleanArray or as a list, with repeated ids dropped in both.
 */
package com.jalvolin.carsystem.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseBooleanArray;

import com.jalvolin.carsystem.database.ACRDbProvider;
import com.jalvolin.carsystem.database.models.SelectedCarDatabase;

import java.util.ArrayList;

public class SelectedCarsController {

    private static SelectedCarsController ourInstance = new SelectedCarsController();

    public static SelectedCarsController getInstance() {
        return ourInstance;
    }

    private SelectedCarsController() {
    }

    /**
     * Always stores IS_SELECTED as 1 and does not check for an existing row, so selecting the same
     * car twice gives two rows; the readers below hide the duplicate.
     */
    public synchronized void addSelectedCarItem(int servercarid) {

        ContentValues cv = new ContentValues();
        cv.put(SelectedCarDatabase.SERVER_CAR_ID, servercarid);
        cv.put(SelectedCarDatabase.IS_SELECTED, 1);

        ACRDbProvider.contentResolver.insert(SelectedCarDatabase.URI, cv);
    }

    public synchronized void deleteSelectedCarById(int servercarid) {

        // For 12 this builds " servercarid = 12", and the delete removes every row for that car,
        // duplicates included.
        String selWhereClause = " servercarid = " + String.valueOf(servercarid);

        ACRDbProvider.contentResolver.delete(SelectedCarDatabase.URI, selWhereClause, null);
    }

    public synchronized void deleteAllItems() {
        ACRDbProvider.contentResolver.delete(SelectedCarDatabase.URI, null, null);
    }

    /**
     * Only the row count is used and the IS_SELECTED value is never read, so any row with the id
     * means selected.
     */
    public synchronized boolean isSelectedCar(int rqCarId) {

        String selWhereClause = " servercarid = " + String.valueOf(rqCarId);

        int rows = ACRDbProvider.getRowsCount(SelectedCarDatabase.URI, selWhereClause, null);

        return rows > 0;
    }

    public synchronized SparseBooleanArray getSelectedCars() {

        SparseBooleanArray selectedItems = new SparseBooleanArray();
        Cursor cResults = ACRDbProvider.contentResolver.query(SelectedCarDatabase.URI, null, null, null, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {

                cResults.moveToFirst();

                do {

                    int serverCarID = cResults.getInt(cResults.getColumnIndex(SelectedCarDatabase.SERVER_CAR_ID));

                    // indexOfKey is negative for a missing key, so only the first row of a
                    // repeated id is put, and every stored key maps to true.
                    if (selectedItems.indexOfKey(serverCarID) < 0) {
                        selectedItems.put(serverCarID, true);
                    }

                } while (cResults.moveToNext());
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return selectedItems;
    }


    public synchronized ArrayList<Integer> getSelectedCarItems() {

        ArrayList<Integer> selectedItems = new ArrayList<>();
        Cursor cResults = ACRDbProvider.contentResolver.query(SelectedCarDatabase.URI, null, null, null, null);

        if (cResults != null) {

            if (cResults.getCount() > 0) {

                cResults.moveToFirst();

                do {

                    int serverCarID = cResults.getInt(cResults.getColumnIndex(SelectedCarDatabase.SERVER_CAR_ID));

                    // contains scans the list, so ids keep the cursor's order of first appearance;
                    // rows 7, 3, 7 give [7, 3].
                    if (!selectedItems.contains(serverCarID)) {
                        selectedItems.add(serverCarID);
                    }

                } while (cResults.moveToNext());
            }

            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return selectedItems;
    }
}
