/*
 * Logs the user in by email and password on a background thread and reports success or failure to
 * an IAuthenticate listener on the UI thread. A non-cancelable progress dialog covers the call.
 * doInBackground checks connectivity before passing the context and credentials to
 * Gateway.authenticate. onPostExecute maps the returned code to an error dialog plus
 * onAuthStatus(false), or to onAuthStatus(true) on LOGIN_OK.
 */
package com.jalvolin.carsystem.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.interfaces.IAuthenticate;
import com.jalvolin.carsystem.utils.ErrCodes;
import com.jalvolin.carsystem.utils.Helpers;

/**
 * Async task for application's authentication. Return integer code depending on the execution status
 */
public class AuthenticateTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private String email, password;
    private IAuthenticate iAuthOp;
    private ProgressDialog authDialog;

    public AuthenticateTask(Context context, String email, String password, IAuthenticate iauth) {
        this.context = context;
        this.email = email;
        this.password = password;
        this.iAuthOp = iauth;
    }

    @Override
    protected void onPreExecute() {
        authDialog = new ProgressDialog(context);
        authDialog.setMessage(context.getString(R.string.please_wait));
        authDialog.setCancelable(false);
        // The dialog stays until onPostExecute, so the user cannot start a second login from the
        // same screen while this one runs.
        authDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Defaults to the offline code, so no network call is made without a connection.
        Integer retRs = ErrCodes.NO_INTERNET_CONNECTION;
        if (Helpers.isPhoneConnected(context)) {
            retRs = Gateway.authenticate(context, email, password);
        }
        return retRs;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (authDialog != null) authDialog.dismiss();
        switch (result) {
            // Login success is signalled by LOGIN_OK rather than the SUCCESS_OP code that the
            // issue tasks use; no other value yields true.
            case ErrCodes.LOGIN_OK:
                if (iAuthOp != null)
                    iAuthOp.onAuthStatus(true);
                break;
            case ErrCodes.NO_INTERNET_CONNECTION:
                Helpers.showErrorDialog(context, context.getString(R.string.auth), context.getString(R.string.check_connection));
                if (iAuthOp != null) iAuthOp.onAuthStatus(false);
                break;
            case ErrCodes.UNEXPECTED_SERVER_CRASH:
                Helpers.showErrorDialog(context, context.getString(R.string.auth), context.getString(R.string.server_conn_err));
                if (iAuthOp != null) iAuthOp.onAuthStatus(false);
                break;
            case ErrCodes.INVALID_INPUT:
                Helpers.showErrorDialog(context, context.getString(R.string.auth), context.getString(R.string.invalid_input));
                if (iAuthOp != null) iAuthOp.onAuthStatus(false);
                break;
            // Bad credentials show the same invalid_input message as malformed input, so the user
            // sees one message for both cases.
            case ErrCodes.INVALID_LOGIN:
                Helpers.showErrorDialog(context, context.getString(R.string.auth), context.getString(R.string.invalid_input));
                if (iAuthOp != null) iAuthOp.onAuthStatus(false);
                break;
            case ErrCodes.INVALID_DEVICE:
                Helpers.showErrorDialog(context, context.getString(R.string.auth), context.getString(R.string.invalid_device));
                if (iAuthOp != null) iAuthOp.onAuthStatus(false);
                break;
            // Unlisted codes report false to the listener without showing any dialog.
            default:
                if (iAuthOp != null) iAuthOp.onAuthStatus(false);
        }
    }
}
