/*
 * Screen where the user picks cars after login and moves on to the dashboard. Cars come from the
 * server, on the start that carries the REFRESH_DATA extra or when the menu asks for a download,
 * or else from the list CarsController already holds; either way loadCarList rebuilds the adapter
 * from that local list. Choosing cars checks that status types exist and at least one car is
 * selected, then either opens the dashboard or first resends the stored status through
 * UpdateStatusTypeTask. Server calls that report a forced logout end in logoutApp.
 */
package com.jalvolin.carsystem.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.adapters.RecViewCarListAdapter;
import com.jalvolin.carsystem.asynctasks.GetCarListTask;
import com.jalvolin.carsystem.asynctasks.UpdateStatusTypeTask;
import com.jalvolin.carsystem.controllers.CarsController;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.controllers.StatusTypesController;
import com.jalvolin.carsystem.entities.CarItem;
import com.jalvolin.carsystem.gpslocationmodule.GPSUtils;
import com.jalvolin.carsystem.interfaces.ICarOperation;
import com.jalvolin.carsystem.interfaces.ISetStatusType;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.ACRPushTokenHelper;
import com.jalvolin.carsystem.utils.Helpers;
import com.jalvolin.carsystem.utils.floatingactionmenu.FloatingActionButton;
import com.jalvolin.carsystem.utils.floatingactionmenu.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

public class CarListActivity extends ACRBaseActivity {

    /**
     * Intent extra asking onStart to download the car list once; it is removed after use.
     */
    public static final String REFRESH_DATA = "refreshData";

    /**
     * Null until loadCarList runs; setSelectedCars treats null as no car selected.
     */
    private RecViewCarListAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list);

        ACRPushTokenHelper.getInstance().initOrRefreshPushToken(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (getIntent().getBooleanExtra(REFRESH_DATA, false)) {
            // The download runs asynchronously; the list appears when its callback calls
            // loadCarList.
            getCarsFromServer();

            if (checkLocationServices()) {
                GPSUtils.sendCurrentLocation(this);
            }

            // Removing the extra means later onStart calls on the same intent, such as returning
            // from the dashboard, read the local list instead of downloading again.
            getIntent().removeExtra(REFRESH_DATA);
        } else {
            loadCarList();
        }

        // Runs on every start; setting a click listener again replaces the previous one, so
        // listeners do not pile up.
        initListeners();
    }

    private void initListeners() {
        initFloatingActionMenu();

        findViewById(R.id.btnUseSelectedCars).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedCars();
            }
        });
    }

    private void setSelectedCars() {

        // Checks run in order: status types, then adapter, then selection; the first one that
        // fails shows its dialog and stops.
        if (!StatusTypesController.getInstance().existsStatusItems()) {
            Helpers.showErrorDialog(this, getString(R.string.status_list), getString(R.string.op_mode_unavailable));
            return;
        } else if (adapter == null) {
            Helpers.showErrorDialog(this, getString(R.string.car_list), getString(R.string.no_car_selected));
            return;
        }

        List<Integer> carIds = adapter.getSelectedItems();
        if (carIds.isEmpty()) {
            Helpers.showErrorDialog(this, getString(R.string.car_list), getString(R.string.no_car_selected));
            return;
        }

        // no stored status yet: go straight to the dashboard, otherwise resend the stored status first
        if (ACRCarSystemSettings.getInstance().getLong(this, "selstatus_servId", -1) <= 0) {
            try {
                Intent dashboardIntent = new Intent(CarListActivity.this, DashboardActivity.class);
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(dashboardIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For example, a stored 3 is sent as status 3, and the dashboard opens only if the
            // server accepts it.
            updateStatus(this, (int) ACRCarSystemSettings.getInstance().getLong(this, "selstatus_servId", -1));
        }
    }

    private void updateStatus(final Context context, int statusServer) {
        UpdateStatusTypeTask updateStatusTask = new UpdateStatusTypeTask(context, true, statusServer, new ISetStatusType() {
            @Override
            public void onOperationStatus(boolean successOp) {

                // On failure the stored status is deleted, so the next tap reads the default -1
                // and goes straight to the dashboard.
                if (successOp) {

                    try {
                        Intent dashboardIntent = new Intent(context, DashboardActivity.class);
                        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(dashboardIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ACRCarSystemSettings.getInstance().delete(context, "selstatus_servId");
                }
            }

            @Override
            public void onLogoutApplication() {
                // Logout is handled only when the context is a CarListActivity; any other context
                // is ignored here.
                if (context instanceof CarListActivity) {
                    ((CarListActivity) context).logoutApp(true);
                }
            }
        });
        updateStatusTask.execute();
    }

    /**
     * Shared by both menu buttons; the menu closes after any click, including ids not listed in
     * the switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download_car_list:
                    getCarsFromServer();
                    break;
                case R.id.logout:
                    logoutMainMenu();
                    break;
            }
            ((FloatingActionMenu) findViewById(R.id.menu1)).close(true);
        }
    };

    private void initFloatingActionMenu() {
        ((FloatingActionMenu) findViewById(R.id.menu1)).setClosedOnTouchOutside(true);
        FloatingActionButton download_car_list = (FloatingActionButton) findViewById(R.id.download_car_list);
        FloatingActionButton logout = (FloatingActionButton) findViewById(R.id.logout);

        // Both buttons use the base color for their normal and pressed states.
        download_car_list.setColorNormalResId(R.color.acr_base_color);
        logout.setColorNormalResId(R.color.acr_base_color);
        download_car_list.setColorPressedResId(R.color.acr_base_color);
        logout.setColorPressedResId(R.color.acr_base_color);

        download_car_list.setOnClickListener(clickListener);
        logout.setOnClickListener(clickListener);
    }

    private void loadCarList() {
        RecyclerView rv_carlist = (RecyclerView) findViewById(R.id.rv_carlist);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv_carlist.setLayoutManager(llm);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip relayout.
        rv_carlist.setHasFixedSize(true);

        ArrayList<CarItem> carItemLst = CarsController.getInstance().getAllCarItems();
        // A fresh adapter is built on every call, so selections made in the previous adapter are
        // dropped.
        adapter = new RecViewCarListAdapter(carItemLst);
        rv_carlist.setAdapter(adapter);
    }

    private void getCarsFromServer() {

        String token = ACRCarSystemSettings.getInstance().get(CarListActivity.this, "authtoken");
        GetCarListTask carLstTask = new GetCarListTask(this, token, new ICarOperation() {
            @Override
            public void onOperationStatus(boolean successOp, ArrayList<CarItem> carList) {
                // On success the local list is replaced outright: old cars and any selection are
                // removed first, so no selection is left from the previous list, then the new cars
                // are stored and shown; on failure the stored cars stay as they were.
                if (successOp) {

                    if (CarsController.getInstance().existsCarItems()) {
                        CarsController.getInstance().deleteAllCarItems();
                    }
                    SelectedCarsController.getInstance().deleteAllItems();

                    CarsController.getInstance().addCarItems(carList);
                    loadCarList();
                }
            }

            // Leaves both the stored list and the screen as they were.
            @Override
            public void onNoCarsFound() {
            }

            @Override
            public void onLogoutApplication() {
                logoutApp(true);
            }
        });
        carLstTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Hands back handling to Helpers.exitAppWithoutConfirmation instead of calling super, so
        // neither the default back navigation nor the base class's transition override runs.
        Helpers.exitAppWithoutConfirmation(this);
    }
}
