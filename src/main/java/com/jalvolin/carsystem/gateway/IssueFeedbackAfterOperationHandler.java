/*
 * Sends feedback for an issue after an operation as a POST: one lazily built instance copies the
 * API token into a header table and seven positional body values into named fields, then hands
 * both tables to the inherited doRequest with direction BOTH.
 */
package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.Config;

import java.util.Hashtable;

public class IssueFeedbackAfterOperationHandler extends GatewayHandler {

  private static final String APITOKEN_PARAM_NAME = "ApiToken";

  private static IssueFeedbackAfterOperationHandler instance = null;

  private IssueFeedbackAfterOperationHandler() {}

  public static IssueFeedbackAfterOperationHandler getInstance() {
    // Built on the first call and reused afterwards.
    if (instance == null) {
      instance = new IssueFeedbackAfterOperationHandler();
    }
    return instance;
  }

  @Override
  public GatewayResponse perform(String[] headerinput,String[] bodyinput) {
    Hashtable<String,String> params = new Hashtable<String,String>();
    params.put(APITOKEN_PARAM_NAME,headerinput[0].toString());

    Hashtable<String,String> bodyparams=new Hashtable<String,String>();

    // bodyinput needs at least seven non-null entries in this order; a shorter array throws
    // ArrayIndexOutOfBoundsException and a null entry throws NullPointerException.
    bodyparams.put("issue_id",bodyinput[0].toString());
    bodyparams.put("problem_area_1",bodyinput[1].toString());
    bodyparams.put("problem_area_2",bodyinput[2].toString());
    bodyparams.put("problem_area_3",bodyinput[3].toString());
    bodyparams.put("description",bodyinput[4].toString());
    bodyparams.put("cost",bodyinput[5].toString());
    bodyparams.put("contact_name",bodyinput[6].toString());
    return super.doRequest(Config.GATEWAY_URL
            .concat(GatewayURLPaths.ISSUE_FEEDBACK_AFTER_OPERATION_PATH),params,bodyparams,HttpMethod.POST,HttpOpDirection.BOTH);
  }
}
