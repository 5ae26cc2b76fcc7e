/*
 * Lists the stored requests and lets the user open one whose car is among the selected cars. On
 * each start it clears the current notification and, only when at least one car is selected, wires
 * the home button and builds the list. While the screen is resumed, a local broadcast receiver
 * rebuilds the list when requests arrive or change. On deletion or revocation it either rebuilds
 * the list or, if no requests remain, shows a dialog that leads back to the dashboard.
 */
package com.jalvolin.carsystem.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.adapters.RecViewRequestsAdapter;
import com.jalvolin.carsystem.controllers.RequestsController;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.entities.Constants;
import com.jalvolin.carsystem.entities.RequestItem;
import com.jalvolin.carsystem.interfaces.IActionClick;
import com.jalvolin.carsystem.pushnotification.NotificationHelper;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.Helpers;

import java.util.ArrayList;

public class RequestsActivity extends ACRBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NotificationHelper.clearCurrentNotification(this);
        loadInfos();
    }

    private void initNotifListeners(){
        IntentFilter filterIntentActions = new IntentFilter();
        filterIntentActions.addAction(Constants.BROADCAST_RQ_RECEIVED_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RQ_UPDATED_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RQ_DELETED_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RQ_REVOKE_ACTION);
        // Paired with the unregister in onPause, so each resume registers the receiver again after
        // the previous pause removed it.
        LocalBroadcastManager.getInstance(RequestsActivity.this).registerReceiver(mMessageReceiver, filterIntentActions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register to receive messages.
        initNotifListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, and the header home button is the way to the dashboard.
        return;
    }

    //////////////////////////////////////////////////////////////////////////////

    private void loadInfos(){
        final ArrayList<Integer> carIds = SelectedCarsController.getInstance().getSelectedCarItems();
        // With no selected car, the home button gets no listener and the list is not built.
        if(carIds.isEmpty()){
            //nothing
        } else {
            findViewById(R.id.screenHeaderHomeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent dashboardIntent = new Intent(RequestsActivity.this, DashboardActivity.class);
                        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(dashboardIntent);
                        overridePendingTransition(0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // finish runs whether or not starting the dashboard threw.
                    finish();
                }
            });

            loadRequestsList();
        }
    }

    private void loadRequestsList(){
        RecyclerView rv_requests = (RecyclerView)findViewById(R.id.rv_requests);
        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv_requests.setLayoutManager(llm);
        // A fixed size lets the RecyclerView skip re-measuring itself when its item content
        // changes.
        rv_requests.setHasFixedSize(true);

        // Called again on each broadcast: a fresh adapter over a freshly read list replaces the
        // old one rather than updating it.
        final ArrayList<RequestItem> rqItemLst = RequestsController.getInstance().getAllRequestItems();
        RecViewRequestsAdapter adapter = new RecViewRequestsAdapter(rqItemLst, new IRequestDetails() {
            @Override
            public void onClickRequestDetails(RequestItem rqItem) {
                // A request whose car is not in the selected set only shows an error and opens
                // nothing.
                boolean bAvailable = SelectedCarsController.getInstance().isSelectedCar(rqItem.getCarId());
                if(!bAvailable) {
                    Helpers.showErrorDialog(RequestsActivity.this,
                            RequestsActivity.this.getString(R.string.request_list),
                            RequestsActivity.this.getString(R.string.rq_no_available_car), null);
                } else {
                    try {
                        // RequestFeedbackActivity later reads this key to show the car, so it is
                        // stored before the details screen opens.
                        ACRCarSystemSettings.getInstance().putLong(RequestsActivity.this, "selcaritem_servId", rqItem.getCarId());
                        Intent rqDetailsIntent = new Intent(RequestsActivity.this, RequestDetailsActivity.class);
                        // getServerCarID is what is passed as RQ_SERVERID.
                        rqDetailsIntent.putExtra(RequestDetailsActivity.RQ_SERVERID, rqItem.getServerCarID());
                        rqDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(rqDetailsIntent);
                        overridePendingTransition(0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rv_requests.setAdapter(adapter);
    }

    private void checkAndReloadRequests(int stringResId) {
        // If requests are left, the list is rebuilt. If the last one is gone, the dialog's
        // positive button goes to the dashboard and its negative button keeps this empty screen.
        if (RequestsController.getInstance().existsRequestItems()) {
            loadRequestsList();
        } else {
            Helpers.showErrorDialog(this,
                    getString(R.string.request_list),
                    getString(stringResId),
                    new IActionClick() {
                        @Override
                        public void onPositiveClick() {
                            try {
                                Intent dashboardIntent = new Intent(RequestsActivity.this, DashboardActivity.class);
                                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(dashboardIntent);
                                overridePendingTransition(0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                            return;
                        }
                    });
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Received and updated requests only need a rebuild. Deleted and revoked ones may
            // leave the list empty, so they go through checkAndReloadRequests with the message for
            // their case.
            if (intent.getAction().equals(Constants.BROADCAST_RQ_RECEIVED_ACTION) || intent.getAction().equals(Constants.BROADCAST_RQ_UPDATED_ACTION)) {
                loadRequestsList();
            } else if (intent.getAction().equals(Constants.BROADCAST_RQ_DELETED_ACTION)) {
                //clear notifications tray when a request is deleted
                NotificationHelper.clearCurrentNotification(RequestsActivity.this);
                checkAndReloadRequests(R.string.no_issue_available);
            } else if (intent.getAction().equals(Constants.BROADCAST_RQ_REVOKE_ACTION)) {
                //clear notifications tray when a request is revoked
                NotificationHelper.clearCurrentNotification(RequestsActivity.this);
                checkAndReloadRequests(R.string.current_issue_revoked);
            }
        }
    };

    /**
     * Passed to the RecViewRequestsAdapter constructor; the activity's implementation checks the
     * car and opens the tapped request.
     */
    public interface IRequestDetails {
        public void onClickRequestDetails(RequestItem rqItem);
    }
}
