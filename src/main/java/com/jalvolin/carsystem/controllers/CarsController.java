/*
 * Keeps the locally stored car list in the database through ACRDbProvider's content resolver at
 * CarDatabase.URI. One eagerly created instance serves all callers, and its methods are
 * synchronized on it, so calls from different threads run one at a time inside this controller.
 * Cars are inserted one row per item, counted, deleted by local id or all together, and read back
 * either by server id or as a full list. The full list comes back as CarItem objects ordered by
 * car number, ignoring case.
 */
package com.jalvolin.carsystem.controllers;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvolin.carsystem.database.ACRDbProvider;
import com.jalvolin.carsystem.database.models.CarDatabase;
import com.jalvolin.carsystem.entities.CarItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CarsController {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static CarsController ourInstance = new CarsController();

    public static CarsController getInstance() {
        return ourInstance;
    }

    private CarsController() {

    }

    /**
     * Each car is a separate insert call with no surrounding transaction, so a failure part way
     * leaves the earlier rows stored. The local id column is not set here. An empty list inserts
     * nothing.
     */
    public synchronized void addCarItems(ArrayList<CarItem> carList) {


        for (CarItem item : carList) {
            ContentValues cv = new ContentValues();
            cv.put(CarDatabase.SERVER_ID, item.getServerCarID());
            cv.put(CarDatabase.URL, item.getUrl());
            cv.put(CarDatabase.NUMBER, item.getNumber());
            cv.put(CarDatabase.DESCRIPTION, item.getDescription());
            cv.put(CarDatabase.TYPE_ID, item.getTypeId());
            cv.put(CarDatabase.TYPE_NAME, item.getTypeName());

            ACRDbProvider.contentResolver.insert(CarDatabase.URI, cv);
        }
    }


    public synchronized void deleteCarById(int carId) {

        // Matches the local id column, not the server id; the int is concatenated into the clause,
        // so it can only add digits and a sign.
        String selWhereClause = " id = " + carId;
        ACRDbProvider.contentResolver.delete(CarDatabase.URI, selWhereClause, null);
    }

    public synchronized boolean existsCarItems() {

        // A null selection counts every row, so this is true as soon as any car is stored.
        int rows = ACRDbProvider.getRowsCount(CarDatabase.URI, null, null);
        return rows > 0;
    }

    public synchronized void deleteAllCarItems() {
        ACRDbProvider.contentResolver.delete(CarDatabase.URI, null, null);
    }


    /**
     * Looks cars up by the serverid column. It returns null when nothing matches or the query
     * gives no cursor. If several rows share the id, the loop overwrites carItem, so the last row
     * read is returned.
     */
    public synchronized CarItem getCarById(long carServerId) {

        CarItem carItem = null;

        Cursor cResults = ACRDbProvider.contentResolver.query(CarDatabase.URI, null, "serverid=?", new String[]{String.valueOf(carServerId)}, null);
        if (cResults != null) {
            if (cResults.getCount() > 0) {
                cResults.moveToFirst();

                do {
                    int id = cResults.getInt(cResults.getColumnIndex(CarDatabase.ID));
                    int serverCarID = cResults.getInt(cResults.getColumnIndex(CarDatabase.SERVER_ID));
                    String url = cResults.getString(cResults.getColumnIndex(CarDatabase.URL));
                    String number = cResults.getString(cResults.getColumnIndex(CarDatabase.NUMBER));
                    String description = cResults.getString(cResults.getColumnIndex(CarDatabase.DESCRIPTION));
                    long typeId = cResults.getLong(cResults.getColumnIndex(CarDatabase.TYPE_ID));
                    String typeName = cResults.getString(cResults.getColumnIndex(CarDatabase.TYPE_NAME));

                    carItem = new CarItem();
                    carItem.setId(id);
                    carItem.setServerCarID(serverCarID);
                    carItem.setUrl(url);
                    carItem.setNumber(number);
                    carItem.setDescription(description);
                    carItem.setTypeId(typeId);
                    carItem.setTypeName(typeName);
                } while (cResults.moveToNext());
            }
            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return carItem;
    }


    public synchronized ArrayList<CarItem> getAllCarItems() {

        ArrayList<CarItem> carItemList = new ArrayList<>();

        // No sort order is requested here; the list is ordered by the comparator below instead.
        Cursor cResults = ACRDbProvider.contentResolver.query(CarDatabase.URI, null, null, null, null);
        if (cResults != null) {
            if (cResults.getCount() > 0) {
                cResults.moveToFirst();

                do {
                    int id = cResults.getInt(cResults.getColumnIndex(CarDatabase.ID));
                    int serverCarID = cResults.getInt(cResults.getColumnIndex(CarDatabase.SERVER_ID));
                    String url = cResults.getString(cResults.getColumnIndex(CarDatabase.URL));
                    String number = cResults.getString(cResults.getColumnIndex(CarDatabase.NUMBER));
                    String description = cResults.getString(cResults.getColumnIndex(CarDatabase.DESCRIPTION));
                    long typeId = cResults.getLong(cResults.getColumnIndex(CarDatabase.TYPE_ID));
                    String typeName = cResults.getString(cResults.getColumnIndex(CarDatabase.TYPE_NAME));

                    CarItem carItem = new CarItem();
                    carItem.setId(id);
                    carItem.setServerCarID(serverCarID);
                    carItem.setUrl(url);
                    carItem.setNumber(number);
                    carItem.setDescription(description);
                    carItem.setTypeId(typeId);
                    carItem.setTypeName(typeName);

                    carItemList.add(carItem);

                } while (cResults.moveToNext());
            }
            if (!cResults.isClosed()) {
                cResults.close();
            }
        }


        // Sorting is skipped for an empty list.
        if (carItemList.size() > 0) {
            Collections.sort(carItemList, new CarItemComparator());
        }

        return carItemList;
    }

    /**
     * Compares car numbers ignoring case, so "ab12" and "AB12" are equal and, since
     * Collections.sort is stable, keep the order they were read in. A null number throws
     * NullPointerException.
     */
    static class CarItemComparator implements Comparator<CarItem> {
        @Override
        public int compare(CarItem item0, CarItem item1) {
            return item0.getNumber().compareToIgnoreCase(item1.getNumber());
        }
    }

}
