/*
 * Records the progress of request operations as rows in the LogOperationDatabase table, reached
 * through ACRDbProvider's content resolver. One eagerly created instance serves all callers, and
 * its methods are synchronized on it. Each row is keyed by a request server id in the rqserverid
 * column. It holds an action name and an operation name stored as enum constant names, plus an
 * extra text field. Writers store name() and readers turn it back with valueOf, reading empty as
 * NONE. Rows are added bare or in full, updated by server id, checked for existence or a FINISHED
 * action, and cleared all at once.
 */
package com.jalvolin.carsystem.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalvolin.carsystem.database.ACRDbProvider;
import com.jalvolin.carsystem.database.models.LogOperationDatabase;
import com.jalvolin.carsystem.entities.ActionNameType;
import com.jalvolin.carsystem.entities.LogOperationItem;
import com.jalvolin.carsystem.entities.OperationNameType;

public class LogOperationController {

    private static LogOperationController ourInstance = new LogOperationController();

    public static LogOperationController getInstance() {
        return ourInstance;
    }

    private LogOperationController() {

    }

    /**
     * Stores only the server id; the action and operation columns stay unset and read back as NONE
     * in the getters below.
     */
    public synchronized void addRequestOperationItem(int requestServerId) {
        ContentValues cv = new ContentValues();
        cv.put(LogOperationDatabase.REQUEST_SERVER_ID, requestServerId);
        ACRDbProvider.contentResolver.insert(LogOperationDatabase.URI, cv);
    }

    public synchronized void addLogOperationItem(LogOperationItem opItem) {
        ContentValues cv = new ContentValues();
        cv.put(LogOperationDatabase.REQUEST_SERVER_ID, opItem.getRequestServerID());
        // name() is called on both enums, so opItem must carry a non-null action and operation;
        // the stored constant name is what valueOf later reads back.
        cv.put(LogOperationDatabase.ACTION_NAME, opItem.getActionName().name());
        cv.put(LogOperationDatabase.OPERATION_NAME, opItem.getOperationName().name());
        cv.put(LogOperationDatabase.EXTRA_FIELD, opItem.getExtra());

        ACRDbProvider.contentResolver.insert(LogOperationDatabase.URI, cv);
    }

    public synchronized boolean existsOpItems() {
        int rows = ACRDbProvider.getRowsCount(LogOperationDatabase.URI, null, null);
        return rows > 0;
    }

    public synchronized boolean isOperationFinished() {
        // True if any row in the table has action FINISHED, whichever request it belongs to.
        int rows = ACRDbProvider.getRowsCount(LogOperationDatabase.URI, LogOperationDatabase.ACTION_NAME + "=?", new String[]{ActionNameType.FINISHED.name()});
        return rows > 0;
    }

    public synchronized void deleteAllOpItems() {
        ACRDbProvider.contentResolver.delete(LogOperationDatabase.URI, null, null);
    }

    /**
     * Reads only the first row the cursor returns and gives null when the table is empty. An unset
     * action or operation name reads as NONE; a stored name must match an enum constant, or
     * valueOf throws.
     */
    public synchronized LogOperationItem getCurrentOperation() {

        LogOperationItem opItem = null;

        // With no selection and no sort order, which row comes first when several exist depends on
        // the order the provider returns.
        Cursor cResults = ACRDbProvider.contentResolver.query(LogOperationDatabase.URI, null, null, null, null);
        if (cResults != null) {
            // The finally block closes the cursor even when valueOf throws on a stored name that
            // matches no constant.
            try {
                if (cResults.getCount() > 0) {
                    cResults.moveToFirst();

                    int id = cResults.getInt(cResults.getColumnIndex(LogOperationDatabase.ID));
                    int requestServerId = cResults.getInt(cResults.getColumnIndex(LogOperationDatabase.REQUEST_SERVER_ID));
                    String actionName = cResults.getString(cResults.getColumnIndex(LogOperationDatabase.ACTION_NAME));
                    String operationName = cResults.getString(cResults.getColumnIndex(LogOperationDatabase.OPERATION_NAME));
                    String extraValue = cResults.getString(cResults.getColumnIndex(LogOperationDatabase.EXTRA_FIELD));

                    opItem = new LogOperationItem();
                    opItem.setId(id);
                    opItem.setRequestServerID(requestServerId);


                    opItem.setActionName(TextUtils.isEmpty(actionName) ? ActionNameType.NONE : ActionNameType.valueOf(actionName));
                    opItem.setOperationName(TextUtils.isEmpty(operationName) ? OperationNameType.NONE : OperationNameType.valueOf(operationName));
                    opItem.setExtra(extraValue);
                }
            } finally {
                if (!cResults.isClosed()) {
                    cResults.close();
                }
            }
        }

        return opItem;
    }

