/*
 * Shows the current availability status and pending requests for the selected cars, and lets the
 * user switch between free and unavailable. The stored "selstatus_servId" setting is the shared
 * state. checkStatusAccount reads it to decide what to draw, and the status button's click handler
 * writes the new value before the server is told. If the remote update fails, updateStatus writes
 * the previous value back, and then the screen is redrawn. Local broadcasts are received only
 * between onResume and onPause; they keep the requests button in step with status changes and with
 * requests arriving, being deleted or being revoked. The screen is drawn in onStart, so it is
 * rebuilt each time the activity becomes visible.
 */
package com.jalvolin.carsystem.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.asynctasks.UpdateStatusTypeTask;
import com.jalvolin.carsystem.controllers.RequestsController;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.controllers.StatusTypesController;
import com.jalvolin.carsystem.entities.Constants;
import com.jalvolin.carsystem.entities.StatusTypeItem;
import com.jalvolin.carsystem.gpslocationmodule.GPSService;
import com.jalvolin.carsystem.gpslocationmodule.GPSUtils;
import com.jalvolin.carsystem.interfaces.IActionClick;
import com.jalvolin.carsystem.interfaces.ISetStatusType;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.ACRPushTokenHelper;
import com.jalvolin.carsystem.utils.Helpers;
import com.jalvolin.carsystem.utils.circularbutton.CircularProgressButton;

import java.util.ArrayList;

/**
 * Class responsible to load dashboard activity.
 */
public class DashboardActivity extends ACRBaseActivity {

