/*
 * Builds the accept-issue POST request: the API token goes into a header map and four issue fields
 * go into a body map. Both maps go to GatewayHandler.doRequest with HttpOpDirection.BOTH against
 * the accept-issue path under Config.GATEWAY_URL.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class AcceptIssueHandler extends GatewayHandler {

	private AcceptIssueHandler() {
	}

	private static AcceptIssueHandler instance = null;

	private static final String APITOKEN_PARAM_NAME = "ApiToken";

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static AcceptIssueHandler getInstance() {
		if (instance == null) {
			instance = new AcceptIssueHandler();
		}

		return instance;
	}

	@Override
	public GatewayResponse perform(String[] headerinput, String[] bodyinput) {

		Hashtable<String, String> params = new Hashtable<String, String>();
		// headerinput[0] = token
		params.put(AcceptIssueHandler.APITOKEN_PARAM_NAME, headerinput[0].toString());
		// bodyinput must hold four elements in the order issue id, cost estimation, time
		// estimation, car id, matching Gateway.acceptIssue. A shorter array throws
		// ArrayIndexOutOfBoundsException, and a null element throws NullPointerException on
		// toString.
		Hashtable<String, String> bodyparams = new Hashtable<String, String>();
		bodyparams.put("issue_id", bodyinput[0].toString());
		bodyparams.put("cost_estimation", bodyinput[1].toString());
		bodyparams.put("time_estimation", bodyinput[2].toString());
		bodyparams.put("car_id", bodyinput[3].toString());
		return super.doRequest(Config.GATEWAY_URL.concat(GatewayURLPaths.ACCEPT_ISSUE_PATH), params, bodyparams, HttpMethod.POST, HttpOpDirection.BOTH);
	}
}
