/*
 * Base activity that the app's screens extend, sharing lifecycle bookkeeping, logout and location
 * checks. Each instance records itself in static fields when created and leaves the stack when
 * destroyed. Logout either clears the stored auth token and opens the login screen directly, or
 * first sends an unavailable status to the server and does that from the task's callback. Location
 * checking runs only while a token is stored; it prompts to enable a provider or to grant
 * permissions, and the results come back through onActivityResult and onRequestPermissionsResult,
 * which send the current location once everything is in place.
 */
package com.jalvolin.carsystem.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.asynctasks.UpdateStatusTypeTask;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.controllers.StatusTypesController;
import com.jalvolin.carsystem.entities.Constants;
import com.jalvolin.carsystem.gpslocationmodule.GPSUtils;
import com.jalvolin.carsystem.gpslocationmodule.LocationService;
import com.jalvolin.carsystem.interfaces.ISetStatusType;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;

import java.util.Vector;

public class ACRBaseActivity extends AppCompatActivity {

    /**
     * Holds the last activity that passed through onCreate here; onDestroy does not clear it, so
     * it can refer to a finished activity.
     */
    @SuppressWarnings("unused")
    public static Activity _currentActivity;
    /**
     * Live instances in creation order: added in onCreate, removed in onDestroy; Vector
     * synchronizes each single call.
     */
    public static Vector<Activity> activityStack = new Vector<>();

    /**
     * Request code for the system location-settings screen, matched in onActivityResult.
     */
    public static final int ACTION_SECURITY_SETTINGS_FLAG = 11101;
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    private int REQUEST_LOCATION = 1121;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Passing 0 turns off window animations, in line with the overridePendingTransition(0, 0)
        // calls elsewhere in this class.
        getWindow().setWindowAnimations(0);

        restrictNonTabletsToPortait();

        _currentActivity = this;
        activityStack.add(this);

        // Without a stored token this check returns at once, so screens shown before login get no
        // location prompt.
        checkLocationServices();
    }

    /**
     * Logout action from application
     *
     * @param serverError whether the logout was caused by a server error
     */
    public void logoutApp(boolean serverError) {

        // With the token removed, checkLocationServices returns false early in activities created
        // afterwards until a new token is stored.
        ACRCarSystemSettings.getInstance().delete(ACRBaseActivity.this, "authtoken");

        try {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loginIntent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if starting the login screen threw, so this activity closes either way.
        finish();
    }

    /**
     * Logout action from main menu
     */
    public void logoutMainMenu() {
        // Sends the unavailable status to the server before leaving, where logoutApp drops the
        // token at once.
        updateStatusOnLogOut(Constants.STATUS_UNAVAILABLE_TAG);
    }

    private void updateStatusOnLogOut(String statusTagName) {
        // The server id is stored under selstatus_servId before the request is sent, so it stays
        // stored whatever the task reports; CarListActivity reads this key when cars are chosen
        // again.
        final int statusServer = StatusTypesController.getInstance().getStatusServerId(statusTagName);
        ACRCarSystemSettings.getInstance().putLong(ACRBaseActivity.this, "selstatus_servId", statusServer);

        UpdateStatusTypeTask updateStatusTask = new UpdateStatusTypeTask(this, true, statusServer, new ISetStatusType() {
            @Override
            public void onOperationStatus(boolean successOp) {

                // Only a confirmed status change clears the selected cars and stops the location
                // service; the token removal and login redirect below run on failure too.
                if (successOp) {
                    SelectedCarsController.getInstance().deleteAllItems();
                    stopService(new Intent(ACRBaseActivity.this, LocationService.class));
                }

                ACRCarSystemSettings.getInstance().delete(ACRBaseActivity.this, "authtoken");

                try {
                    Intent loginIntent = new Intent(ACRBaseActivity.this, LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ACRBaseActivity.this.startActivity(loginIntent);
                    overridePendingTransition(0, 0);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLogoutApplication() {

                // A forced logout reported by the task gets the same token removal and redirect,
                // but leaves the selected cars and the location service untouched.
                ACRCarSystemSettings.getInstance().delete(ACRBaseActivity.this, "authtoken");

                try {
                    Intent loginIntent = new Intent(ACRBaseActivity.this, LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ACRBaseActivity.this.startActivity(loginIntent);
                    overridePendingTransition(0, 0);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        updateStatusTask.execute();
    }

    protected void restrictNonTabletsToPortait() {
        // When the isTablet resource is false the screen is locked to portrait; otherwise
        // orientation is left to the system.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The indexOf check means an activity that was never added is not removed.
        if (ACRBaseActivity.activityStack.indexOf(this) >= 0) {
            ACRBaseActivity.activityStack.remove(this);
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    protected boolean checkLocationServices() {

        // Becomes true only when a token exists, a provider is on and a location permission is
        // already held; false also covers the cases where a dialog or permission prompt has just
        // been opened.
        boolean hasAllService = false;

        String token = ACRCarSystemSettings.getInstance().get(ACRBaseActivity.this, "authtoken");
        if (TextUtils.isEmpty(token)) {
            return hasAllService;
        }

        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        if (lm == null) {
            lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        }

        // Each provider is queried in its own try block, so an exception from one leaves that flag
        // false without skipping the other.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        // With both providers off the user is offered the location settings screen; the dialog
        // cannot be cancelled, so one of its two buttons has to be pressed.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            dialog.setCancelable(false);
            dialog.setTitle(getResources().getString(R.string.gps_network_not_enabled));
            dialog.setMessage(getResources().getString(R.string.open_location_settings));
            dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The result comes back to onActivityResult, which runs this check again.
                    startActivityForResult(myIntent, ACTION_SECURITY_SETTINGS_FLAG);
                }
            });
            dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // check permissions
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The prompt appears only when neither permission is held; holding either one is
                // enough to reach the true branch.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            } else {
                hasAllService = true;
            }
        }

        return hasAllService;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        switch (requestCode) {
            // On return from the settings screen the check runs again, which can show the dialog
            // or permission prompt again, and the location is sent only once it passes.
            case ACTION_SECURITY_SETTINGS_FLAG:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (checkLocationServices()) {
                            GPSUtils.sendCurrentLocation(ACRBaseActivity.this);
                        }
                    }
                });
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Needs two results with the first, fine location, granted; an empty result from a
        // cancelled prompt fails the length test, and fine denied with coarse granted sends
        // nothing.
        if (requestCode == REQUEST_LOCATION && (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                GPSUtils.sendCurrentLocation(this);
            }
        }
    }
}
