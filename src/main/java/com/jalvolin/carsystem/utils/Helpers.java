/*
 * Static helpers shared across the app: a cached device ID made from an MD5 hash of the first
 * usable hardware identifier, a network check, modal dialogs posted to the main thread, closing
 * every tracked activity, Wi-Fi sleep and lock control, and an account status check that starts
 * location reporting. The only state is two static fields, the cached ID and the lazily created
 * Wi-Fi lock, and both live for the whole process. getDeviceID calls generateUniqueId and then
 * md5, while the other methods stand alone. Many methods catch and print exceptions rather than
 * passing them on to the caller.
 */
package com.jalvolin.carsystem.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.activities.ACRBaseActivity;
import com.jalvolin.carsystem.controllers.StatusTypesController;
import com.jalvolin.carsystem.entities.Constants;
import com.jalvolin.carsystem.entities.StatusTypeItem;
import com.jalvolin.carsystem.gpslocationmodule.GPSUtils;
import com.jalvolin.carsystem.gpslocationmodule.LocationService;
import com.jalvolin.carsystem.interfaces.IActionClick;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides several static methods for common use.
 *
 */
public class Helpers {
    private static final String TAG = "Helpers";

    /**
     * Set on the first getDeviceID call and never reset, so the ID stays fixed for the rest of the
     * process even if the identifiers it was built from change.
     */
    private static String deviceId = null;

    /**
     * Pseudo-unique device ID, built once from the MD5 of a hardware identifier
     * and cached for later calls.
     */
    public static String getDeviceID(Context context) {
        // Only the first call does the work; later calls return the cached value and ignore their
        // context argument.
        if (deviceId == null) {
            //Actually, this method cannot return a real Unique ID which won't change.
            String uniqueId = generateUniqueId(context);

            // The ID is a fixed prefix followed by the hex hash of whichever identifier
            // generateUniqueId picked.
            deviceId = "ANDROIDACRCARSYS" + md5(uniqueId);
        }

        return deviceId;
    }

    /** md5 generator. */
    private static String md5(final String s) {
        final String MD5 = "MD5";
        String hashString = "";

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each of the 16 digest bytes is masked to 0..255 so that a negative byte does not
            // become a sign-extended hex string, and is then appended as hex.
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                hexString.append(h);
            }

