/*
 * Shows one request, picked by an int intent extra, and moves it through accepting, reaching and
 * finishing against the server. onStart picks one of two modes from LogOperationController. With
 * no logged operation it runs a fresh-request flow, where the user accepts through a dialog that
 * asks for a time estimate and a cost. Once an accepted request is logged, it restores the step
 * that was saved and wires a single action button to the next step. The rqServerId and
 * loadedDataFromDb fields are shared by these paths and by a local broadcast receiver. That
 * receiver is live only between onResume and onPause and reacts to accept, update, delete, revoke
 * and tow-location events. A map fragment shows either the request position or a tow route.
 */
package com.jalvolin.carsystem.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.asynctasks.AcceptIssueTypeTask;
import com.jalvolin.carsystem.asynctasks.IssueFeedbackOperationTask;
import com.jalvolin.carsystem.asynctasks.IssueLogActionTask;
import com.jalvolin.carsystem.asynctasks.RequestItemLocationWorkerTask;
import com.jalvolin.carsystem.controllers.CarsController;
import com.jalvolin.carsystem.controllers.LogOperationController;
import com.jalvolin.carsystem.controllers.RequestsController;
import com.jalvolin.carsystem.controllers.TowLocationController;
import com.jalvolin.carsystem.entities.ActionNameType;
import com.jalvolin.carsystem.entities.CarItem;
import com.jalvolin.carsystem.entities.Constants;
import com.jalvolin.carsystem.entities.OperationNameType;
import com.jalvolin.carsystem.entities.RequestItem;
import com.jalvolin.carsystem.entities.TowLocationtItem;
import com.jalvolin.carsystem.interfaces.IAcceptIssue;
import com.jalvolin.carsystem.interfaces.IActionClick;
import com.jalvolin.carsystem.pushnotification.NotificationHelper;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.Helpers;
import com.jalvolin.carsystem.utils.WorkaroundMapFragment;
import com.jalvolin.carsystem.utils.circularbutton.CircularProgressButton;
import com.jalvolin.carsystem.utils.gmaphelper.DownloadGMapRouteTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RequestDetailsActivity extends ACRBaseActivity {
    /**
     * Intent extra key for the request server id, read as an int; a missing extra gives -1.
     */
    public static final String RQ_SERVERID = "rqserverId";

    /**
     * Assigned whenever a map is set up, and used by the map touch listener to stop this scroll
     * view from taking map gestures.
     */
    private NestedScrollView nestedScrollView;

    /**
     * Server id of the request on screen, where -1 means none. In accepted mode it is overwritten
     * with the id held by LogOperationController, so it can differ from the intent extra.
     */
    private int rqServerId = -1;
    /**
     * When true, the next operation-spinner selection callback is swallowed instead of being sent
     * to the server. setViewForAcceptedIssue sets it before restoring a REACHED request, because
     * the restored spinner selection would otherwise be reported back as a new user choice.
     * onStart resets it, and so does the adapter when it draws the hint position.
     */
    private boolean loadedDataFromDb = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        rqServerId = -1;
        // A missing extra leaves -1, which loadRequestDetailsPage treats as no request and hides
        // the details page.
        rqServerId = getIntent().getIntExtra(RQ_SERVERID, -1);
    }

    /**
     * One receiver instance handles all five actions. Registration happens on every onResume and
     * is paired with the unregister in onPause, so events only reach this screen while it is in
     * the foreground.
     */
    private void initNotifListeners() {
        //init broadcast receivers
        IntentFilter filterIntentActions = new IntentFilter();
        filterIntentActions.addAction(Constants.BROADCAST_RQ_ACCEPTED_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RQ_UPDATED_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RQ_DELETED_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RQ_REVOKE_ACTION);
        filterIntentActions.addAction(Constants.BROADCAST_RECEIVED_TOW_LOCATION);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver, filterIntentActions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initNotifListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume. Broadcasts sent while paused are not replayed,
        // so the screen is rebuilt from stored data in onStart instead.
        LocalBroadcastManager.getInstance(RequestDetailsActivity.this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Runs on every start, so coming back from another screen rebuilds the views. Any logged
     * operation item switches to accepted mode, and that mode ignores the intent extra.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadedDataFromDb = false;
        if (!LogOperationController.getInstance().existsOpItems()) {
            loadInfos();
        } else {
            setViewForAcceptedIssue();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the screen when no operation item is logged. While a request is
        // accepted and in progress the press is swallowed.
        if (!LogOperationController.getInstance().existsOpItems())
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
    }

    /**
     * Fresh-request mode. Everything past the car label depends on a selected car stored in
     * settings. With the stored id at -1 the header button, the details page and the accept button
     * are not set up, and the label stays "-".
     */
    private void loadInfos() {
        // check Google Play services availability on a different thread after load UI
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned flag is not used here; the call only matters for the error dialog
                // it shows when the status is not SUCCESS.
                isGooglePlayServicesAvailable();
            }
        }).start();

        ((TextView) findViewById(R.id.tv_selected_car)).setText("-");
        // Same settings key as reloadCarInfo and setViewForAcceptedIssue; -1 is the default
        // meaning no car is selected.
        long carServId = ACRCarSystemSettings.getInstance().getLong(this, "selcaritem_servId", -1L);
        if (carServId != -1L) {
            // An unknown car id leaves the label at "-" but the rest of the setup still runs.
            CarItem item = CarsController.getInstance().getCarById(carServId);
            if (item != null) {
                ((TextView) findViewById(R.id.tv_selected_car)).setText(item.getTypeName().concat(" / ").concat(item.getNumber()));
            }

            // The operation spinner only applies after a request is reached, so it is hidden until
            // completedIssue shows it.
            findViewById(R.id.spinner_operations).setVisibility(View.GONE);

            findViewById(R.id.screenHeaderHomeButton).setVisibility(View.VISIBLE);
            // Goes back to the request list without a transition animation. finish() runs even
            // when starting the list throws, so the screen always closes.
            findViewById(R.id.screenHeaderHomeButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        Intent issueListIntent = new Intent(RequestDetailsActivity.this, RequestsActivity.class);
                        issueListIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(issueListIntent);
                        overridePendingTransition(0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
            // Uses the id from the intent extra, unlike accepted mode.
            loadRequestDetailsPage(rqServerId);

            // accept issue logic
            setLabelTextForButton(getString(R.string.accept_request_lbl), true);
            // The listener closes over the field, so it uses whatever rqServerId holds at click
            // time.
            findViewById(R.id.btnAcceptRequest).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    acceptRequestDialog(rqServerId);
                }
            });
        }
    }

    /**
     * The positive button gets a null listener on the builder and a real one in onShow. This keeps
     * the dialog open when validation fails: it is dismissed only by Cancel or by the callbacks in
     * acceptSelectedIssue. Together with setCancelable(false), back presses and outside touches
     * cannot close it.
     */
    private void acceptRequestDialog(final int issueId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RequestDetailsActivity.this, R.style.AppCompatAlertDialogStyle);

        TextView title = new TextView(RequestDetailsActivity.this);
        title.setText(R.string.accept_request_lbl);
        title.setPadding(10, 20, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.rgb(0, 153, 204));
        title.setTextSize(20);

        builder.setCustomTitle(title);

        // create a time picker using layout for hour / min selection
        final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the dialog's own container lays it out.
        final View layout_spinners = inflater.inflate(R.layout.time_spinner_layout, null);

        builder.setView(layout_spinners);
        // Back presses and outside touches do not close the dialog; only the two buttons act.
        builder.setCancelable(false);

        final Spinner spinner_hours = layout_spinners.findViewById(R.id.spinner_hours);
        final Spinner spinner_minutes = layout_spinners.findViewById(R.id.spinner_minutes);
        // A null listener here stops the builder from attaching its auto-dismissing handler; the
        // button is wired in onShow.
        builder.setPositiveButton(R.string.accept, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Repeats the view and cancel setup above; the builder keeps the last value, so the result
        // is the same.
        builder.setView(layout_spinners);
        builder.setCancelable(false);
        final EditText tv_estimated_cost = layout_spinners.findViewById(R.id.tv_estimated_cost);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // getButton only returns the button after the dialog is shown, which is why it is
                // wired inside the show listener.
                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String hours = spinner_hours.getSelectedItem().toString();
                        String minutes = spinner_minutes.getSelectedItem().toString();
                        // Compares the spinner text with the literal "0". Only an estimate where
                        // both parts are exactly that text is rejected; the dialog stays open with
                        // an error.
                        if (hours.equals("0") && minutes.equals("0")) {
                            Helpers.showErrorDialog(RequestDetailsActivity.this, getString(R.string.accept_request_lbl), getString(R.string.estimation_not_valid), null);
                        } else {
                            String costEstimation = tv_estimated_cost.getText().toString();
                            // An empty cost is rejected; the text is not parsed or range-checked
                            // here.
                            if (TextUtils.isEmpty(costEstimation)) {
                                Helpers.showErrorDialog(RequestDetailsActivity.this, getString(R.string.accept_request_lbl), getString(R.string.estimated_cost_empty), null);
                            } else {
                                // The estimate is sent as hours, a colon and minutes, with no
                                // padding added here: hours "2" and minutes "30" become "2:30".
                                acceptSelectedIssue(alertDialog, issueId, hours.concat(":").concat(minutes), costEstimation);
                            }
                        }
                    }
                });
            }
        });

        // The spinners are filled after the dialog is shown, so the adapters are attached to views
        // that are already on screen.
        alertDialog.show();

        List<String> hours_list = new ArrayList<>();
        // Offers hours 0 through 24 inclusive, which is 25 entries.
        for (int hour_number = 0; hour_number <= 24; hour_number++) {
            hours_list.add(String.valueOf(hour_number));
        }
        // The minute choices come from a resource array, so their text decides whether the "0"
        // check above can ever match.
        List<String> minutesLst = Arrays.asList(getResources().getStringArray(R.array.arr_minutes));

        ArrayAdapter<String> arrAdapterHours = new ArrayAdapter<String>(RequestDetailsActivity.this, R.layout.spinner_text_item, hours_list);
        arrAdapterHours.setDropDownViewResource(R.layout.spinner_text_item);
        spinner_hours.setAdapter(arrAdapterHours);

        ArrayAdapter<String> arrAdapterMinutes = new ArrayAdapter<String>(RequestDetailsActivity.this, R.layout.spinner_text_item, minutesLst);
        arrAdapterMinutes.setDropDownViewResource(R.layout.spinner_text_item);
        spinner_minutes.setAdapter(arrAdapterMinutes);
    }

    /**
     * Fills every detail row from the stored request, hiding rows with no usable value, and wires
     * the phone row to the dialer. It draws a single location marker only when no tow location is
     * stored for the id. The whole page is hidden when the id is -1 or the request is not in
     * RequestsController.
     */
    private void loadRequestDetailsPage(int selRqServerId) {
        // If there is no selected request then hide the rq details layout
        if (selRqServerId == -1) {
            findViewById(R.id.nestedscrollview_rq).setVisibility(View.GONE);
        } else {
            final RequestItem rqitem = RequestsController.getInstance().getRequestById(selRqServerId);
            if (rqitem != null) {
                // The issue number goes into the tv_issue_type_name view; checkForValidData
                // formats that view with request_no_lbl.
                checkForValidData(rqitem.getIssueNumber(), R.id.row_issue_type_name, R.id.tv_issue_type_name);
                checkForValidData(rqitem.getIssueTypeName(), R.id.tr_issue_type_name, R.id.issue_type_name);
                checkForValidData(rqitem.getPayment_type(), R.id.tr_payment_type, R.id.payment_type);
                checkForValidData(rqitem.getCarNumber(), R.id.tr_car_number, R.id.car_number);
                checkForValidData(rqitem.getCarMaker(), R.id.tr_car_type, R.id.car_type);
                checkForValidData(rqitem.getVin(), R.id.tr_vin, R.id.vin);
                checkForValidData(rqitem.getDescription(), R.id.tr_issue_description, R.id.issue_description);
                checkForValidData(rqitem.getFirstName(), R.id.tr_firstname, R.id.firstname);
                checkForValidData(rqitem.getLastName(), R.id.tr_lastname, R.id.lastname);
                checkForValidData(rqitem.getPhone(), R.id.tr_phone, R.id.phone);
                checkForValidData(rqitem.getAddress(), R.id.tr_contact_location, R.id.contact_location);
                checkForValidData(rqitem.getCarColor(), R.id.tr_car_color, R.id.car_color);
                checkForValidData(rqitem.getCarModel(), R.id.tr_car_model, R.id.car_model);
                checkForValidData(rqitem.getTaxiDestination(), R.id.tr_taxi_destination, R.id.taxi_destination);

                // The listener is only attached when a phone exists. With no phone, any listener
                // attached earlier to that view stays in place.
                if (!TextUtils.isEmpty(rqitem.getPhone())) {
                    findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL opens the dialer prefilled rather than placing a call.
                            // The number is trimmed and prefixed, so " 123456 " becomes
                            // "tel:+123456".
                            callIntent.setData(Uri.parse("tel:+".concat(rqitem.getPhone().trim())));
                            startActivity(callIntent);
                        }
                    });
                }

                // check for GPS coords if not tow location already defined
                if (!TowLocationController.getInstance().existTowLocationByServerId(selRqServerId)) {
                    // When a tow location is stored, the map is left to drawTowLocation, which
                    // draws both points and a route.
                    checkForGPSCoords(rqitem);
                }

                // show the details page
                findViewById(R.id.nestedscrollview_rq).setVisibility(View.VISIBLE);
            } else {
                // hide the details page
                findViewById(R.id.nestedscrollview_rq).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a row only when the value is non-empty and not the text "null" in any letter case, so
     * "NULL" is also hidden. A hidden row also has its text cleared, so stale values from an
     * earlier load do not remain. Only the issue-number view is formatted through request_no_lbl;
     * every other view gets the raw value.
     */
    private void checkForValidData(String value, int tableRowId, int textViewId) {
        if (TextUtils.isEmpty(value)) {
            ((TextView) findViewById(textViewId)).setText("");
            findViewById(tableRowId).setVisibility(View.GONE);
        } else if (value.toLowerCase().equals("null")) {
            ((TextView) findViewById(textViewId)).setText("");
            findViewById(tableRowId).setVisibility(View.GONE);
        } else {
            if (textViewId == R.id.tv_issue_type_name) {
                ((TextView) findViewById(textViewId)).setText(getString(R.string.request_no_lbl, value));
            } else {
                ((TextView) findViewById(textViewId)).setText(value);
            }
            findViewById(tableRowId).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after delete and revoke broadcasts. It does nothing when the current request still
     * exists. When other requests remain but this one is gone, it leads to the request list; when
     * none remain, it leads to the dashboard. The title resource is passed in so each broadcast
     * shows its own heading.
     */
    private void checkAndReloadRequests(int stringResId) {
        // if the current request is gone redirect to the request list, if no request is left redirect to the dashboard
        if (RequestsController.getInstance().existsRequestItems()) {
            if (!RequestsController.getInstance().existsRequestByServerId(rqServerId)) {
                // Navigation only happens on the positive click; the negative click leaves the
                // user on a screen whose request no longer exists.
                Helpers.showErrorDialog(RequestDetailsActivity.this, getString(stringResId),
                    getString(R.string.current_issue_revoked), new IActionClick() {
                        @Override
                        public void onPositiveClick() {
                            try {
                                Intent issueListIntent = new Intent(
                                        RequestDetailsActivity.this, RequestsActivity.class);
                                issueListIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(issueListIntent);
                                overridePendingTransition(0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Kill the current activity.
                            RequestDetailsActivity.this.finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            }
        } else {
            // With no requests left at all, the dashboard is the target instead of the list.
            Helpers.showErrorDialog(RequestDetailsActivity.this, getString(stringResId),
                    getString(R.string.no_issue_available), new IActionClick() {
                        @Override
                        public void onPositiveClick() {
                            try {
                                Intent dashboardIntent = new Intent(
                                        RequestDetailsActivity.this, DashboardActivity.class);
                                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(dashboardIntent);
                                overridePendingTransition(0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Kill the current activity.
                            RequestDetailsActivity.this.finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    /**
     * Sets up the map for a request with no tow location. The touch listener makes the scroll view
     * let go of gestures that start on the map, so the map can be panned. The marker is only added
     * when the reverse-geocoding task reports a name, which becomes its title. The camera moves at
     * once without waiting for that task.
     */
    private void checkForGPSCoords(final RequestItem item) {
        WorkaroundMapFragment supportMapFragment =
                (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        this.nestedScrollView = findViewById(R.id.nestedscrollview_rq);

        ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap))
            .setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    nestedScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                    // Clears markers and routes from any earlier draw on the shared map before
                    // adding new ones.
                    googleMap.clear();
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                    LatLng latLng = new LatLng(item.getLatitude(), item.getLongitude());
                    // create marker
                    final MarkerOptions options = new MarkerOptions().position(latLng);
                    // The task takes longitude before latitude, the reverse of the LatLng order
                    // above.
                    final RequestItemLocationWorkerTask rqItemLocation =
                            new RequestItemLocationWorkerTask(
                                    RequestDetailsActivity.this, null, item.getLongitude(), item.getLatitude(),
                                    new RequestItemLocationWorkerTask.IGPSLocationName() {
                                        @Override
                                        public void onLocationAddressName(String locationName) {
                                            // adding marker
                                            options.title(locationName);
                                            googleMap.addMarker(options);
                                        }
                                    });
                    rqItemLocation.execute();

                    // zooming to that location
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    // Centres on the request and then animates to zoom level 14.
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
            }
        });
    }

    /**
     * Returns true only for SUCCESS. Any other status shows the Play services error dialog with
     * request code 0.
     */
    private boolean isGooglePlayServicesAvailable() {
        boolean isAvailable = false;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(RequestDetailsActivity.this);
        if (ConnectionResult.SUCCESS == status) {
            isAvailable = true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
        }

        return isAvailable;
    }

    /**
     * Sends the acceptance to the server. On success the id is logged in LogOperationController.
     * That makes existsOpItems true, so later starts open in accepted mode and back presses are
     * blocked. On failure nothing happens, and the dialog stays open for another try.
     */
    private void acceptSelectedIssue(final AlertDialog alertDialog, final int issueId, String issueEstimation, String estimationCost) {
        AcceptIssueTypeTask acceptIssueTask = new AcceptIssueTypeTask(this, issueId, issueEstimation, estimationCost, new IAcceptIssue() {
            @Override
            public void onOperationStatus(boolean successOp) {
                if (successOp) {
                    // Must come before setViewForAcceptedIssue, which reads the accepted id back
                    // from LogOperationController.
                    LogOperationController.getInstance().addRequestOperationItem(issueId);
                    setViewForAcceptedIssue();
                    alertDialog.dismiss();
                }
            }

            @Override
            public void onIssueDeletion(int issueServerId) {
                // Removes the local copy only if it is still stored, then leaves for the request
                // list.
                if (RequestsController.getInstance().existsRequestByServerId(issueServerId))
                    RequestsController.getInstance().deleteRequestById(issueServerId);

                // redirect to issue list activity
                alertDialog.dismiss();
                try {
                    Intent issueListIntent = new Intent(RequestDetailsActivity.this, RequestsActivity.class);
                    issueListIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(issueListIntent);
                    overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestDetailsActivity.this.finish();
            }

            @Override
            public void onLogoutApplication() {
                alertDialog.dismiss();
                // The dialog is dismissed first so it does not outlive the activity during logout.
                logoutApp(true);
            }
        });
        acceptIssueTask.execute();
    }

    // reloads car info from cars db
    private void reloadCarInfo() {
        ((TextView) findViewById(R.id.tv_selected_car)).setText("-");
        // Same lookup as in loadInfos; an unknown or missing car leaves "-".
        long carServId = ACRCarSystemSettings.getInstance().getLong(this, "selcaritem_servId", -1L);
        if (carServId != -1L) {
            CarItem item = CarsController.getInstance().getCarById(carServId);
            if (item != null) {
                ((TextView) findViewById(R.id.tv_selected_car)).setText(item.getTypeName().concat(" / ").concat(item.getNumber()));
            }
        }
    }

    /**
     * Rebuilds the screen for the request already accepted. The home button is hidden and its
     * listener cleared, so the header offers no way out. The saved action picks the next step:
     * NONE waits for approval, ACCEPTED offers reaching, and REACHED offers finishing. Any other
     * action leaves the button as it was.
     */
    private void setViewForAcceptedIssue() {
        // check Google Play services availability on a different thread after load UI
        new Thread(new Runnable() {
            @Override
            public void run() {
                isGooglePlayServicesAvailable();
            }
        }).start();

        ((TextView) findViewById(R.id.tv_selected_car)).setText("-");
        long carServId = ACRCarSystemSettings.getInstance().getLong(this, "selcaritem_servId", -1L);
        if (carServId != -1L) {
            CarItem item = CarsController.getInstance().getCarById(carServId);
            if (item != null) {
                ((TextView) findViewById(R.id.tv_selected_car)).setText(item.getTypeName().concat(" / ").concat(item.getNumber()));
            }

            findViewById(R.id.screenHeaderHomeButton).setVisibility(View.GONE);
            findViewById(R.id.screenHeaderHomeButton).setOnClickListener(null);

            // Replaces the intent's id with the stored accepted id, so broadcasts and button
            // handlers act on the accepted request.
            rqServerId = LogOperationController.getInstance().getAcceptedRequestServerId();
            loadRequestDetailsPage(rqServerId);

            ActionNameType actionType = LogOperationController.getInstance().getAcceptedRequestActionName(rqServerId);
            switch (actionType) {
                case REACHED:
                    // Set before completedIssue so the spinner selection restored from stored data
                    // is not sent to the server again.
                    loadedDataFromDb = true;
                    completedIssue(rqServerId);
                    break;
                case NONE:
                    noneOperationIssue(rqServerId);
                    break;
                case ACCEPTED:
                    reachedIssue(rqServerId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Waiting state: setLabelTextForButton hides the button and shows the wait label. The click
     * handler is still attached, and the accepted broadcast later calls reachedIssue to show the
     * button.
     */
    private void noneOperationIssue(final int issueRqId) {
        findViewById(R.id.spinner_operations).setVisibility(View.GONE);

        setLabelTextForButton("", false);
        findViewById(R.id.btnAcceptRequest).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setIssueLogAction(issueRqId, ActionNameType.REACHED);
            }
        });
    }

    /**
     * The button is shown with the received label, and a click logs REACHED with the server.
     */
    private void reachedIssue(final int issueRqId) {
        findViewById(R.id.spinner_operations).setVisibility(View.GONE);

        setLabelTextForButton(getString(R.string.issue_received_lbl), true);
        findViewById(R.id.btnAcceptRequest).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setIssueLogAction(issueRqId, ActionNameType.REACHED);
            }
        });
    }

    /**
     * The last step before finishing. The operation comes from the log, or from the request's
     * issue type tag when none is logged. Its enum ordinal becomes the spinner position, so the
     * OperationNameType order must match the operation_list array order. Finishing is refused
     * while the spinner is on the hint slot.
     */
    private void completedIssue(final int issueRqId) {
        findViewById(R.id.spinner_operations).setVisibility(View.VISIBLE);

        setLabelTextForButton(getString(R.string.issue_finished_lbl), true);
        findViewById(R.id.btnAcceptRequest).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (checkOpListSelection())
                    setIssueLogAction(issueRqId, ActionNameType.FINISHED);
                else
                    Helpers.showErrorDialog(RequestDetailsActivity.this,
                            getString(R.string.select_operation_title), getString(R.string.unable_to_finish_issue));
            }
        });

        // A NONE result means no operation has been chosen and sent yet, so the issue type stands
        // in as the default.
        OperationNameType opNameType = LogOperationController.getInstance().getAcceptedRequestOpName(issueRqId);
        if (opNameType == OperationNameType.NONE)
            opNameType = RequestsController.getInstance().getIssueTypeTag(issueRqId);
        initSpinnerOperations(issueRqId, opNameType.ordinal());

        initTowLocation(issueRqId, opNameType, false);
    }

    /**
     * Shows the tow table only for a TOW operation with a stored tow location; otherwise the table
     * is hidden. The tow address is filled asynchronously, and the route row is decided only once
     * that address is known.
     */
    private void initTowLocation(int issueId, OperationNameType opNameType, boolean isSentByServer) {
        if (opNameType != OperationNameType.TOW) {
            findViewById(R.id.table_layout_tow).setVisibility(View.GONE);
        } else {
            final TowLocationtItem towLocItem = TowLocationController.getInstance().getTowLocationItem(issueId);
            if (towLocItem == null) {
                findViewById(R.id.table_layout_tow).setVisibility(View.GONE);
            } else {
                findViewById(R.id.table_layout_tow).setVisibility(View.VISIBLE);
                // The service and phone rows use the same rules as the request rows, so empty or
                // "null" values are hidden.
                checkForValidData(towLocItem.getServiceName(), R.id.tr_service_name, R.id.service_name);
                checkForValidData(towLocItem.getContactPhone(), R.id.tr_contact_phone, R.id.contact_phone);

                if (!TextUtils.isEmpty(towLocItem.getContactPhone())) {
                    findViewById(R.id.contact_phone).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // Same dialer URI format as the request phone: trimmed and prefixed
                            // with "tel:+".
                            callIntent.setData(Uri.parse("tel:+".concat(towLocItem.getContactPhone().trim())));
                            startActivity(callIntent);
                        }
                    });
                }

                // Reloaded from RequestsController so the route and markers start at the request's
                // stored coordinates.
                final RequestItem rqItem = RequestsController.getInstance().getRequestById(issueId);
                final RequestItemLocationWorkerTask towItemLocation =
                        new RequestItemLocationWorkerTask(
                                this, null, towLocItem.getLongitude(), towLocItem.getLatitude(),
                                new RequestItemLocationWorkerTask.IGPSLocationName() {
                                    @Override
                                    public void onLocationAddressName(String locationName) {
                                        checkForValidData(locationName, R.id.tr_tow_location, R.id.tow_location);
                                        checkDataAndComputeRouteURL(rqItem, towLocItem, R.id.tr_tow_route_location,
                                                R.id.btnViewTowRoute);
                                    }
                                });
                towItemLocation.execute();

                // draw the location in google map
                drawTowLocation(rqItem, towLocItem);
            }
        }
    }

    /**
     * The route row stays hidden when the tow position is exactly 0,0 or when the Google Maps
     * package is not installed. Otherwise the button opens the route from the request position to
     * the tow point.
     */
    private void checkDataAndComputeRouteURL(final RequestItem item, final TowLocationtItem towLocItem,
                                             int tableRowId, int routeButtonId) {
        if (towLocItem.getLongitude() == 0 && towLocItem.getLatitude() == 0) {
            findViewById(tableRowId).setVisibility(View.GONE);
        } else {
            // Checks for the exact package that computeRouteURL targets.
            if (!isPackageInstalled("com.google.android.apps.maps", getPackageManager())) {
                findViewById(tableRowId).setVisibility(View.GONE);
            } else {
                findViewById(routeButtonId).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        computeRouteURL(item, towLocItem);
                    }
                });
                findViewById(tableRowId).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is the only case
     * that yields false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Builds a geo URI centred on the request position at zoom 14, with the tow point as the query
     * and the service name as its label. Locale.ENGLISH keeps decimal points rather than commas.
     * For a request at 44.5,26.1 and a tow point at 44.6,26.2 named Depot, the result is
     * "geo:44.500000,26.100000?z=14&q=44.600000,26.200000 (Depot)".
     */
    private void computeRouteURL(RequestItem item, TowLocationtItem towLocItem) {
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f (%s)",
                item.getLatitude(), item.getLongitude(), 14,
                towLocItem.getLatitude(), towLocItem.getLongitude(), towLocItem.getServiceName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinned to the Maps package that checkDataAndComputeRouteURL checked for.
        intent.setPackage("com.google.android.apps.maps");
        try {
            // If nothing resolves the intent, nothing is started and no message is shown. The
            // catch below only handles the case where resolution succeeds but starting fails.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        catch (ActivityNotFoundException ex) {
            try {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Retries without the package pin so any app that handles geo URIs can open it,
                // and shows a toast only if that also fails.
                startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Toast.makeText(this, R.string.maps_app_not_installed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Like checkForGPSCoords, but with two markers: the request position and the tow point. Each
     * marker is added only when its own address lookup reports back, so they can appear in either
     * order. The camera centres on the request, and DownloadGMapRouteTask draws the route on the
     * same map.
     */
    private void drawTowLocation(final RequestItem item, final TowLocationtItem towLocItem) {
        WorkaroundMapFragment supportMapFragment =
                (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        this.nestedScrollView = findViewById(R.id.nestedscrollview_rq);

        ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap))
            .setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    nestedScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                    googleMap.clear();
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                    LatLng currentLocationLatLng = new LatLng(item.getLatitude(), item.getLongitude());
                    LatLng targetLocationLatLng = new LatLng(towLocItem.getLatitude(), towLocItem.getLongitude());
                    // create markers for current location
                    final MarkerOptions currentMarkerOpt = new MarkerOptions().position(currentLocationLatLng);
                    // create markers for target location
                    final MarkerOptions targetMarkerOpt = new MarkerOptions().position(targetLocationLatLng);

                    // adding marker for current location
                    RequestItemLocationWorkerTask rqItemLocation = new RequestItemLocationWorkerTask(
                            RequestDetailsActivity.this, null, item.getLongitude(), item.getLatitude(),
                            new RequestItemLocationWorkerTask.IGPSLocationName() {
                                @Override
                                public void onLocationAddressName(String locationName) {
                                    currentMarkerOpt.title(locationName);
                                    // The map captured here is the one passed to onMapReady.
                                    googleMap.addMarker(currentMarkerOpt);
                                }
                            });
                    rqItemLocation.execute();

                    // adding marker for target location
                    RequestItemLocationWorkerTask towItemLocation = new RequestItemLocationWorkerTask(
                            RequestDetailsActivity.this, null, towLocItem.getLongitude(), towLocItem.getLatitude(),
                            new RequestItemLocationWorkerTask.IGPSLocationName() {
                                @Override
                                public void onLocationAddressName(String locationName) {
                                    targetMarkerOpt.title(locationName);
                                    googleMap.addMarker(targetMarkerOpt);
                                }
                            });
                    towItemLocation.execute();

                    // zooming to that location
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocationLatLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
                    // draw route within google map
                    DownloadGMapRouteTask downloadTask = new DownloadGMapRouteTask(googleMap, currentLocationLatLng, targetLocationLatLng);
                    // Runs after clear(), so the route is not wiped by this draw.
                    downloadTask.execute();
            }
        });
    }

    /**
     * The adapter reports one fewer item than the array holds, and Spinner.getCount returns that
     * adapter count. So a position equal to the count is the hidden hint slot; any other position
     * counts as a real operation.
     */
    private boolean checkOpListSelection() {
        Spinner spinner_operations = findViewById(R.id.spinner_operations);
        int itemPos = spinner_operations.getSelectedItemPosition();
        return itemPos != spinner_operations.getCount();
    }

    /**
     * The last entry of operation_list is used as a hint, not a choice. getCount drops it, and
     * getView shows it as hint text when asked for that position. Choosing a real entry sends it
     * to the server unless loadedDataFromDb says the selection came from restored data.
     */
    private void initSpinnerOperations(final int issueRqId, int selPosition) {
        final Spinner spinner_operations = findViewById(R.id.spinner_operations);
        List<String> operation_list = Arrays.asList(getResources().getStringArray(R.array.operation_list));

        ArrayAdapter<String> arrAdapterOpList = new ArrayAdapter<String>(this, R.layout.spinner_text_item, operation_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // getItem still reads the full array, so index getCount() is the hint entry. For a
                // four-entry array, positions 0 to 2 are choices and entry 3 is the hint.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                    // initial the data load flag
                    loadedDataFromDb = false;
                }
                return v;
            }

            @Override
            public int getCount() {
                return super.getCount() - 1; // you don't display last item. It is used as hint.
            }
        };
        arrAdapterOpList.setDropDownViewResource(R.layout.spinner_text_item);
        spinner_operations.setAdapter(arrAdapterOpList);

        // Set before the listener is attached, but the spinner still reports this selection to the
        // listener later, which is why loadedDataFromDb guards the first callback.
        spinner_operations.setSelection(selPosition);
        spinner_operations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != spinner_operations.getCount()) {
                    // Swallows exactly one callback and clears the flag, so the next user choice
                    // is sent.
                    if (loadedDataFromDb) {
                        loadedDataFromDb =  false;
                    } else {
                        // The position is mapped back through the enum ordinal, the reverse of
                        // completedIssue's mapping; NONE is never sent.
                        OperationNameType selOpType = OperationNameType.byOrdinal(position);
                        if (selOpType != OperationNameType.NONE)
                            setIssueFeedbackOperation(issueRqId, selOpType);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sends a REACHED or FINISHED step. Only on server success is the step logged and the screen
     * advanced: REACHED leads to completedIssue, and FINISHED leaves for the feedback screen.
     * Deletion callbacks are ignored here.
     */
    private void setIssueLogAction(final int issueId, ActionNameType actionName) {
        IssueLogActionTask logActionTask = new IssueLogActionTask(this, issueId, actionName, new IAcceptIssue() {
            @Override
            public void onOperationStatus(boolean successOp) {
                if (successOp) {
                    switch (actionName) {
                        case REACHED:
                            // Logged before completedIssue, which reads the stored operation to
                            // pick the spinner position.
                            LogOperationController.getInstance().updateIssueLogAction(issueId, actionName);
                            completedIssue(issueId);
                            break;
                        case FINISHED:
                            // Logged before leaving, so the feedback screen and any later start
                            // see the finished state.
                            LogOperationController.getInstance().updateIssueLogAction(issueId, actionName);
                            redirectOperationForFeedback();
                            break;
                        default:
                            break;
                    }
                }
            }
            @Override
            public void onIssueDeletion(int issueServerId) {
            }

            @Override
            public void onLogoutApplication() {
                logoutApp(true);
            }

        });
        logActionTask.execute();
    }

    /**
     * Opens the feedback screen without animation and always finishes this one, even if starting
     * the feedback screen throws.
     */
    private void redirectOperationForFeedback() {
        try {
            Intent feedbackIntent = new Intent(RequestDetailsActivity.this, RequestFeedbackActivity.class);
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(feedbackIntent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Switches between the wait label and the action button: when the button is shown the label is
     * invisible, and the reverse. The same text is set for every button state, so the caption does
     * not change as the button changes state. Nothing happens if the layout has no such button.
     */
    private void setLabelTextForButton(String text, boolean isVisible) {
        CircularProgressButton btnAcceptRequest = findViewById(R.id.btnAcceptRequest);
        if (btnAcceptRequest != null) {
            findViewById(R.id.tv_wait_for_approval).setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
            btnAcceptRequest.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            btnAcceptRequest.setText(text);
            btnAcceptRequest.setCompleteText(text);
            btnAcceptRequest.setErrorText(text);
            btnAcceptRequest.setIdleText(text);
        }
    }

    /**
     * Sends the chosen operation to the server and logs it locally only on success. The logged
     * value is what completedIssue restores next time.
     */
    private void setIssueFeedbackOperation(final int issueId, final OperationNameType operationName) {
        IssueFeedbackOperationTask issuefeedbackOpTask = new IssueFeedbackOperationTask(this, issueId, operationName, new IAcceptIssue() {
            @Override
            public void onOperationStatus(boolean successOp) {
                if (successOp) {
                    LogOperationController.getInstance().updateIssueLogOperation(issueId, operationName);
                }
            }
            @Override
            public void onIssueDeletion(int issueServerId) {
            }

            @Override
            public void onLogoutApplication() {
                logoutApp(true);
            }
        });
        issuefeedbackOpTask.execute();
    }

    /**
     * Clears the current notification first on every event, then dispatches on the action. Each
     * dialog acts only on its positive click. All handlers use rqServerId as it is when the event
     * arrives.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationHelper.clearCurrentNotification(RequestDetailsActivity.this);
            if (intent.getAction().equals(Constants.BROADCAST_RQ_ACCEPTED_ACTION)) {
                // show the notification for accepted request and switch to the reached step
                Helpers.showErrorDialog(RequestDetailsActivity.this,
                        getString(R.string.issue_accepted_title), getString(R.string.issue_accepted_summary),
                        new IActionClick() {
                            @Override
                            public void onPositiveClick() {
                                // Moves from the waiting state to the reached step once the server
                                // reports the request as accepted.
                                reachedIssue(rqServerId);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            } else if (intent.getAction().equals(Constants.BROADCAST_RQ_UPDATED_ACTION)) {
                Helpers.showErrorDialog(RequestDetailsActivity.this,
                    getString(R.string.issue_view_details_card_lbl), getString(R.string.updated_open_request), new IActionClick() {
                        @Override
                        public void onPositiveClick() {
                            // Reloads both the car label and the request rows, because the update
                            // can change either.
                            reloadCarInfo();
                            loadRequestDetailsPage(rqServerId);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            } else if (intent.getAction().equals(Constants.BROADCAST_RQ_DELETED_ACTION)) {
                // Delete and revoke share the same redirect logic and differ only in the dialog
                // title.
                checkAndReloadRequests(R.string.issue_view_details_card_lbl);
            } else if (intent.getAction().equals(Constants.BROADCAST_RQ_REVOKE_ACTION)) {
                checkAndReloadRequests(R.string.accept_request_lbl);
            } else if (intent.getAction().equals(Constants.BROADCAST_RECEIVED_TOW_LOCATION)) {
                Helpers.showErrorDialog(RequestDetailsActivity.this,
                        getString(R.string.tow_feedback), getString(R.string.tow_feedback_msg),
                        new IActionClick() {
                            @Override
                            public void onPositiveClick() {
                                // Forces the TOW path, so the tow table and route are shown
                                // whatever operation is logged; nothing is shown if no tow item is
                                // stored.
                                initTowLocation(rqServerId, OperationNameType.TOW, true);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        }
    };
}
