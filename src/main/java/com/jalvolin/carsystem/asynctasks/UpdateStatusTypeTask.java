/*
 * Sends one status change for the currently selected cars to the server in the background,
 * optionally behind a progress dialog the user cannot cancel. onPreExecute shows the dialog.
 * doInBackground waits briefly, checks connectivity and reads the stored auth token and status id.
 * It then passes the car ids held by SelectedCarsController to Gateway.updateStatus. onPostExecute
 * closes the dialog, turns the returned code into an error dialog where one applies, and reports
 * the outcome through ISetStatusType.
 */
package com.jalvolin.carsystem.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.interfaces.IActionClick;
import com.jalvolin.carsystem.interfaces.ISetStatusType;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.ErrCodes;
import com.jalvolin.carsystem.utils.Helpers;

import java.util.ArrayList;

public class UpdateStatusTypeTask extends AsyncTask<Void, Void, Integer> {

    private ISetStatusType iSetStatusType;

    private Context context;
    private ProgressDialog statusDialog;

    private boolean displayDialog = false;
    /**
     * A value of -1 means no status was passed in, so the status id stored under
     * "selstatus_servId" is used instead.
     */
    private int statusServerId = -1;

    public UpdateStatusTypeTask(Context context, boolean displayDialog, int statusServerId, ISetStatusType iSetStatusType) {
        this.context = context;
        this.displayDialog = displayDialog;
        this.statusServerId = statusServerId;
        this.iSetStatusType = iSetStatusType;
    }

    @Override
    protected void onPreExecute() {
        if (displayDialog) {
            statusDialog = new ProgressDialog(context);
            statusDialog.setMessage(context.getString(R.string.please_wait));
            // The dialog cannot be dismissed by the user; it stays up until onPostExecute closes
            // it.
            statusDialog.setCancelable(false);
            statusDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // A fixed 500 ms pause before any work; an interrupt is only logged and the task
            // carries on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Integer retRs;
        if (Helpers.isPhoneConnected(context)) {
            String apiToken = ACRCarSystemSettings.getInstance().get(context, "authtoken");

            int statusId;
            if (statusServerId == -1) {
                // The stored value is a long and is narrowed to int by the cast.
                statusId = (int) ACRCarSystemSettings.getInstance().getLong(context, "selstatus_servId");
            } else {
                statusId = statusServerId;
            }

            // The selection is read from the shared controller when the background step runs, not
            // when the task was created.
            ArrayList<Integer> carIds = SelectedCarsController.getInstance().getSelectedCarItems();

            retRs = Gateway.updateStatus(apiToken, String.valueOf(statusId), carIds);

        } else {
            // no network connection
            retRs = ErrCodes.NO_INTERNET_CONNECTION;
        }

        return retRs;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The dialog exists only when displayDialog was true, hence the null check.
        if (statusDialog != null) {
            statusDialog.dismiss();
        }

        if (result == ErrCodes.SUCCESS_OP) {
            if (iSetStatusType != null) {
                iSetStatusType.onOperationStatus(true);
            }
        } else {
            switch (result) {
                case ErrCodes.INVALID_TOKEN:
                    // An invalid token returns early, so onOperationStatus(false) is not called.
                    // Confirming the dialog asks the callback to log out, and the negative button
                    // does nothing.
                    Helpers.showErrorDialog(context,
                            context.getString(R.string.status_update),
                            context.getString(R.string.invalid_token),
                            new IActionClick() {
                                @Override
                                public void onPositiveClick() {
                                    if (iSetStatusType != null) {
                                        iSetStatusType.onLogoutApplication();
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                    return;

                // The remaining known codes show a dialog and fall through to report failure; any
                // unlisted code reports failure without a dialog.
                case ErrCodes.INVALID_DEVICE:
                    Helpers.showErrorDialog(context,
                            context.getString(R.string.status_update),
                            context.getString(R.string.invalid_device));
                    break;

                case ErrCodes.NO_INTERNET_CONNECTION:
                    Helpers.showErrorDialog(context,
                            context.getString(R.string.status_update),
                            context.getString(R.string.check_connection));
                    break;

                case ErrCodes.UNEXPECTED_SERVER_CRASH:
                    Helpers.showErrorDialog(context,
                            context.getString(R.string.status_update),
                            context.getString(R.string.server_conn_err));
                    break;
                default:
                    break;
            }
            if (iSetStatusType != null) {
                iSetStatusType.onOperationStatus(false);
            }
        }
    }
}
