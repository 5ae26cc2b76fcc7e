package com.jalvolin.carsystem;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import me.pushy.sdk.Pushy;
import standin.StandInGateway;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part around the app under Robolectric, for the start and the tests: the
 * stand-in servers, what an install grants, Pushy's endpoint, push delivery, started services.
 */
public final class Host {

    public static final StandInGateway GATEWAY = startGateway();

    private static final Map<String, ServiceController<?>> runningServices = new HashMap<>();

    private Host() {
    }

    private static StandInGateway startGateway() {
        try {
            StandInGateway gateway = StandInGateway.start(0, 0, new File("stubs/gateway/standin/seed.txt"));
            System.setProperty("gateway.url", gateway.gatewayUrl());
            System.setProperty("directions.url", gateway.directionsUrl());
            return gateway;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Grants the manifest's permissions, as installing the app does, creates its content
     * providers, as a starting process does, and points the Pushy SDK at the stand-in endpoint,
     * trusting its certificate.
     */
    public static void install(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(GATEWAY.clientSslContext().getSocketFactory());
        Pushy.setEnterpriseConfig(GATEWAY.pushyUrl(), null, app);
    }

    /**
     * Starts the activity an intent names, through create, start and resume.
     */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for the activity to start another one, and launches that one.
     */
    public static Activity follow(final Activity from) throws ClassNotFoundException {
        idleUntil("a screen started by " + from.getClass().getSimpleName(), new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Runs the main looper until the condition holds; background tasks and servers run meanwhile.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // the main looper's clock moves on too, so delayed work such as layout passes runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Hands the receiver a push as the Pushy SDK does, then runs the services it started.
     */
    public static void deliverPush(Context context, String message) throws Exception {
        context.sendBroadcast(new Intent("pushy.me").putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        runServices(context);
    }

    /**
     * Creates and starts the services the app started, and destroys those it stopped.
     */
    public static void runServices(Context context) throws Exception {
        Intent started;
        while ((started = shadowOf((Application) context.getApplicationContext()).getNextStartedService()) != null) {
            Class<?> service = Class.forName(started.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), started).create().handleIntent().destroy();
            } else if (!runningServices.containsKey(service.getName())) {
                runningServices.put(service.getName(),
                        Robolectric.buildService(service.asSubclass(android.app.Service.class), started).create().startCommand(0, 1));
            }
        }
        Intent stopped;
        while ((stopped = shadowOf((Application) context.getApplicationContext()).getNextStoppedService()) != null) {
            ServiceController<?> running = runningServices.remove(stopped.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
    }

    public static void forgetServices() {
        runningServices.clear();
    }

    /**
     * Lays a list out on a phone-sized screen, so its rows exist.
     */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * The message of the newest dialog, or null when it is not showing.
     */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Clicks a button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the newest dialog.
     */
    public static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
