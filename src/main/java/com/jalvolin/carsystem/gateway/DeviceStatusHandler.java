/*
 * Builds the device status POST request: the token goes into the header map, and a status id plus
 * a car list go into the body map, sent with HttpOpDirection.BOTH.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class DeviceStatusHandler extends GatewayHandler {

	private DeviceStatusHandler() {
	}

	private static DeviceStatusHandler instance = null;

	private static final String APITOKEN_PARAM_NAME = "ApiToken";

	public static DeviceStatusHandler getInstance() {
		if (instance == null) {
			instance = new DeviceStatusHandler();
		}

		return instance;
	}

	@Override
	public GatewayResponse perform(String[] headerinput, String[] bodyinput) {

		Hashtable<String, String> params = new Hashtable<String, String>();
		// headerinput[0] = token
		params.put(DeviceStatusHandler.APITOKEN_PARAM_NAME, headerinput[0].toString());

		Hashtable<String, String> bodyparams = new Hashtable<String, String>();
		bodyparams.put("status_id", bodyinput[0].toString());
		// This is the JSON array text built by Gateway.updateStatus. For example, car ids 3 and 7
		// arrive as "[3,7]".
		bodyparams.put("cars", bodyinput[1].toString());
		return super.doRequest(Config.GATEWAY_URL.concat(GatewayURLPaths.DEVICE_STATUS_PATH), params, bodyparams, HttpMethod.POST, HttpOpDirection.BOTH);
	}
}
