/*
 * Sends the feedback recorded after work on an issue (three problem area ids, a description, a
 * price and a contact name) to the server on a background thread. The outcome goes to an
 * IAcceptIssue listener on the UI thread. A non-cancelable progress dialog covers the request.
 * doInBackground reads the auth token from ACRCarSystemSettings and calls
 * Gateway.issueFeedbackAfterOperation. onPostExecute maps the returned ErrCodes value to an error
 * dialog and a listener callback.
 */
package com.jalvolin.carsystem.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.interfaces.IAcceptIssue;
import com.jalvolin.carsystem.interfaces.IActionClick;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.ErrCodes;
import com.jalvolin.carsystem.utils.Helpers;

/**
 * Async task that sends the issue feedback after an operation. Return integer code depending on the execution status
 */
public class IssueFeedbackAfterOperationTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    /**
     * The issue id and the three problem area ids are passed to the gateway as ints, unlike the
     * other tasks in this package, which turn the issue id into a string.
     */
    private int issueServerId, problem_area_1, problem_area_2, problem_area_3;
    /**
     * Description, price and contact name go to the gateway unchanged; price is carried as text,
     * not as a number.
     */
    private String description, price, contact_name;
    private IAcceptIssue iAcceptIssue;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread; it is not
     * cancelable, so it blocks the screen for the whole request.
     */
    private ProgressDialog issueAfterOpDialog;

    public IssueFeedbackAfterOperationTask(Context context, int issueServerId, int problem_area_1, int problem_area_2, int problem_area_3,
                                           String description, String price, String contact_name, IAcceptIssue iAcceptIssue) {
        this.context = context;
        this.issueServerId = issueServerId;
        this.problem_area_1 = problem_area_1;
        this.problem_area_2 = problem_area_2;
        this.problem_area_3 = problem_area_3;
        this.description = description;
        this.price = price;
        this.contact_name = contact_name;
        this.iAcceptIssue = iAcceptIssue;
    }

    @Override
    protected void onPreExecute() {
        issueAfterOpDialog = new ProgressDialog(context);
        issueAfterOpDialog.setMessage(context.getString(R.string.please_wait));
        issueAfterOpDialog.setCancelable(false);
        issueAfterOpDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Offline by default, so no token is read and no request is made without a connection.
        Integer retRs = ErrCodes.NO_INTERNET_CONNECTION;
        if (Helpers.isPhoneConnected(context)) {
            String apiToken = ACRCarSystemSettings.getInstance().get(context, "authtoken");
            // The token is read at send time, so a token stored after the task was built is still
            // used.
            retRs = Gateway.issueFeedbackAfterOperation(apiToken, issueServerId, problem_area_1, problem_area_2, problem_area_3, description, price, contact_name);
        }
        return retRs;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (issueAfterOpDialog != null) issueAfterOpDialog.dismiss();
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
            // GENERIC_ERROR shows the same server_conn_err text as a server crash, so the user
            // cannot tell the two apart.
            case ErrCodes.GENERIC_ERROR:
                Helpers.showErrorDialog(context, context.getString(R.string.select_operation_title), context.getString(R.string.server_conn_err));
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
                break;
            // An invalid token sends no status callback. The listener is asked to log out only on
            // the positive click, and a negative click leaves it with no callback.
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
            // Codes with no case here, including the two already-accepted codes handled in
            // AcceptIssueTypeTask, report failure without a dialog.
            default:
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
        }
    }

}
