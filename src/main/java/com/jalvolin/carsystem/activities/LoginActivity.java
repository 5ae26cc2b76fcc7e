/*
 * Signs the user in from an email and password form. login checks connectivity and validates the
 * fields, then disables the button and shows a progress dialog while AuthenticateTask runs. The
 * task's callback re-enables the button and dismisses the dialog. On success the account status is
 * checked, the car list opens with its refresh flag set, and this activity finishes. Back sends
 * the whole task to the background instead of closing the screen.
 */
package com.jalvolin.carsystem.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.asynctasks.AuthenticateTask;
import com.jalvolin.carsystem.interfaces.IAuthenticate;
import com.jalvolin.carsystem.utils.AuthOperations;
import com.jalvolin.carsystem.utils.Helpers;

/**
 * Class responsible to login.
 */
public class LoginActivity extends ACRBaseActivity {

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    /**
     * Listeners are attached on every start; setting the click listener again replaces the old
     * one, so only one handler stays.
     */
    protected void onStart() {
        super.onStart();
        initListeners();
    }

    /**
     * Add listeners to UI.
     */
    private void initListeners() {
        Button btn_login = (Button) findViewById(R.id.btn_login);
        if(btn_login != null) {
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
        }
    }

    /**
     * Make login.
     */
    public void login() {

        // Connectivity is checked before the fields, so an offline user sees only the connection
        // dialog and no field check runs.
        if(!Helpers.isPhoneConnected(this)) {
            Helpers.showErrorDialog(this, getString(R.string.auth), getString(R.string.check_connection));
            return;
        }

        final Button btn_login = (Button) findViewById(R.id.btn_login);
        final EditText emailText = (EditText) findViewById(R.id.input_email);
        final EditText passwordText = (EditText) findViewById(R.id.input_password);

        // validate has already shown its own dialog, so onLoginFailed only re-enables the button,
        // which is still enabled here.
        if (!validate(emailText, passwordText)) {
            onLoginFailed(btn_login);
            return;
        }

        // The button stays disabled while the task runs, so repeated taps cannot start a second
        // authentication; both outcomes in the callback enable it again.
        btn_login.setEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(this,  R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();

        AuthenticateTask authTask = new AuthenticateTask(this, email, password, new IAuthenticate() {
            @Override
            public void onAuthStatus(boolean isAuth) {
                if (isAuth) {
                    onLoginSuccess(btn_login);
                } else {
                    onLoginFailed(btn_login);
                }
                // The dialog is dismissed after either outcome; on success this happens after the
                // car list has been started and finish called.
                progressDialog.dismiss();
            }
        });

        authTask.execute();

    }

    /**
     * Keep application active.
     */
    @Override
    public void onBackPressed(){
        // moveTaskToBack(true) sends the app to the background instead of finishing this activity,
        // so back never leaves the login screen for an earlier one.
        moveTaskToBack(true);
    }

    /**
     * Method called when login is a success.
     */
    public void onLoginSuccess(Button btn_login) {
        // The account status is checked through Helpers before the car list opens, and
        // CarListActivity.REFRESH_DATA is passed as true.
        btn_login.setEnabled(true);

        /**
         * Login success -> Check account status.
         */
        Helpers.checkStatusAccount(this);

        /**
         * Login success -> Open car list and refresh its data.
         */
        try {
            Intent carListIntent = new Intent(this, CarListActivity.class);
            carListIntent.putExtra(CarListActivity.REFRESH_DATA, true);
            startActivity(carListIntent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finish runs even if starting the car list threw, since the exception is only printed.
        finish();
    }

    /**
     * Method called when login is not a success.
     */
    public void onLoginFailed(Button btn_login) {

        btn_login.setEnabled(true);
    }

    /**
     * Checks run in order and stop at the first failure, which gets one dialog and focus on its
     * field: empty email, then empty password, then the password format through
     * AuthOperations.checkPassword. The email is only checked for emptiness here. An invalid
     * password is also selected so that retyping replaces it.
     */
    private boolean validate(EditText emailView, EditText passwordView) {
        boolean isValid = false;

        //
        // Check Fields
        //
        if(!AuthOperations.validateEmptyString(emailView.getText().toString())) {
            Helpers.showErrorDialog(this, getString(R.string.auth), getString(R.string.please_fill_email));
            emailView.requestFocus();
        } else if(!AuthOperations.validateEmptyString(passwordView.getText().toString())) {
            Helpers.showErrorDialog(this, getString(R.string.auth), getString(R.string.please_fill_password));
            passwordView.requestFocus();
        } else if(!AuthOperations.checkPassword(passwordView.getText().toString())) {
            Helpers.showErrorDialog(this, getString(R.string.auth), getString(R.string.enter_valid_psw));
            passwordView.selectAll();
            passwordView.requestFocus();
        } else {
            isValid = true;
        }

        return isValid;
    }
}
