package com.jalvolin.carsystem;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.jalvolin.carsystem.activities.CarListActivity;
import com.jalvolin.carsystem.controllers.CarsController;
import com.jalvolin.carsystem.controllers.LogOperationController;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.controllers.StatusTypesController;
import com.jalvolin.carsystem.database.ACRDbProvider;
import com.jalvolin.carsystem.database.ACRSqliteOpenHelper;
import com.jalvolin.carsystem.entities.ActionNameType;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.gpslocationmodule.GPSService;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInGateway;

import static org.junit.Assert.assertEquals;

/**
 * Base of the tests: a freshly installed app and a freshly seeded stand-in gateway per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StandInGateway GATEWAY = Host.GATEWAY;
    protected static final String DRIVER = "driver@example.com";
    protected static final String DRIVER_PASSWORD = "drive123";

    protected Application app;

    @Before
    public void installApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GATEWAY.reset();
        Host.install(app);
    }

    /**
     * The app keeps its database, GPS listener and local broadcast receivers in statics, which
     * outlive Robolectric's per-test application.
     */
    @After
    public void forgetApp() throws Exception {
        // the serial executor runs the app's tasks in turn: once this one runs, theirs are done
        CountDownLatch tasksDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        tasksDone.await(20, TimeUnit.SECONDS);
        GPSService.getInstance().closeGPS();
        Host.forgetServices();
        closeStatic(ACRDbProvider.class, "mOpenHelper");
        closeStatic(ACRSqliteOpenHelper.class, "db");
        closeStatic(LocalBroadcastManager.class, "mInstance");
    }

    private static void closeStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof AutoCloseable) {
            ((AutoCloseable) value).close();
        }
        field.set(null, null);
    }

    /**
     * Logs in through the app's gateway code; the token is stored as the login screen stores it.
     */
    protected String signIn(String email, String password) {
        assertEquals(1, Gateway.authenticate(app, email, password));
        return ACRCarSystemSettings.getInstance().get(app, "authtoken");
    }

    /**
     * Signs the driver in and downloads cars, status types and problem areas the way the car list
     * does after a login; returns that car list screen.
     */
    protected CarListActivity signInWithServerData() throws Exception {
        signIn(DRIVER, DRIVER_PASSWORD);
        CarListActivity carList = refreshingCarList();
        Host.idleUntil("the downloaded cars", () -> CarsController.getInstance().existsCarItems());
        return carList;
    }

    /**
     * The car list as a login opens it, reloading its data from the gateway.
     */
    protected CarListActivity refreshingCarList() {
        Intent refresh = new Intent(app, CarListActivity.class).putExtra(CarListActivity.REFRESH_DATA, true);
        return Robolectric.buildActivity(CarListActivity.class, refresh).setup().get();
    }

    /**
     * Signed in with the server data, car 11 picked and the status free.
     */
    protected void driverOnDuty() throws Exception {
        signInWithServerData();
        SelectedCarsController.getInstance().addSelectedCarItem(11);
        ACRCarSystemSettings.getInstance().putLong(app, "selstatus_servId", StatusTypesController.getInstance().getStatusServerId("free"));
    }

    /**
     * A pushed request taken on the gateway and in the operation log, as accepting it on the
     * request screen leaves it, with the given step logged.
     */
    protected void accepted(int issueId, ActionNameType step) throws Exception {
        Host.deliverPush(app, GATEWAY.pushMessage("add", issueId));
        String token = ACRCarSystemSettings.getInstance().get(app, "authtoken");
        assertEquals(100, Gateway.acceptIssue(token, String.valueOf(issueId), "60", "1:00", "11"));
        LogOperationController.getInstance().addRequestOperationItem(issueId);
        LogOperationController.getInstance().updateIssueLogAction(issueId, step);
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * The screen the activity started last, or null.
     */
    protected static String startedScreen(Activity from) {
        Intent started = Shadows.shadowOf(from).peekNextStartedActivity();
        return started == null ? null : started.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    protected static void waitForScreen(Activity from, String screen) {
        Host.idleUntil(screen, () -> screen.equals(startedScreen(from)));
    }

    protected static void waitForDialog(String message) {
        Host.idleUntil("dialog \"" + message + "\"", () -> message.equals(Host.dialogMessage()));
    }

    protected void waitForEvent(String event) {
        Host.idleUntil("gateway event \"" + event + "\"", () -> GATEWAY.events().contains(event));
    }

}
