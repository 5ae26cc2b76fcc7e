/*
 * Starts the app from its launcher intent under Robolectric. Host.install first grants
 * permissions, creates the providers and points HTTPS and Pushy at Host.GATEWAY; then the first
 * screen the launcher activity starts is followed. When an email property is set and that screen
 * has a login button, the form is filled and sent, and the next screen is followed. If that screen
 * holds the car list, the run waits for its adapter, lays the list out and prints each row's
 * number, type name and description.
 */
package com.jalvolin.carsystem;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README start: boots the app under Robolectric as a phone starts it, against the stand-in
 * gateway, and prints the screen shown. With -Demail and -Dpassword it also logs in there.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must come before the launch, because the launched screens may need the permissions,
        // providers and gateway connection on create.
        Host.install(app);
        System.out.println("Stand-in gateway: " + Host.GATEWAY.gatewayUrl() + ", Pushy: " + Host.GATEWAY.pushyUrl());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // follow runs the main looper until the launcher activity starts another screen and
        // launches it, so the printed name is that second screen.
        Activity screen = Host.follow(Host.launch(launcher));
        System.out.println("Screen shown: " + screen.getClass().getSimpleName());

        String email = System.getProperty("email");
        // The button check skips the login on screens without a login form; with no password
        // property an empty password is typed.
        if (email != null && screen.findViewById(R.id.btn_login) != null) {
            ((EditText) screen.findViewById(R.id.input_email)).setText(email);
            ((EditText) screen.findViewById(R.id.input_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btn_login).performClick();
            screen = Host.follow(screen);
            System.out.println("Screen shown: " + screen.getClass().getSimpleName());
            RecyclerView cars = screen.findViewById(R.id.rv_carlist);
            if (cars != null) {
                final RecyclerView list = cars;
                // The loop idles the main looper until the list has an adapter. laidOut then
                // measures the list at 480 by 1600, so only rows that fit that height are printed.
                Host.idleUntil("the car list", () -> list.getAdapter() != null);
                Host.laidOut(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    System.out.println("  car " + ((TextView) row.findViewById(R.id.car_number)).getText()
                            + " - " + ((TextView) row.findViewById(R.id.car_typename)).getText()
                            + " - " + ((TextView) row.findViewById(R.id.car_description)).getText());
                }
            }
        }
    }
}