    /**
     * Intent receiver.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Dispatches on the intent action, and the three request actions share the same handling.
        // The status button broadcasts free or unavailable while this activity is resumed, so each
        // switch made on this screen also passes through this receiver.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Constants.BROADCAST_UNAVAILABLE_ACTION)) {
                /**
                 * Unavailable -> clear requests.
                 */
                GPSUtils.sendCurrentLocation(DashboardActivity.this);
                // Going unavailable drops every stored request, so the requests button is hidden
                // and the empty text is shown here directly instead of through
                // checkForStatusRequests.
                RequestsController.getInstance().deleteAllRequestItems();
                findViewById(R.id.btnRequests).setVisibility(View.GONE);
                findViewById(R.id.tv_requests_no_items).setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals(Constants.BROADCAST_FREE_ACTION)) {
                /**
                 * Check requests available.
                 */
                GPSUtils.sendCurrentLocation(DashboardActivity.this, false);
                // Going free re-reads the request store, which may show the requests button again.
                checkForStatusRequests();
            } else if(intent.getAction().equals(Constants.BROADCAST_RQ_RECEIVED_ACTION)) {
                /**
                 * Check requests available.
                 */
                checkForStatusRequests();
            } else if(intent.getAction().equals(Constants.BROADCAST_RQ_DELETED_ACTION)) {
                /**
                 * Check requests available.
                 */
                checkForStatusRequests();
            } else if(intent.getAction().equals(Constants.BROADCAST_RQ_REVOKE_ACTION)) {
                /**
                 * Check requests available.
                 */
                checkForStatusRequests();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout and the push token are set up here; listeners and the status display are
        // built in onStart, so they are rebuilt each time the screen returns.
        setContentView(R.layout.activity_dashboard);

        /**
         * Refresh Push Token.
         */
        ACRPushTokenHelper.getInstance().initOrRefreshPushToken(this);
    }

    /**
     * Method responsible to init notifications listener.
     */
    private void initNotifListeners() {
        // Registers for the two status actions and the three request actions. The unregister in
        // onPause pairs with this, so broadcasts sent while the activity is paused are not
        // delivered here.
        IntentFilter filterIntentActions = new IntentFilter();
        filterIntentActions.addAction(Constants.BROADCAST_UNAVAILABLE_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_FREE_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RQ_RECEIVED_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RQ_DELETED_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RQ_REVOKE_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filterIntentActions);
    }

    /**
     * Back is consumed and does nothing, so the back key never closes this screen; the change-car
     * dialog and the requests button navigate away explicitly.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume because onPause unregisters it each time.
        initNotifListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();

        /**
         * Pause response receiver.
         */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the status, the buttons and the header listener are rebuilt
        // after returning from another activity.
        loadDashboardInfos();
    }

    /**
     * Method responsible to load dashboard info.
     */
    private void loadDashboardInfos() {
        /**
         * Check if there are no selected cars
         */
        ArrayList<Integer> carIds = SelectedCarsController.getInstance().getSelectedCarItems();
        // With no selected car only the empty-requests text is shown: the account status is not
        // checked and the header button gets no listener.
        if(carIds.isEmpty()) {
            findViewById(R.id.tv_requests_no_items).setVisibility(View.VISIBLE);
        } else {
            /**
             * Check account status.
             */
            checkStatusAccount(true);

            /**
             * Add listeners.
             */
            findViewById(R.id.screenHeaderHomeButton).setOnClickListener(new View.OnClickListener() {
                // Asks for confirmation before changing car; on yes the car list opens without
                // animation and this activity finishes.
                @Override
                public void onClick(View v) {
                    /**
                     * Change car.
                     */
                    Helpers.showErrorDialog(DashboardActivity.this, getString(R.string.control_panel),
                            getString(R.string.change_car_msg), getString(R.string.yes),
                            getString(R.string.no), new IActionClick() {
                                @Override
                                public void onPositiveClick() {
                                    try {
                                        Intent carListIntent = new Intent(DashboardActivity.this, CarListActivity.class);
                                        carListIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(carListIntent);
                                        overridePendingTransition(0, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // finish runs even if starting the car list threw, since the
                                    // exception is only printed.
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                }
            });
        }
    }

    /**
     * Check if exists requests.
     */
    private void checkForStatusRequests() {
        // Resets the requests button to its green look at progress 0 before deciding whether to
        // show it, so an earlier progress state does not carry over.
        CircularProgressButton btnRequests = (CircularProgressButton) findViewById(R.id.btnRequests);

        /**
         * Check if requests btn exists.
         */
        if(btnRequests != null) {
            /**
             * Set btn style.
             */
            btnRequests.setStrokeColor(getResources().getColor(R.color.green));
            btnRequests.setBackgroundColor(getResources().getColor(R.color.green));
            btnRequests.setProgress(0);
        }

        // The request store decides visibility, and the button and the empty-list text are always
        // set opposite to each other.
        if(RequestsController.getInstance().existsRequestItems()) {
            findViewById(R.id.btnRequests).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_requests_no_items).setVisibility(View.GONE);

            /**
             * Add listeners.
             */
            btnRequests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent requestsIntent = new Intent(DashboardActivity.this, RequestsActivity.class);
                        requestsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(requestsIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This activity finishes after launching the requests screen, even if the
                    // launch threw.
                    finish();
                }
            });
        } else {
            findViewById(R.id.btnRequests).setVisibility(View.GONE);
            findViewById(R.id.tv_requests_no_items).setVisibility(View.VISIBLE);
            // Clearing the listener means the hidden button no longer keeps a click handler from
            // an earlier call.
            btnRequests.setOnClickListener(null);
        }
    }

    /**
     * Method responsible to check status account.
     */
    private void checkStatusAccount(boolean isFirstInit) {
        /**
         * Local db status type.
         */
        StatusTypeItem currentSelStatusItem = StatusTypesController.getInstance()
                .getStatusItemById((int) ACRCarSystemSettings.getInstance().getLong(this, "selstatus_servId", -1));

        // The stored id defaults to -1 and is cast to int before the lookup. When no item matches,
        // the label reads unavailable and the button offers free with -1 as the id to restore on
        // failure. The requests button is hidden and the location is sent.
        if(currentSelStatusItem == null) {
            refreshCurrentStatusInfo(Constants.STATUS_UNAVAILABLE_TAG);
            changeStatus(Constants.STATUS_FREE_TAG, -1);
            findViewById(R.id.btnRequests).setVisibility(View.GONE);
            findViewById(R.id.tv_requests_no_items).setVisibility(View.VISIBLE);
            GPSUtils.sendCurrentLocation(this);
        } else {
            // An unavailable item is drawn the same way as the no-match case, except that its own
            // server id is passed as the value to restore.
            if (currentSelStatusItem.getTag().equals(Constants.STATUS_UNAVAILABLE_TAG)) {
                refreshCurrentStatusInfo(Constants.STATUS_UNAVAILABLE_TAG);
                changeStatus(Constants.STATUS_FREE_TAG, currentSelStatusItem.getServerCarID());
                findViewById(R.id.btnRequests).setVisibility(View.GONE);
                findViewById(R.id.tv_requests_no_items).setVisibility(View.VISIBLE);
                GPSUtils.sendCurrentLocation(this);
            } else {
                /**
                 * Check if GPS Must init/stop.
                 */
                if(isFirstInit) {
                    // Only the first pass from loadDashboardInfos closes the GPS service and sends
                    // the location with the false flag; the redraw after a status update passes
                    // false and skips this.
                    GPSService.getInstance().closeGPS();
                    GPSUtils.sendCurrentLocation(this, false);
                }

                // Any other tag is drawn as free: the requests button follows the request store
                // and the status button offers unavailable. Example: a stored id of 7 whose tag is
                // free shows the free label and passes 7, so a failed switch to unavailable writes
                // 7 back.
                checkForStatusRequests();
                refreshCurrentStatusInfo(Constants.STATUS_FREE_TAG);
                changeStatus(Constants.STATUS_UNAVAILABLE_TAG, currentSelStatusItem.getServerCarID());
            }
        }
    }

    /**
     * Method responsible to show the current status.
     */
    private void refreshCurrentStatusInfo(String statusTag) {
        // The label text is the status name for the tag. Only the unavailable and free tags set a
        // colour, so any other tag keeps the previous colour.
        String statusName = StatusTypesController.getInstance().getStatusName(statusTag);
        TextView current_status = (TextView)findViewById(R.id.current_status);
        if(current_status != null) {
            current_status.setText(statusName);

            if(statusTag.equals(Constants.STATUS_UNAVAILABLE_TAG)) {
                /**
                 * Red status.
                 */
                current_status.setTextColor(Color.RED);
            } else if(statusTag.equals(Constants.STATUS_FREE_TAG)) {
                /**
                 * Green status.
                 */
                current_status.setTextColor(getResources().getColor(R.color.green));
            }
        }
    }

    /**
     * Method responsible to change status to selected.
     */
    private void changeStatus(String statusTag, final int oldStatusServerId) {
        // item is the status the button would switch to, not the current one. Its name is set on
        // every text state of the button, so the label does not change as the progress moves.
        final StatusTypeItem item = StatusTypesController.getInstance().getStatusItemByTag(statusTag);

        final CircularProgressButton btnStatus = (CircularProgressButton) findViewById(R.id.btnStatus);
        if(btnStatus != null) {
            /**
             * Set texts and btns style.
             */
            btnStatus.setText(item.getName());
            btnStatus.setCompleteText(item.getName());
            btnStatus.setErrorText(item.getName());
            btnStatus.setIdleText(item.getName());
            btnStatus.setTextColor(Color.BLACK);

            // When the stored id already equals the target's server id, the button is drawn in the
            // base colour at progress 100 with no click handler, so that status cannot be picked
            // again. Otherwise it is blue at progress 0 and clickable.
            if(ACRCarSystemSettings.getInstance().getLong(this, "selstatus_servId", -1) == item.getServerCarID()) {
                btnStatus.setStrokeColor(getResources().getColor(R.color.acr_base_color));
                btnStatus.setBackgroundColor(getResources().getColor(R.color.acr_base_color));
                btnStatus.setOnClickListener(null);
                btnStatus.setProgress(100);
            } else {
                btnStatus.setStrokeColor(getResources().getColor(R.color.cpb_blue));
                btnStatus.setBackgroundColor(getResources().getColor(R.color.cpb_blue));
                btnStatus.setProgress(0);

                btnStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The target's tag is looked up again by its server id. Switching to
                        // unavailable needs a confirmation dialog, while switching to free happens
                        // at once.
                        if(StatusTypesController.getInstance().getStatusTagName(item.getServerCarID()).equals(Constants.STATUS_UNAVAILABLE_TAG)) {
                            Helpers.showErrorDialog(DashboardActivity.this, getString(R.string.status_update),
                                    getString(R.string.change_status_to_unavailable_msg), getString(R.string.yes),
                                    getString(R.string.no), new IActionClick() {
                                        // On confirmation the target id is written to the setting
                                        // before the server is asked, which is why updateStatus
                                        // must restore oldStatusServerId when the task reports
                                        // failure.
                                        @Override
                                        public void onPositiveClick() {

                                            /**
                                             * Store selected status item.
                                             */
                                            ACRCarSystemSettings.getInstance().putLong(DashboardActivity.this,
                                                    "selstatus_servId", item.getServerCarID());

                                            // Indeterminate mode at progress 50 keeps the button
                                            // busy until checkStatusAccount redraws it from the
                                            // task's callback.
                                            btnStatus.setIndeterminateProgressMode(true);
                                            btnStatus.setProgress(50);

                                            /**
                                             * Send unavailable notification.
                                             */
                                            LocalBroadcastManager.getInstance(DashboardActivity.this).sendBroadcast(new Intent(Constants.BROADCAST_UNAVAILABLE_ACTION));

                                            // The unavailable broadcast above reaches this
                                            // activity's own receiver, which clears the requests;
                                            // the task then confirms the stored id or rolls it
                                            // back.
                                            updateStatus(oldStatusServerId);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    });
                        } else {
                            /**
                             * Store selected status item.
                             */
                            ACRCarSystemSettings.getInstance().putLong(DashboardActivity.this,
                                    "selstatus_servId", item.getServerCarID());

                            // Same sequence as the unavailable branch but without the dialog; the
                            // free broadcast makes the receiver send the location and recheck
                            // requests.
                            btnStatus.setIndeterminateProgressMode(true);
                            btnStatus.setProgress(50);

                            /**
                             * Send free notification.
                             */
                            LocalBroadcastManager.getInstance(DashboardActivity.this).sendBroadcast(new Intent(Constants.BROADCAST_FREE_ACTION));

                            updateStatus(oldStatusServerId);
                        }
                    }
                });
            }
        }
    }

    /**
     * Try to update on remote service.
     */
    private void updateStatus(final int oldStatusServerId) {
        // The task is built with true and -1 as given. Its callback is where the busy button is
        // redrawn, because checkStatusAccount(false) rebuilds both buttons from the stored id.
        UpdateStatusTypeTask updateStatusTask = new UpdateStatusTypeTask(DashboardActivity.this, true, -1, new ISetStatusType() {
            @Override
            public void onOperationStatus(boolean isUpdated) {
                // On failure the id saved before the click is written back, so the redraw shows
                // the previous status again; on success the new id stays.
                if(!isUpdated) {
                    /**
                     * Restore last status.
                     */
                    ACRCarSystemSettings.getInstance().putLong(DashboardActivity.this,
                            "selstatus_servId", oldStatusServerId);
                }

                // false skips closing the GPS service, which only the first load does.
                checkStatusAccount(false);
            }

            @Override
            public void onLogoutApplication() {
                // A logout signal from the task is passed on to logoutApp with true.
                logoutApp(true);
            }
        });

        // The result arrives only through the callback; nothing here waits for it.
        updateStatusTask.execute();
    }

}
