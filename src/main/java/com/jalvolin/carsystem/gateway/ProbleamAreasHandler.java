/*
 * Sends a GET to the problem areas path carrying only the ApiToken header; the body table is null
 * and the direction is HEADER.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class ProbleamAreasHandler extends GatewayHandler {

  private static final String APITOKEN_PARAM_NAME = "ApiToken";

  private static ProbleamAreasHandler instance = null;

  private ProbleamAreasHandler() {}


  public static ProbleamAreasHandler getInstance() {
    // One instance, built on first use.
    if (instance == null) {
      instance = new ProbleamAreasHandler();
    }
    return instance;
  }

  @Override
  public GatewayResponse perform(String[] headerinput,String[] bodyinput) {
    Hashtable<String,String> params = new Hashtable<String,String>();
    // bodyinput is never read, so callers may pass null for it.
    params.put(APITOKEN_PARAM_NAME,headerinput[0].toString());
    return super.doRequest(Config.GATEWAY_URL
            .concat(GatewayURLPaths.PROBLEMS_AREAS_PATH),params,null, HttpMethod.GET,HttpOpDirection.HEADER);
  }
}