            hashString = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashString;
    }

    /**
     * Picks the first usable identifier: the build serial (without known placeholder values),
     * then the IMEI, the Wi-Fi MAC address, the Bluetooth MAC address, and finally
     * a concatenation of build properties.
     */
    private static String generateUniqueId(Context context) {
        String serial = null;

        try {
            // Reads Build.SERIAL by reflection; if the field is missing or unreadable the
            // exception is printed and serial stays null, which sends the search on to the IMEI.
            serial = (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (serial != null) {
            // Each replace strips one listed value wherever it appears; a serial made only of such
            // a value becomes empty, and the empty checks below then move on to the next
            // identifier.
            serial = serial.replace("unknown", "");
        }

        if (serial != null) {
            serial = serial.replace("0123456789ABCDEF", "");
        }

        if (serial != null) {
            // toLowerCase changes the whole serial from this point on, so the ID hashed later is
            // built from the lower-case form.
            serial = serial.toLowerCase().replace("0123456789abcdef", "");
        }

        if (serial != null) {
            serial = serial.replace("SHCXP950CYNUSF8N", "");
        }

        if (serial != null) {
            serial = serial.toLowerCase().replace("shcxp950cynusf8n", "");
        }

        // try to get imei
        if (TextUtils.isEmpty(serial)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                serial = tm.getDeviceId();
            }
        }

        // try to get wifi mac address
        if (TextUtils.isEmpty(serial)) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();

                if (info != null) {
                    serial = info.getMacAddress();
                }
            }
        }

        // try to get bluetooth mac
        if (TextUtils.isEmpty(serial)) {
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();

            if (bt != null) {
                serial = bt.getAddress();
            }
        }

        // Last resort when no hardware identifier was found: the build properties joined with no
        // separator.
        if (TextUtils.isEmpty(serial)) {
            serial = Build.BOARD +
                    Build.BRAND +
                    Build.CPU_ABI +
                    Build.DEVICE +
                    Build.DISPLAY +
                    Build.HOST +
                    Build.ID +
                    Build.MANUFACTURER +
                    Build.MODEL +
                    Build.PRODUCT +
                    Build.TAGS +
                    Build.TYPE +
                    Build.USER;
        }

        return serial;
    }

    /**
     * Returns true when either the Wi-Fi or the mobile network is connected or connecting. Any
     * exception, such as getNetworkInfo returning null for a network type the device lacks, is
     * printed and leaves the result false.
     */
    public static boolean isPhoneConnected(Context parent) {
        boolean ret = false;

        try {
            ConnectivityManager mgr = (ConnectivityManager) parent.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting() ||
                    mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * A custom AlertDialog with a simple message and a dismiss button.
     *
     * @param context
     * @param title
     * @param message
     */
    public static void showErrorDialog(final Context context, final String title, final String message) {
        try {
            // The context must be an Activity; otherwise the cast throws, the exception is printed
            // and no dialog appears.
            if (!((Activity)context).isFinishing()) {
                // Posting to the main looper lets callers on any thread use this; isFinishing is
                // checked at call time, not when the posted code runs.
                Handler mHandler = new Handler(Looper.getMainLooper());

                mHandler.post(new Runnable() {
                    public void run() {
                        AlertDialog.Builder errdialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                        errdialog.setTitle(title);
                        errdialog.setMessage(message);
                        // Not cancelable, so back presses and outside taps do not close it; only
                        // the OK button does.
                        errdialog.setCancelable(false);
                        errdialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = errdialog.create();
                        dialog.show();
                    }
                });
            }
        } catch(RuntimeException ex) {
            ex.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog as the overload above, but after dismissing it calls onPositiveClick on
     * actionClick when one is given.
     */
    public static void showErrorDialog(final Context context, final String title, final String message,
                                       final IActionClick actionClick) {
        try {
            if (!((Activity)context).isFinishing()) {
                Handler mHandler = new Handler(Looper.getMainLooper());

                mHandler.post(new Runnable() {
                    public void run() {
                        AlertDialog.Builder errdialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                        errdialog.setTitle(title);
                        errdialog.setMessage(message);
                        errdialog.setCancelable(false);
                        errdialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                if (actionClick != null) {
                                    actionClick.onPositiveClick();
                                }
                            }
                        });

                        AlertDialog dialog = errdialog.create();
                        dialog.show();
                    }
                });
            }
        } catch(RuntimeException ex) {
            ex.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button variant with caller-supplied labels: positive dismisses and then calls
     * onPositiveClick, negative dismisses and then calls onNegativeClick, each only when
     * actionClick is not null.
     */
    public static void showErrorDialog(final Context context, final String title, final String message,
                                       final String titlePositiveButton, final String titleNegativeButton,
                                       final IActionClick actionClick) {
        try {
            if (!((Activity)context).isFinishing()) {
                Handler mHandler = new Handler(Looper.getMainLooper());

                mHandler.post(new Runnable() {
                    public void run() {
                        AlertDialog.Builder errdialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                        errdialog.setTitle(title);
                        errdialog.setMessage(message);
                        errdialog.setCancelable(false);
                        errdialog.setPositiveButton(titlePositiveButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                if (actionClick != null) {
                                    actionClick.onPositiveClick();
                                }
                            }
                        });

                        errdialog.setNegativeButton(titleNegativeButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                if (actionClick != null) {
                                    actionClick.onNegativeClick();
                                }
                            }
                        });

                        AlertDialog dialog = errdialog.create();
                        dialog.show();
                    }
                });
            }
        } catch(RuntimeException ex) {
            ex.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes every activity in the stack and the current activity.
     *
     * @param parent
     */
    public static void exitAppWithoutConfirmation(Activity parent) {
        try{
            // The stack size is read once before the loop; an exception from any finish call ends
            // the loop, is printed, and leaves the later activities open.
            int activityCount = ACRBaseActivity.activityStack.size();

            for (int i=0; i<activityCount; i++) {
                ACRBaseActivity.activityStack.get(i).finish();
            }

            // _currentActivity is finished separately, so this still runs when the stack is empty.
            if (ACRBaseActivity._currentActivity != null) {
                ACRBaseActivity._currentActivity.finish();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system to keep Wi-Fi awake while the screen is off. The TargetApi annotation covers
     * the Settings.Global constants used on API levels above JELLY_BEAN.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setWifiNeverSleep(Context ctx) {
        try {
            ContentResolver cr = ctx.getContentResolver();

            // JELLY_BEAN and older use the Settings.System constants; later levels take the key
            // and value from Settings.Global. Any exception from the write is only printed.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                Settings.System.putInt(cr, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
            } else {
                Settings.System.putInt(cr, Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //Wi-Fi lock: keep wifi on while screen is off
    private static WifiManager.WifiLock wifiLock = null;

    /**
     * Takes or gives back one hold on a shared full-mode Wi-Fi lock, created on first use. The
     * lock is reference counted, so each on call needs a matching off: on, on, off leaves it held
     * with one reference, and a second off releases it.
     */
    public static void keepWiFiOn(Context context, boolean on) {
        if (null == wifiLock) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // If the WifiManager is unavailable the lock stays null, this call does nothing, and
            // the next call tries to create it again.
            if(wm != null) {
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Helpers");
                wifiLock.setReferenceCounted(true);
            }
        }

        if (wifiLock != null) {
            if (on) {
                wifiLock.acquire();
            } else {
                // isHeld guards against releasing with no references left, which a counted lock
                // rejects with an exception.
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
    }

    /**
     * Does nothing without a saved auth token; otherwise it starts LocationService and sends the
     * current location, choosing the overload by the saved status.
     */
    public static void checkStatusAccount(Context context) {
        String token = ACRCarSystemSettings.getInstance().get(context, "authtoken");

        if (!TextUtils.isEmpty(token)) {
            context.startService(new Intent(context, LocationService.class));

            // A missing saved status id defaults to -1 and is cast to int; the null branch below
            // handles a lookup that finds no item.
            StatusTypeItem item =    StatusTypesController.getInstance().getStatusItemById(
                    (int) ACRCarSystemSettings.getInstance().getLong(context, "selstatus_servId", -1L));

            // A missing item and the unavailable tag both take the one-argument call; any other
            // status passes false.
            if (item == null) {
                GPSUtils.sendCurrentLocation(context);
            } else if (item.getTag().equals(Constants.STATUS_UNAVAILABLE_TAG)) {
                GPSUtils.sendCurrentLocation(context);
            } else {
                GPSUtils.sendCurrentLocation(context, false);
            }
        }
    }
}
