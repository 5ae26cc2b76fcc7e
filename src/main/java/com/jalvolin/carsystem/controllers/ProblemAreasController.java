/*
 * Keeps problem areas in the "problemareas" table, each entry having a server id, a name, a level
 * and a parent id. One eagerly created instance serves all callers, and its methods are
 * synchronized on it. The bulk insert writes straight to SQLite through the provider's open
 * helper, in one transaction with one compiled statement. Deletes, counts and reads go through the
 * content resolver at ProblemsAreaDatabase.URI. Reads return either every entry or one level's
 * entries, sorted by name ignoring case.
 */
package com.jalvolin.carsystem.controllers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalvolin.carsystem.database.ACRDbProvider;
import com.jalvolin.carsystem.database.models.ProblemsAreaDatabase;
import com.jalvolin.carsystem.entities.ProblemAreaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProblemAreasController {

    private static ProblemAreasController ourInstance = new ProblemAreasController();

    /**
     * Level values for callers; getItemsByLevel matches the level column exactly, so any other
     * number gives only the rows stored with it.
     */
    public final static int LEVEL_1 = 1;
    public final static int LEVEL_2 = 2;
    public final static int LEVEL_3 = 3;

    public static ProblemAreasController getInstance() {
        return ourInstance;
    }

    private ProblemAreasController() {

    }

    /**
     * All items are inserted in one transaction, so either every row is committed or, on an
     * exception, none is.
     */
    public synchronized void addProblemAreas(ArrayList<ProblemAreaItem> problemAreas) {

        SQLiteDatabase db = ACRDbProvider.getDBOpenHelper().getWritableDatabase();

        try {
            db.beginTransaction();

            // Compiled once and rebound for each item; the four placeholder indexes follow the
            // column order serverid, name, level, parentId.
            String sql = "Insert into problemareas (serverid, name, level, parentId) values(?,?,?,?)";
            SQLiteStatement insert = db.compileStatement(sql);

            for (ProblemAreaItem item : problemAreas) {
                // Placeholder 1 receives getServerCarID as the serverid value. Placeholder 2 uses
                // bindString, which throws IllegalArgumentException for a null name.
                insert.bindLong(1, item.getServerCarID());
                insert.bindString(2, item.getName());
                insert.bindLong(3, item.getLevel());
                insert.bindLong(4, item.getParentId());

                insert.execute();
            }
            insert.close();

            // Any exception skips this call, so endTransaction rolls back every row, and the
            // exception reaches the caller.
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls the inserts back.
            db.endTransaction();
        }
    }

    public synchronized void deleteItemById(int itemId) {

        // Matches the local id column; the int is concatenated into the clause.
        String selWhereClause = " id = " + itemId;
        ACRDbProvider.contentResolver.delete(ProblemsAreaDatabase.URI, selWhereClause, null);
    }

    public synchronized boolean existsProblemItems() {

        int rows = ACRDbProvider.getRowsCount(ProblemsAreaDatabase.URI, null, null);
        return rows > 0;
    }

    public synchronized void deleteAllItems() {
        ACRDbProvider.contentResolver.delete(ProblemsAreaDatabase.URI, null, null);
    }


    public synchronized ArrayList<ProblemAreaItem> getAllItems() {

        ArrayList<ProblemAreaItem> problemsItemList = new ArrayList<>();

        // Reads every row with no sort order; ordering comes from the comparator afterwards.
        Cursor cResults = ACRDbProvider.contentResolver.query(ProblemsAreaDatabase.URI, null, null, null, null);
        if (cResults != null) {
            if (cResults.getCount() > 0) {
                cResults.moveToFirst();

                do {
                    int id = cResults.getInt(cResults.getColumnIndex(ProblemsAreaDatabase.ID));
                    int serverCarID = cResults.getInt(cResults.getColumnIndex(ProblemsAreaDatabase.SERVER_ID));
                    String name = cResults.getString(cResults.getColumnIndex(ProblemsAreaDatabase.NAME));
                    int level = cResults.getInt(cResults.getColumnIndex(ProblemsAreaDatabase.LEVEL));
                    int parentId = cResults.getInt(cResults.getColumnIndex(ProblemsAreaDatabase.PARENT_ID));

                    ProblemAreaItem item = new ProblemAreaItem();
                    item.setId(id);
                    item.setServerCarID(serverCarID);
                    item.setName(name);
                    item.setLevel(level);
                    item.setParentId(parentId);

                    problemsItemList.add(item);

                } while (cResults.moveToNext());
            }
            if (!cResults.isClosed()) {
                cResults.close();
            }
        }


        if (problemsItemList.size() > 0) {
            Collections.sort(problemsItemList, new ProblemItemComparator());
        }

        return problemsItemList;
    }

    public synchronized ArrayList<ProblemAreaItem> getItemsByLevel(int levelId) {

        ArrayList<ProblemAreaItem> problemsItemList = new ArrayList<>();

        // The level is bound as its string form, for example 2 becomes "2", and compared with the
        // level column.
        Cursor cResults = ACRDbProvider.contentResolver.query(ProblemsAreaDatabase.URI, null, ProblemsAreaDatabase.LEVEL + " = ? ", new String[]{String.valueOf(levelId)}, null);
        if (cResults != null) {
            if (cResults.getCount() > 0) {
                cResults.moveToFirst();

                do {
                    int id = cResults.getInt(cResults.getColumnIndex(ProblemsAreaDatabase.ID));
                    int serverCarID = cResults.getInt(cResults.getColumnIndex(ProblemsAreaDatabase.SERVER_ID));
                    String name = cResults.getString(cResults.getColumnIndex(ProblemsAreaDatabase.NAME));
                    int level = cResults.getInt(cResults.getColumnIndex(ProblemsAreaDatabase.LEVEL));
                    int parentId = cResults.getInt(cResults.getColumnIndex(ProblemsAreaDatabase.PARENT_ID));

                    ProblemAreaItem item = new ProblemAreaItem();
                    item.setId(id);
                    item.setServerCarID(serverCarID);
                    item.setName(name);
                    item.setLevel(level);
                    item.setParentId(parentId);

                    problemsItemList.add(item);

                } while (cResults.moveToNext());
            }
            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        // Sorting is skipped for an empty list.
        if (problemsItemList.size() > 0) {
            Collections.sort(problemsItemList, new ProblemItemComparator());
        }

        return problemsItemList;
    }

    /**
     * Compares names ignoring case; a null name throws NullPointerException, and equal names keep
     * the order they were read in because Collections.sort is stable.
     */
    static class ProblemItemComparator implements Comparator<ProblemAreaItem> {
        @Override
        public int compare(ProblemAreaItem item0, ProblemAreaItem item1) {
            return item0.getName().compareToIgnoreCase(item1.getName());
        }
    }
}
