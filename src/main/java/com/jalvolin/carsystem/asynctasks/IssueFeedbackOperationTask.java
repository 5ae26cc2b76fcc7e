/*
 * Sends the operation chosen for an issue to the server on a background thread and reports the
 * outcome to an IAcceptIssue listener on the UI thread. onPreExecute shows a non-cancelable
 * progress dialog. doInBackground reads the stored auth token and calls
 * Gateway.issueFeedbackOperation with the issue id as a string and the operation as lowercase
 * text. onPostExecute dismisses the dialog and turns the returned ErrCodes value into an error
 * dialog, a status callback or a logout request.
 */
package com.jalvolin.carsystem.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.entities.OperationNameType;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.interfaces.IAcceptIssue;
import com.jalvolin.carsystem.interfaces.IActionClick;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.ErrCodes;
import com.jalvolin.carsystem.utils.Helpers;

/**
 * Async task that sends the selected operation for an issue. Return integer code depending on the execution status
 */
public class IssueFeedbackOperationTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private int issueServerId;
    /**
     * Must be non-null: its enum constant name is read on the background thread, and a null here
     * would throw there.
     */
    private OperationNameType operationName;
    private IAcceptIssue iAcceptIssue;
    private ProgressDialog issueFeedbackOpDialog;

    public IssueFeedbackOperationTask(Context context, int issueServerId, OperationNameType operationName, IAcceptIssue iAcceptIssue) {
        this.context = context;
        this.issueServerId = issueServerId;
        this.operationName = operationName;
        this.iAcceptIssue = iAcceptIssue;
    }

    @Override
    protected void onPreExecute() {
        issueFeedbackOpDialog = new ProgressDialog(context);
        issueFeedbackOpDialog.setMessage(context.getString(R.string.please_wait));
        issueFeedbackOpDialog.setCancelable(false);
        issueFeedbackOpDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Offline by default; no token is read and no request is made without a connection.
        Integer retRs = ErrCodes.NO_INTERNET_CONNECTION;
        if (Helpers.isPhoneConnected(context)) {
            String apiToken = ACRCarSystemSettings.getInstance().get(context, "authtoken");
            // The enum constant's name is lowercased for the request, so a constant named
            // OPEN_CASE would be sent as "open_case".
            retRs = Gateway.issueFeedbackOperation(apiToken, String.valueOf(issueServerId), operationName.name().toLowerCase());
        }
        return retRs;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (issueFeedbackOpDialog != null) issueFeedbackOpDialog.dismiss();
        switch (result) {
            case ErrCodes.SUCCESS_OP:
                if (iAcceptIssue != null)
                    iAcceptIssue.onOperationStatus(true);
                break;
            case ErrCodes.NO_INTERNET_CONNECTION:
                Helpers.showErrorDialog(context, context.getString(R.string.select_operation_title), context.getString(R.string.check_connection));
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
                break;
            case ErrCodes.UNEXPECTED_SERVER_CRASH:
                Helpers.showErrorDialog(context, context.getString(R.string.select_operation_title), context.getString(R.string.server_conn_err));
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
                break;
            // Generic errors reuse the server_conn_err text shown for a server crash.
            case ErrCodes.GENERIC_ERROR:
                Helpers.showErrorDialog(context, context.getString(R.string.select_operation_title), context.getString(R.string.server_conn_err));
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
                break;
            // No status callback here; logout is requested only when the user confirms the dialog,
            // and a negative click does nothing.
            case ErrCodes.INVALID_TOKEN:
                Helpers.showErrorDialog(context, context.getString(R.string.select_operation_title), context.getString(R.string.invalid_token), new IActionClick() {
                    @Override
                    public void onPositiveClick() {
                        if (iAcceptIssue != null) iAcceptIssue.onLogoutApplication();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                break;
            // Any unlisted code reports failure to the listener silently, with no dialog.
            default:
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
        }
    }

}
