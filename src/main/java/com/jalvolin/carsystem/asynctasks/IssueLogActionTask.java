/*
 * Logs one action on an issue with the server on a background thread and reports the outcome to an
 * IAcceptIssue listener on the UI thread. It follows the same sequence as the other issue tasks
 * here. onPreExecute shows a non-cancelable progress dialog, and doInBackground reads the stored
 * auth token and calls Gateway.issueLogAction. onPostExecute dismisses the dialog, then shows an
 * error dialog titled with accept_request_lbl and picks a listener callback by the returned
 * ErrCodes value.
 */
package com.jalvolin.carsystem.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.entities.ActionNameType;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.interfaces.IAcceptIssue;
import com.jalvolin.carsystem.interfaces.IActionClick;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.ErrCodes;
import com.jalvolin.carsystem.utils.Helpers;

public class IssueLogActionTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private ProgressDialog issueLogDialog;
    private int issueServerId;
    /**
     * Must be non-null; its enum constant name, lowercased, is the action text sent to the server.
     */
    private ActionNameType actionName;
    private IAcceptIssue iAcceptIssue;


    public IssueLogActionTask(Context context, int issueServerId, ActionNameType actionName, IAcceptIssue iAcceptIssue) {
        this.context = context;
        this.issueServerId = issueServerId;
        this.actionName = actionName;
        this.iAcceptIssue = iAcceptIssue;
    }

    @Override
    protected void onPreExecute() {
        issueLogDialog = new ProgressDialog(context);
        issueLogDialog.setMessage(context.getString(R.string.please_wait));
        issueLogDialog.setCancelable(false);
        issueLogDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Offline by default, so a disconnected phone skips both the token read and the request.
        Integer retRs = ErrCodes.NO_INTERNET_CONNECTION;
        if (Helpers.isPhoneConnected(context)) {
            String apiToken = ACRCarSystemSettings.getInstance().get(context, "authtoken");
            // The issue id is sent as its decimal string form, for example 42 becomes "42".
            retRs = Gateway.issueLogAction(apiToken, String.valueOf(issueServerId), actionName.name().toLowerCase());
        }
        return retRs;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (issueLogDialog != null) issueLogDialog.dismiss();
        switch (result) {
            case ErrCodes.SUCCESS_OP:
                if (iAcceptIssue != null)
                    iAcceptIssue.onOperationStatus(true);
                break;
            case ErrCodes.NO_INTERNET_CONNECTION:
                Helpers.showErrorDialog(context, context.getString(R.string.accept_request_lbl), context.getString(R.string.check_connection));
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
                break;
            case ErrCodes.UNEXPECTED_SERVER_CRASH:
                Helpers.showErrorDialog(context, context.getString(R.string.accept_request_lbl), context.getString(R.string.server_conn_err));
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
                break;
            // Generic errors show the server_conn_err text, the same as a server crash.
            case ErrCodes.GENERIC_ERROR:
                Helpers.showErrorDialog(context, context.getString(R.string.accept_request_lbl), context.getString(R.string.server_conn_err));
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
                break;
            // Invalid token: no status callback, only a logout request on the positive click.
            case ErrCodes.INVALID_TOKEN:
                Helpers.showErrorDialog(context, context.getString(R.string.accept_request_lbl), context.getString(R.string.invalid_token), new IActionClick() {
                    @Override
                    public void onPositiveClick() {
                        if (iAcceptIssue != null) iAcceptIssue.onLogoutApplication();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                break;
            default:
                // Codes without a case here, such as the already-accepted codes handled by
                // AcceptIssueTypeTask, fail silently with onOperationStatus(false).
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
        }
    }

}
