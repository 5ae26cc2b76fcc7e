/*
 * Builds the login POST request: username, password and device id all go into the body map. No
 * header map is passed, and the direction is HttpOpDirection.BODY.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class AuthenticationHandler extends GatewayHandler {

	private AuthenticationHandler() {
	}

	private static AuthenticationHandler instance = null;

	private static final String USERNAME_PARAM_NAME = "username";
	private static final String PASSWORD_PARAM_NAME = "password";
	private static final String DEVICE_ID_PARAM_NAME = "pid";

	public static AuthenticationHandler getInstance() {
		if (instance == null) {
			instance = new AuthenticationHandler();
		}

		return instance;
	}

	@Override
	public GatewayResponse perform(String[] headerinput, String[] bodyinput) {

		// headerinput is ignored here, which is why Gateway.authenticate can pass null for it.
		Hashtable<String, String> params = new Hashtable<String, String>();
		// bodyinput[0] = username
		params.put(AuthenticationHandler.USERNAME_PARAM_NAME, bodyinput[0].toString());
		// bodyinput[1] = password
		params.put(AuthenticationHandler.PASSWORD_PARAM_NAME, bodyinput[1].toString());
		// bodyinput[2] = deviceId
		params.put(AuthenticationHandler.DEVICE_ID_PARAM_NAME, bodyinput[2].toString());

		// The header argument is null because the only parameters at this step are the credentials
		// and the device id, sent in the body.
		return super.doRequest(Config.GATEWAY_URL.concat(GatewayURLPaths.AUTH_PATH), null, params, HttpMethod.POST, HttpOpDirection.BODY);

	}

}
