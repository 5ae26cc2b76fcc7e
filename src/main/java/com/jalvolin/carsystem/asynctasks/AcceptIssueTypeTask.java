/*
 * Sends an accept request for one issue to the server on a background thread and reports the
 * outcome to an IAcceptIssue listener on the UI thread. onPreExecute shows a blocking progress
 * dialog. doInBackground checks connectivity, reads the stored auth token and selected car id from
 * ACRCarSystemSettings, and calls Gateway.acceptIssue. onPostExecute dismisses the dialog and maps
 * the returned ErrCodes value to an error dialog and a listener callback. The task keeps the
 * context, issue id, both estimation strings and the listener for its whole run.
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

public class AcceptIssueTypeTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private ProgressDialog acceptIssueDialog;
    private int issueServerId;
    /**
     * Both estimates are passed through as given, but the gateway call receives costEstimation
     * before issueEstimation, the reverse of the constructor's parameter order.
     */
    private String costEstimation, issueEstimation;
    /**
     * May be null; every callback below is guarded, so a null listener only loses the notification
     * while the dialogs still show.
     */
    private IAcceptIssue iAcceptIssue;

    public AcceptIssueTypeTask(Context context, int issueServerId, String issueEstimation, String costEstimation, IAcceptIssue iAcceptIssue) {
        this.context = context;
        this.issueServerId = issueServerId;
        this.issueEstimation = issueEstimation;
        this.iAcceptIssue = iAcceptIssue;
        this.costEstimation = costEstimation;
    }

    @Override
    protected void onPreExecute() {
        acceptIssueDialog = new ProgressDialog(context);
        acceptIssueDialog.setMessage(context.getString(R.string.please_wait));
        // Not cancelable, so the user cannot close it with back or an outside touch; it stays up
        // until onPostExecute dismisses it.
        acceptIssueDialog.setCancelable(false);
        acceptIssueDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Starts as the offline code, so a disconnected phone skips the network call and lands in
        // the check_connection branch.
        Integer retRs = ErrCodes.NO_INTERNET_CONNECTION;
        if (Helpers.isPhoneConnected(context)) {
            String apiToken = ACRCarSystemSettings.getInstance().get(context, "authtoken");
            // -1L is the fallback when no car id is stored; the server then receives the string
            // "-1".
            long carServId = ACRCarSystemSettings.getInstance().getLong(context, "selcaritem_servId", -1L);
            retRs = Gateway.acceptIssue(apiToken, String.valueOf(issueServerId), costEstimation, issueEstimation, String.valueOf(carServId));
        }
        return retRs;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Dismissed before the switch, so every outcome, the default branch included, clears the
        // progress dialog before any error dialog or callback.
        if (acceptIssueDialog != null) acceptIssueDialog.dismiss();
        // Outcomes split three ways. Success and plain failures call onOperationStatus. The two
        // dialog-with-action cases leave any callback to the user's positive click. Any unlisted
        // code reports failure without a dialog.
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
            case ErrCodes.ISSUE_ALREADY_ACCEPTED_BY_ANOTHER_USER:
                // onOperationStatus is not called here. Only a positive click asks the listener to
                // drop the issue by its server id, and a negative click leaves the listener with
                // no callback at all.
                Helpers.showErrorDialog(context, context.getString(R.string.accept_request_lbl), context.getString(R.string.issue_accepted_by_another_user), new IActionClick() {
                    @Override
                    public void onPositiveClick() {
                        if (iAcceptIssue!=null) iAcceptIssue.onIssueDeletion(issueServerId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                break;
            case ErrCodes.ISSUE_ALREADY_ACCEPTED_BY_YOU:
                Helpers.showErrorDialog(context, context.getString(R.string.accept_request_lbl), context.getString(R.string.issue_accepted_by_you));
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
                break;
            case ErrCodes.INVALID_TOKEN:
                // An invalid token leads to logout only after the positive click; no status
                // callback is sent either way.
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
                // Any code without its own case fails silently: the listener hears false and no
                // dialog is shown.
                if (iAcceptIssue != null) iAcceptIssue.onOperationStatus(false);
        }
    }
}
