/*
 * Tests the car list screen against Host.GATEWAY, each test starting from AppTest's fresh install
 * and reset gateway. It covers the download after login, the no-cars and bad-token dialogs,
 * picking a car and going on to the dashboard, the refusals when no car is picked or no status
 * types exist, the slide-out menu, and logout. Helpers find a row by laying the RecyclerView out
 * and matching its car number text, and find the menu button by position. Assertions read the
 * screen, the app's controllers and settings, and the gateway's event strings.
 */
package com.jalvolin.carsystem;

import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvolin.carsystem.activities.CarListActivity;
import com.jalvolin.carsystem.controllers.ProblemAreasController;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.controllers.StatusTypesController;
import com.jalvolin.carsystem.entities.ProblemAreaItem;
import com.jalvolin.carsystem.gpslocationmodule.LocationService;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class CarListTest extends AppTest {

    /**
     * Lays the list out first so its rows exist, then scans only those children; a car laid out
     * below the 1600-pixel height is not found and fails the test as a missing car would.
     */
    private static View row(CarListActivity carList, String number) {
        RecyclerView list = Host.laidOut((RecyclerView) carList.findViewById(R.id.rv_carlist));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (number.equals(((TextView) row.findViewById(R.id.car_number)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for car " + number);
    }

    /**
     * Takes the last child of menu1 as the button that toggles the menu, so this depends on that
     * button staying last in the layout.
     */
    private static View menuButton(CarListActivity carList) {
        ViewGroup menu = carList.findViewById(R.id.menu1);
        return menu.getChildAt(menu.getChildCount() - 1);
    }

    @Test
    public void refreshDownloadsCarsStatusTypesAndProblemAreas() throws Exception {
        CarListActivity carList = signInWithServerData();

        // Two rows for the seeded driver; status id 3 tagged unavailable and seven problem areas
        // also come from the download.
        assertEquals(2, Host.laidOut((RecyclerView) carList.findViewById(R.id.rv_carlist)).getChildCount());
        assertEquals("Tow truck", ((TextView) row(carList, "B-AC-1011").findViewById(R.id.car_typename)).getText().toString());
        assertEquals("unavailable", StatusTypesController.getInstance().getStatusTagName(3));
        assertEquals(7, ProblemAreasController.getInstance().getAllItems().size());

        // a batch that cannot be stored whole is reported to the caller, and none of it is kept
        ArrayList<ProblemAreaItem> batch = new ArrayList<>(Arrays.asList(new ProblemAreaItem(401, "Brakes", 1, 0), new ProblemAreaItem(402, null, 1, 0)));
        // The second area's null name is what makes the batch fail; the count check that follows
        // shows area 401 was not kept ahead of it.
        assertThrows(IllegalArgumentException.class, () -> ProblemAreasController.getInstance().addProblemAreas(batch));
        assertEquals(7, ProblemAreasController.getInstance().getAllItems().size());
    }

    @Test
    public void aUserWithoutCarsIsToldSo() {
        signIn("nocars@example.com", "nocars123");
        refreshingCarList();
        waitForDialog(app.getString(R.string.no_card_found));
    }

    @Test
    public void anInvalidTokenLogsOutOnOk() {
        // Only the token is set, to a value the gateway does not accept, so the refresh gets the
        // invalid-token reply instead of data.
        ACRCarSystemSettings.getInstance().put(app, "authtoken", "expired");
        CarListActivity carList = refreshingCarList();
        waitForDialog(app.getString(R.string.invalid_token));
        // Nothing opens while the dialog shows; only its positive button starts the login screen
        // and clears the token.
        assertNull(startedScreen(carList));

        Host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("LoginActivity", startedScreen(carList));
        assertNull(ACRCarSystemSettings.getInstance().get(app, "authtoken"));
    }

    @Test
    public void pickedCarsResendTheStoredStatusAndGoOnToTheDashboard() throws Exception {
        CarListActivity carList = signInWithServerData();
        // Status id 1 is stored before the pick; going on resends it for car 11, which the gateway
        // logs under the tag free.
        ACRCarSystemSettings.getInstance().putLong(app, "selstatus_servId", 1);

        // Clicking the row's card view is what adds car 11 to SelectedCarsController.
        row(carList, "B-AC-1011").findViewById(R.id.cv).performClick();
        carList.findViewById(R.id.btnUseSelectedCars).performClick();

        waitForScreen(carList, "DashboardActivity");
        assertEquals(Arrays.asList(11), SelectedCarsController.getInstance().getSelectedCarItems());
        assertTrue(GATEWAY.events().contains("status " + DRIVER + " car 11 -> free"));
    }

    @Test
    public void goingOnWithoutAPickedCarIsRefused() throws Exception {
        CarListActivity carList = signInWithServerData();
        // No card was clicked, so the selection is empty and the button shows no_car_selected
        // instead of starting a screen.
        carList.findViewById(R.id.btnUseSelectedCars).performClick();
        waitForDialog(app.getString(R.string.no_car_selected));
        assertNull(startedScreen(carList));
    }

    @Test
    public void goingOnWithoutStatusTypesIsRefused() {
        signIn(DRIVER, DRIVER_PASSWORD);
        // Launched without REFRESH_DATA, so no status types are downloaded and going on is refused
        // with op_mode_unavailable.
        CarListActivity carList = launch(CarListActivity.class);
        carList.findViewById(R.id.btnUseSelectedCars).performClick();
        waitForDialog(app.getString(R.string.op_mode_unavailable));
        assertNull(startedScreen(carList));
    }

    @Test
    public void theMenuOpensAndClosesOnATouchOutside() throws Exception {
        CarListActivity carList = signInWithServerData();
        View download = carList.findViewById(R.id.download_car_list);
        assertEquals(View.GONE, download.getVisibility());

        menuButton(carList).performClick();
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.VISIBLE, carList.findViewById(R.id.logout).getVisibility());

        View menu = carList.findViewById(R.id.menu1);
        // A down and an up at (5, 5) inside menu1 count as a touch outside the open menu, which
        // hides download_car_list again.
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, download.getVisibility());
    }

    @Test
    public void logoutSetsUnavailableClearsThePickAndStopsReporting() throws Exception {
        CarListActivity carList = signInWithServerData();
        row(carList, "B-AC-1011").findViewById(R.id.cv).performClick();
        // Running the started services now brings the location service up, so logout has a running
        // service to stop.
        Host.runServices(app);

        menuButton(carList).performClick();
        carList.findViewById(R.id.logout).performClick();

        waitForScreen(carList, "LoginActivity");
        assertTrue(GATEWAY.events().contains("status " + DRIVER + " car 11 -> unavailable"));
        assertTrue(SelectedCarsController.getInstance().getSelectedCarItems().isEmpty());
        assertNull(ACRCarSystemSettings.getInstance().get(app, "authtoken"));
        // runServices above already drained the earlier stops, so the next stopped service read
        // here is the first one logout made.
        assertEquals(LocationService.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(carList.findViewById(R.id.download_car_list).isShown());
    }
}
