/*
 * Each test types an email and password into a fresh login screen and clicks login. The successful
 * case then checks that a refreshing car list was started and that the stored token works against
 * the gateway. Each refused case goes through refused, which wraps typeAndLogin and checks that
 * the expected dialog shows, no screen starts, no token is stored and the button is enabled again.
 */
package com.jalvolin.carsystem;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.jalvolin.carsystem.activities.CarListActivity;
import com.jalvolin.carsystem.activities.LoginActivity;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.gateway.GatewayResponse;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    private LoginActivity typeAndLogin(String email, String password, boolean online) {
        LoginActivity login = launch(LoginActivity.class);
        // For offline runs, both Wi-Fi and mobile are marked disconnected before the fields are
        // filled and the click, so the click already sees no network.
        if (!online) {
            ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE));
            for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
            }
        }
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheIssuedTokenAndOpensTheRefreshingCarList() throws Exception {
        LoginActivity login = typeAndLogin(DRIVER, DRIVER_PASSWORD, true);
        // This waits for any started screen; the next lines check that it is the car list and
        // carries REFRESH_DATA true.
        Host.idleUntil("the car list", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);

        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(CarListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(CarListActivity.REFRESH_DATA, false));
        String token = ACRCarSystemSettings.getInstance().get(app, "authtoken");
        // A 200 for the car list shows that the stored token is one the gateway accepts.
        GatewayResponse cars = Gateway.getCarList(token);
        assertEquals(200, cars.getHttpStatusCode());
        assertTrue(GATEWAY.events().contains("login " + DRIVER));
    }

    private void refused(String email, String password, boolean online, int message) {
        LoginActivity login = typeAndLogin(email, password, online);
        waitForDialog(app.getString(message));
        assertNull(startedScreen(login));
        assertNull(ACRCarSystemSettings.getInstance().get(app, "authtoken"));
        // The button must be enabled again after a refusal so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void anEmptyEmailIsRefused() {
        // A single space counts as an empty email here.
        refused(" ", DRIVER_PASSWORD, true, R.string.please_fill_email);
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        refused(DRIVER, "", true, R.string.please_fill_password);
    }

    @Test
    public void aWeakPasswordIsRefusedBeforeAnyRequest() {
        refused(DRIVER, "abcdef", true, R.string.enter_valid_psw);
        // No gateway events means "abcdef" was refused on the device, without any request.
        assertTrue(GATEWAY.events().isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // This password gets past the local checks, so the refusal comes back from the gateway.
        refused(DRIVER, "wrong123", true, R.string.invalid_input);
    }

    @Test
    public void loginOfflineIsRefused() {
        refused(DRIVER, DRIVER_PASSWORD, false, R.string.check_connection);
    }
}
