/*
 * Builds a GET request for the car list, with only the API token sent as a header parameter.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class CarsHandler extends GatewayHandler {

	private CarsHandler() {
	}

	private static CarsHandler instance = null;
	private static final String APITOKEN_PARAM_NAME = "ApiToken";

	public static CarsHandler getInstance() {
		if (instance == null) {
			instance = new CarsHandler();
		}

		return instance;
	}

	@Override
	public GatewayResponse perform(String[] headerinput, String[] bodyinput) {

		Hashtable<String, String> params = new Hashtable<String, String>();
		// headerinput[0] = token
		params.put(CarsHandler.APITOKEN_PARAM_NAME, headerinput[0].toString());
		// There is no body map; the null and HttpOpDirection.HEADER tell doRequest to send only
		// the header map.
		return super.doRequest(Config.GATEWAY_URL.concat(GatewayURLPaths.CARS_PATH), params, null, HttpMethod.GET, HttpOpDirection.HEADER);
	}
}
