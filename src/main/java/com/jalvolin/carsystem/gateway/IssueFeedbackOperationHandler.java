/*
 * Posts an operation choice for an issue: the shared instance puts the API token from
 * headerinput[0] in the header table and issue_id and operation from bodyinput[0] and [1] in the
 * body, then calls doRequest with POST and BOTH.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class IssueFeedbackOperationHandler extends GatewayHandler {

  private static final String APITOKEN_PARAM_NAME = "ApiToken";

  private static IssueFeedbackOperationHandler instance = null;

  private IssueFeedbackOperationHandler() {}

  public static IssueFeedbackOperationHandler getInstance() {
    if (instance == null) {
      instance = new IssueFeedbackOperationHandler();
    }
    return instance;
  }

  @Override
  public GatewayResponse perform(String[] headerinput,String[] bodyinput) {
    Hashtable<String,String> params = new Hashtable<String,String>();
    params.put(APITOKEN_PARAM_NAME,headerinput[0].toString());

    Hashtable<String,String> bodyparams=new Hashtable<String,String>();

    // Both arrays must be long enough and hold non-null strings, or toString or Hashtable.put
    // throws before any request.
    bodyparams.put("issue_id",bodyinput[0].toString());
    bodyparams.put("operation",bodyinput[1].toString());
    return super.doRequest(Config.GATEWAY_URL
            .concat(GatewayURLPaths.ISSUE_FEEDBACK_OPERATION_PATH),params,bodyparams, HttpMethod.POST,HttpOpDirection.BOTH);
  }
}
