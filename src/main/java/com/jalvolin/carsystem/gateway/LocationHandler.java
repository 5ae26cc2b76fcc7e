/*
 * Posts a device position to the gateway: the shared instance sends the API token as the ApiToken
 * header and the latitude and longitude strings as lat and lng body fields through doRequest.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class LocationHandler extends GatewayHandler {

  private static final String APITOKEN_PARAM_NAME = "ApiToken";

  private static LocationHandler instance = null;

  private LocationHandler() {}

  public static LocationHandler getInstance() {
    if (instance == null) {
      instance = new LocationHandler();
    }
    return instance;
  }

  @Override
  public GatewayResponse perform(String[] headerinput,String[] bodyinput) {
    Hashtable<String,String> params = new Hashtable<String,String>();
    params.put(APITOKEN_PARAM_NAME,headerinput[0].toString());

    Hashtable<String,String> bodyparams=new Hashtable<String,String>();
    // Coordinates arrive already as strings, latitude first, and pass on without parsing or range
    // checks.
    bodyparams.put("lat",bodyinput[0].toString());
    bodyparams.put("lng",bodyinput[1].toString());
    return super.doRequest(Config.GATEWAY_URL
            .concat(GatewayURLPaths.DEVICE_LOCATION_PATH),params,bodyparams,HttpMethod.POST,HttpOpDirection.BOTH);
  }
}
