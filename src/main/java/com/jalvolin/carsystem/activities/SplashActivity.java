/*
 * Shows a tinted progress spinner and starts a background WaitThread that decides where the user
 * goes. With a stored auth token, it refreshes the push token, checks the account, and opens the
 * car list, dashboard, request details or feedback screen depending on the selected cars and the
 * operation log. Without a token, it waits out the rest of about one second and opens login. The
 * activity finishes after routing, and onDestroy sets the thread's stop flag so a pending jump to
 * login is dropped.
 */
package com.jalvolin.carsystem.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.controllers.LogOperationController;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.ACRPushTokenHelper;
import com.jalvolin.carsystem.utils.Helpers;

import java.util.ArrayList;
import java.util.Calendar;

public class SplashActivity extends ACRBaseActivity {

    /**
     * Kept so that a later start or onDestroy can stop the running thread.
     */
    private WaitThread waitThread = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showSplash();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopThread makes a thread still waiting before opening login return without navigating.
        if (this.waitThread != null) {
            try{
                this.waitThread.stopThread();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////

    private void showSplash(){
        ProgressBar customProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        customProgressBar.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#FBDE69"), PorterDuff.Mode.SRC_IN);
        //Start the thread that decides where to navigate, stopping one left from an earlier start
        if (this.waitThread != null) this.waitThread.stopThread();
        this.waitThread = new WaitThread();
        waitThread.start();
    }

    private boolean checkTokenAccount() {
        //Get token
        String token = ACRCarSystemSettings.getInstance().get(SplashActivity.this, "authtoken");
        if(!TextUtils.isEmpty(token)) {
            ACRPushTokenHelper.getInstance().initOrRefreshPushToken(this);

            //verify the status of Account
            Helpers.checkStatusAccount(this);

            //navigate to page
            final ArrayList<Integer> carIds = SelectedCarsController.getInstance().getSelectedCarItems();
            // Routing order: with no selected car, the car list opens; with cars but no operation
            // log, the dashboard; with an unfinished operation, request details; with a finished
            // one, the feedback screen.
            if(carIds.size() > 0) {
                if(!LogOperationController.getInstance().existsOpItems()) {
                    startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                } else {
                    if(!LogOperationController.getInstance().isOperationFinished())
                        startActivity(new Intent(SplashActivity.this, RequestDetailsActivity.class));
                    else
                        startActivity(new Intent(SplashActivity.this, RequestFeedbackActivity.class));
                }
            } else {
                startActivity(new Intent(SplashActivity.this, CarListActivity.class));
            }
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        }
        overridePendingTransition(0, 0);
        // Returns true on every path, so run finishes the activity right after this call.
        return true;
    }

    private class WaitThread extends Thread {
        /**
         * volatile so that a flag set from the main thread is seen by this thread between its
         * sleeps.
         */
        private volatile boolean shouldStop = false;
        private long waitTime = 1000; // one second

        public WaitThread() {
            super();
        }

        public void stopThread() {
            this.shouldStop = true;
        }

        @Override
        public void run() {
            long start = Calendar.getInstance().getTimeInMillis();
            //if has a token -> verify account -> navigate
            String token = ACRCarSystemSettings.getInstance().get(SplashActivity.this, "authtoken");
            // The token branch never checks shouldStop, so stopThread only affects the waiting
            // branch below.
            if (!TextUtils.isEmpty(token) && checkTokenAccount()) {
                //navigation already done by checkTokenAccount
                    finish();
                    return;
            } else {
                // Example: if reading the token took 10 ms, waitTime becomes 990 and the loop
                // sleeps 495 ms twice. If it took a second or more, waitTime becomes 1 and each
                // sleep is 1 / 2 = 0 ms.
                long duration = Calendar.getInstance().getTimeInMillis() - start;
                waitTime = waitTime - duration;
                if (waitTime <= 0) {
                    waitTime = 1;
                }

                // Sleeping in two halves lets a stop request be noticed halfway through the wait.
                for (int i = 0; i < 2; ++i) {
                    try {
                        Thread.sleep(waitTime / 2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A sleep that throws ends the thread without navigating.
                        return;
                    }
                    if (this.shouldStop) {
                        return;
                    }
                }

                if (this.shouldStop) {
                    return;
                }

                SplashActivity.this.startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                SplashActivity.this.overridePendingTransition(0, 0);

                finish();
            }
        }
    }
}
