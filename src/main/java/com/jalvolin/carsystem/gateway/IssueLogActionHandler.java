/*
 * Logs an action on an issue with a POST: headerinput[0] becomes the ApiToken header value,
 * bodyinput[0] and [1] become issue_id and action, and the inherited doRequest sends both tables.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class IssueLogActionHandler extends GatewayHandler {

  private static final String APITOKEN_PARAM_NAME = "ApiToken";

  private static IssueLogActionHandler instance = null;

  private IssueLogActionHandler() {}

  public static IssueLogActionHandler getInstance() {
    // Created lazily and then shared by all callers.
    if (instance == null) {
      instance = new IssueLogActionHandler();
    }
    return instance;
  }

  @Override
  public GatewayResponse perform(String[] headerinput,String[] bodyinput) {
    Hashtable<String,String> params = new Hashtable<String,String>();
      // A null token fails here with NullPointerException before any request is made.
      params.put(APITOKEN_PARAM_NAME,headerinput[0].toString());

    Hashtable<String,String> bodyparams=new Hashtable<String,String>();

    bodyparams.put("issue_id",bodyinput[0].toString());
    bodyparams.put("action",bodyinput[1].toString());
    return super.doRequest(Config.GATEWAY_URL
            .concat(GatewayURLPaths.ISSUE_LOG_ACTION_PATH),params,bodyparams,HttpMethod.POST,HttpOpDirection.BOTH);
  }
}
