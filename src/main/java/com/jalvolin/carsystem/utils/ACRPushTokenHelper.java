/*
 * Registers the device with Pushy and sends the resulting token to the server. The work runs on a
 * background AsyncTask and only starts when the phone is connected. The stored "authtoken" setting
 * goes to Gateway.updateDevicePushToken, and four of its error codes are turned into dialogs on
 * the calling activity. An invalid auth token gives a dialog whose positive button logs the user
 * out.
 */
package com.jalvolin.carsystem.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.activities.ACRBaseActivity;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.interfaces.IActionClick;

import me.pushy.sdk.Pushy;

public class ACRPushTokenHelper {

	// singleton part
	private static ACRPushTokenHelper instance = null;

	/**
	 * Holds the task while it runs and is set back to null in onPostExecute; each call to
	 * initOrRefreshPushToken replaces it with a new task.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	

	// constructor for the singleton
	private ACRPushTokenHelper() {
		
	}

	// get instance for the singleton
	public static ACRPushTokenHelper getInstance() {
		if (instance == null) {
			instance = new ACRPushTokenHelper();
		}

		return instance;
	}
	
	public synchronized void initOrRefreshPushToken(final ACRBaseActivity activity) {
		
		// With no connection nothing is registered and no dialog is shown.
		if(Helpers.isPhoneConnected(activity)) {
			// register this device with Pushy in background
			mRegisterTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {		
					
					String regId;
					// If Pushy registration throws, the stack trace is printed and the task ends
					// without contacting the server.
					try {
					// Assign a unique token to this device
					regId = Pushy.register(activity.getApplicationContext());
					}catch(Exception ex) {ex.printStackTrace(); return null;}
					
					// save token on server
					if(!TextUtils.isEmpty(regId)) {
						// A null or empty registration id skips the server update.
						savePushTokenOnServerSide(activity, regId);
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					mRegisterTask = null;
				}
			};
			mRegisterTask.execute();
		}
		
	}

	private void savePushTokenOnServerSide(final ACRBaseActivity activity, String regId) {
		
		String apiToken = ACRCarSystemSettings.getInstance().get(activity, "authtoken");
		// update server with the new device token
		int gatewayRsCode = Gateway.updateDevicePushToken(activity, apiToken, regId);
		// Codes without a case here, such as SUCCESS_OP, show no dialog.
		switch (gatewayRsCode) {
		case ErrCodes.INVALID_TOKEN: {
			// user needs to login again
			Helpers.showErrorDialog(
					activity,
					activity.getString(R.string.pushnotif_update),
					activity.getString(R.string.invalid_token),
					new IActionClick() {

						@Override
						public void onPositiveClick() {
							if(activity != null) {
								activity.logoutApp(true);
							}
						}

						@Override
						public void onNegativeClick() {

						}
					});
			break;
		}

		case ErrCodes.INVALID_DEVICE: {
			Helpers.showErrorDialog(activity,
					activity.getString(R.string.pushnotif_update),
					activity.getString(R.string.invalid_device));
			break;
		}
		
		case ErrCodes.UNEXPECTED_SERVER_CRASH: {
			Helpers.showErrorDialog(activity,
					activity.getString(R.string.pushnotif_update),
					activity.getString(R.string.server_conn_err));
			break;
		}
		
		case ErrCodes.NO_INTERNET_CONNECTION: {
			Helpers.showErrorDialog(activity,
					activity.getString(R.string.pushnotif_update),
					activity.getString(R.string.check_connection));
			break;
		}
		}
		
	}
	
	
	
}
