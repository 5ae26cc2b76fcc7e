/*
 * Posts a push token update: the shared instance sends the API token as the ApiToken header and
 * bodyinput[0] and [1] as the pid and token body fields, using POST with direction BOTH.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class UpdatePushTokenHandler extends GatewayHandler{

  private static final String APITOKEN_PARAM_NAME = "ApiToken";

  private static UpdatePushTokenHandler instance = null;

  private UpdatePushTokenHandler() {}

  public static UpdatePushTokenHandler getInstance() {
    if (instance == null) {
      instance = new UpdatePushTokenHandler();
    }
    return instance;
  }

  @Override
  public GatewayResponse perform(String[] headerinput,String[] bodyinput) {
    Hashtable<String,String> params = new Hashtable<String,String>();
    params.put(APITOKEN_PARAM_NAME,headerinput[0].toString());

    Hashtable<String,String> bodyparams=new Hashtable<String,String>();

    // Order matters: the first body value goes out as pid, the second as token.
    bodyparams.put("pid",bodyinput[0].toString());
    bodyparams.put("token",bodyinput[1].toString());

    return super.doRequest(Config.GATEWAY_URL
            .concat(GatewayURLPaths.DEVICE_PUSH_TOKEN_PATH),params,bodyparams,HttpMethod.POST,HttpOpDirection.BOTH);
  }
}