    /**
     * Returns the server id of the first row returned, whichever request it is, or -1 when the
     * table is empty or the query gives no cursor.
     */
    public synchronized int getAcceptedRequestServerId() {
        int serverId = -1;

        Cursor cResults = ACRDbProvider.contentResolver.query(LogOperationDatabase.URI, new String[]{LogOperationDatabase.REQUEST_SERVER_ID}, null, null, null);
        if (cResults != null) {
            if (cResults.getCount() > 0) {
                cResults.moveToFirst();
                serverId = cResults.getInt(cResults.getColumnIndex(LogOperationDatabase.REQUEST_SERVER_ID));
            }
            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return serverId;
    }

    public synchronized ActionNameType getAcceptedRequestActionName(int issueRqId) {
        ActionNameType actionName = ActionNameType.NONE;

        // The id is bound as a string argument; only the first matching row is read.
        Cursor cResults = ACRDbProvider.contentResolver.query(LogOperationDatabase.URI,
                new String[]{LogOperationDatabase.REQUEST_SERVER_ID, LogOperationDatabase.ACTION_NAME},
                "rqserverid=?", new String[]{String.valueOf(issueRqId)}, null);
        if (cResults != null) {
            if (cResults.getCount() > 0) {
                cResults.moveToFirst();
                String sActionName = cResults.getString(cResults.getColumnIndex(LogOperationDatabase.ACTION_NAME));
                // Null or empty text keeps NONE; a name that matches no constant makes valueOf
                // throw IllegalArgumentException.
                if (!TextUtils.isEmpty(sActionName)) {
                    actionName = ActionNameType.valueOf(sActionName);
                }
            }
            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return actionName;
    }

    /**
     * Updates the action of every row with that server id and touches no other column; when no row
     * matches, nothing is inserted and nothing changes.
     */
    public synchronized void updateIssueLogAction(int rqServerId, ActionNameType actionName) {
        ContentValues cv = new ContentValues();
        cv.put(LogOperationDatabase.ACTION_NAME, actionName.name());

        // The int id is concatenated into the clause, so it can only add digits and a sign.
        String selWhereClause = " rqserverid = " + rqServerId;
        ACRDbProvider.contentResolver.update(LogOperationDatabase.URI, cv, selWhereClause, null);
    }

    /**
     * Same as updateIssueLogAction, but for the operation column only.
     */
    public synchronized void updateIssueLogOperation(int rqServerId, OperationNameType opName) {
        ContentValues cv = new ContentValues();
        cv.put(LogOperationDatabase.OPERATION_NAME, opName.name());

        String selWhereClause = " rqserverid = " + rqServerId;

        ACRDbProvider.contentResolver.update(LogOperationDatabase.URI, cv, selWhereClause, null);
    }

    /**
     * Mirrors getAcceptedRequestActionName for the operation column, with NONE as the result for
     * no row, no cursor or an empty value.
     */
    public synchronized OperationNameType getAcceptedRequestOpName(int issueRqId) {
        OperationNameType opName = OperationNameType.NONE;

        Cursor cResults = ACRDbProvider.contentResolver.query(LogOperationDatabase.URI,
                new String[]{LogOperationDatabase.REQUEST_SERVER_ID, LogOperationDatabase.OPERATION_NAME},
                "rqserverid=?", new String[]{String.valueOf(issueRqId)}, null);
        if (cResults != null) {
            if (cResults.getCount() > 0) {
                cResults.moveToFirst();
                String sOperationName = cResults.getString(cResults.getColumnIndex(LogOperationDatabase.OPERATION_NAME));
                if (!TextUtils.isEmpty(sOperationName)) {
                    opName = OperationNameType.valueOf(sOperationName);
                }
            }
            if (!cResults.isClosed()) {
                cResults.close();
            }
        }

        return opName;
    }

}
