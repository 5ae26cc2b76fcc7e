/*
 * Wraps each gateway call in a static method that packs its arguments into header and body arrays,
 * passes them to the handler from getInstance(), and reads the reply. Methods returning int parse
 * the reply as JSON. A success value of 1 yields a success code (for authenticate, only with a
 * non-empty token). Any other value yields the server's errorCode. An exception from the handler
 * or the parser, a null answer or empty content all yield ErrCodes.UNEXPECTED_SERVER_CRASH.
 * Methods returning GatewayResponse pass the raw reply through and build an error response only
 * when the handler throws.
 */
package com.jalvolin.carsystem.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.ErrCodes;
import com.jalvolin.carsystem.utils.Helpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {

	/**
	 * Returns LOGIN_OK only after storing the trimmed token under "authtoken" in
	 * ACRCarSystemSettings. Every other path returns either the server's errorCode or
	 * UNEXPECTED_SERVER_CRASH.
	 */
	public static int authenticate(Context context, String email, String password) {
		String[] input = { email, password, Helpers.getDeviceID(context) };
		GatewayResponse answer = null;
		try {
			answer = AuthenticationHandler.getInstance().perform(null, input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer != null) {
			String gatewayContent = answer.getResponseContent();
			if (!TextUtils.isEmpty(gatewayContent)) {
				JSONObject response;
				try {
					response = new JSONObject(gatewayContent);

					// getInt throws JSONException when "success" is missing or not numeric. That
					// exception is caught below, so the method falls through to
					// UNEXPECTED_SERVER_CRASH.
					int returnCode = response.getInt("success");
					if (returnCode != 1) {
						// optInt returns 0 when errorCode is absent, so a failed reply without
						// that field returns 0.
						return response.optInt("errorCode");
					} else {
						JSONObject data = response.getJSONObject("data");
						if (data != null) {
							String token = data.optString("token");
							if (!TextUtils.isEmpty(token)) {
								// only success login if token is not empty
								ACRCarSystemSettings.getInstance().put(context, "authtoken", token.trim());
								return ErrCodes.LOGIN_OK;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ErrCodes.UNEXPECTED_SERVER_CRASH;
	}

	/**
	 * When perform throws, this returns a new response with hasError true, the status code set to
	 * UNEXPECTED_SERVER_CRASH and the content left null. Callers must check hasError before
	 * parsing.
	 */
	public static GatewayResponse getCarList(String apiToken) {
		String[] input = { apiToken };
		GatewayResponse answer = null;
		try {
			answer = CarsHandler.getInstance().perform(input, null);
		} catch (Exception e) {
			e.printStackTrace();
			answer = new GatewayResponse();
			answer.setHasError(true);
			answer.setHttpStatusCode(ErrCodes.UNEXPECTED_SERVER_CRASH);
		}
		return answer;
	}

	/**
	 * carIds is read before the try block, so a null list throws NullPointerException to the
	 * caller instead of yielding a code.
	 */
	public static int updateStatus(String apiToken, String status_id, ArrayList<Integer> carIds) {
		// Copies the ids in list order, so [3, 7] becomes "[3,7]" and an empty list becomes "[]".
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < carIds.size(); i++) {
			jsonArray.put(carIds.get(i));
		}
		String carArray = jsonArray.toString();
		String[] input = { apiToken };
		String[] bodyinput = { status_id, carArray };
		GatewayResponse answer = null;
		try {
			answer = DeviceStatusHandler.getInstance().perform(input, bodyinput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer != null) {
			String gatewayContent = answer.getResponseContent();
			if (!TextUtils.isEmpty(gatewayContent)) {
				JSONObject response;
				try {
					response = new JSONObject(gatewayContent);

					int returnCode = response.getInt("success");
					if (returnCode != 1) {
						return response.optInt("errorCode");
					} else {
						return ErrCodes.SUCCESS_OP;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ErrCodes.UNEXPECTED_SERVER_CRASH;
	}

	/**
	 * The body order is device id, then push token. The device id comes from Helpers.getDeviceID,
	 * the same source authenticate uses.
	 */
	public static int updateDevicePushToken(Context context, String apiToken, String pushtoken) {
		String[] input = { apiToken };
		String[] bodyinput = { Helpers.getDeviceID(context), pushtoken };
		GatewayResponse answer = null;
		try {
			answer = UpdatePushTokenHandler.getInstance().perform(input, bodyinput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer != null) {
			String gatewayContent = answer.getResponseContent();
			if (!TextUtils.isEmpty(gatewayContent)) {
				JSONObject response;
				try {
					response = new JSONObject(gatewayContent);

					int returnCode = response.getInt("success");
					if (returnCode != 1) {
						return response.optInt("errorCode");
					} else {
						return ErrCodes.SUCCESS_OP;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ErrCodes.UNEXPECTED_SERVER_CRASH;
	}

	/**
	 * Latitude is sent before longitude, both passed as the caller's strings without parsing or
	 * range checks.
	 */
	public static int updateGpsLocation(String apiToken, String latitude, String longitude) {
		String[] input = { apiToken };
		String[] bodyinput = { latitude, longitude };
		GatewayResponse answer = null;
		try {
			answer = LocationHandler.getInstance().perform(input, bodyinput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer != null) {
			String gatewayContent = answer.getResponseContent();
			if (!TextUtils.isEmpty(gatewayContent)) {
				JSONObject response;
				try {
					response = new JSONObject(gatewayContent);

					int returnCode = response.getInt("success");
					if (returnCode != 1) {
						return response.optInt("errorCode");
					} else {
						return ErrCodes.SUCCESS_OP;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ErrCodes.UNEXPECTED_SERVER_CRASH;
	}

	/**
	 * Uses the same fallback as getCarList: a thrown handler yields a hasError response with
	 * UNEXPECTED_SERVER_CRASH as its status.
	 */
	public static GatewayResponse getStatusTypes(String apiToken) {
		String[] input = { apiToken };
		GatewayResponse answer = null;
		try {
			answer = StatusTypesHandler.getInstance().perform(input, null);
		} catch (Exception e) {
			e.printStackTrace();
			answer = new GatewayResponse();
			answer.setHasError(true);
			answer.setHttpStatusCode(ErrCodes.UNEXPECTED_SERVER_CRASH);
		}
		return answer;
	}

	/**
	 * Uses the same fallback as getCarList, but through the problem-areas handler.
	 */
	public static GatewayResponse getProblemAreas(String apiToken) {
		String[] input = { apiToken };
		GatewayResponse answer = null;
		try {
			answer = ProbleamAreasHandler.getInstance().perform(input, null);
		} catch (Exception e) {
			e.printStackTrace();
			answer = new GatewayResponse();
			answer.setHasError(true);
			answer.setHttpStatusCode(ErrCodes.UNEXPECTED_SERVER_CRASH);
		}
		return answer;
	}

	/**
	 * The four body values follow the order AcceptIssueHandler reads: issue id, cost, time, car
	 * id.
	 */
	public static int acceptIssue(String apiToken, String issue_id, String costEstimation, String timeEstimation, String car_id) {
		String[] input = { apiToken };
		String[] bodyinput = { issue_id, costEstimation, timeEstimation, car_id };
		GatewayResponse answer = null;
		try {
			answer = AcceptIssueHandler.getInstance().perform(input, bodyinput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer != null) {
			String gatewayContent = answer.getResponseContent();
			if (!TextUtils.isEmpty(gatewayContent)) {
				JSONObject response;
				try {
					response = new JSONObject(gatewayContent);

					int returnCode = response.getInt("success");
					if (returnCode != 1) {
						return response.optInt("errorCode");
					} else {
						return ErrCodes.SUCCESS_OP;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ErrCodes.UNEXPECTED_SERVER_CRASH;
	}

	/**
	 * Sends the issue id and the action string as a two-element body, in that order.
	 */
	public static int issueLogAction(String apiToken, String issue_id, String action) {
		String[] input = { apiToken };
		String[] bodyinput = { issue_id, action };
		GatewayResponse answer = null;
		try {
			answer = IssueLogActionHandler.getInstance().perform(input, bodyinput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer != null) {
			String gatewayContent = answer.getResponseContent();
			if (!TextUtils.isEmpty(gatewayContent)) {
				JSONObject response;
				try {
					response = new JSONObject(gatewayContent);

					int returnCode = response.getInt("success");
					if (returnCode != 1) {
						return response.optInt("errorCode");
					} else {
						return ErrCodes.SUCCESS_OP;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ErrCodes.UNEXPECTED_SERVER_CRASH;
	}

	/**
	 * Sends the issue id and the operation string as a two-element body, in that order.
	 */
	public static int issueFeedbackOperation(String apiToken, String issue_id, String operation) {
		String[] input = { apiToken };
		String[] bodyinput = { issue_id, operation };
		GatewayResponse answer = null;
		try {

			answer = IssueFeedbackOperationHandler.getInstance().perform(input, bodyinput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer != null) {
			String gatewayContent = answer.getResponseContent();
			if (!TextUtils.isEmpty(gatewayContent)) {
				JSONObject response;
				try {
					response = new JSONObject(gatewayContent);

					int returnCode = response.getInt("success");
					if (returnCode != 1) {
						return response.optInt("errorCode");
					} else {
						return ErrCodes.SUCCESS_OP;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ErrCodes.UNEXPECTED_SERVER_CRASH;
	}

	/**
	 * A problem area of 0 is sent as an empty string, not "0". For example, areas 12, 0, 5 become
	 * "12", "", "5".
	 */
	public static int issueFeedbackAfterOperation(String apiToken, int issueId, int problem_area_1, int problem_area_2, int problem_area_3, String description, String price,
			String contact_name) {
		String[] input = { apiToken };
		// Seven slots are used: issue id, three problem areas, description, price and contact
		// name, in that order.
		String[] bodyinput = new String[7];
		bodyinput[0] = String.valueOf(issueId);
		bodyinput[1] = problem_area_1 == 0 ? "" : String.valueOf(problem_area_1);
		bodyinput[2] = problem_area_2 == 0 ? "" : String.valueOf(problem_area_2);
		bodyinput[3] = problem_area_3 == 0 ? "" : String.valueOf(problem_area_3);
		bodyinput[4] = description;
		bodyinput[5] = price;
		bodyinput[6] = contact_name;

		GatewayResponse answer = null;
		try {

			answer = IssueFeedbackAfterOperationHandler.getInstance().perform(input, bodyinput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer != null) {
			String gatewayContent = answer.getResponseContent();
			if (!TextUtils.isEmpty(gatewayContent)) {
				JSONObject response;
				try {
					response = new JSONObject(gatewayContent);

					int returnCode = response.getInt("success");
					if (returnCode != 1) {
						return response.optInt("errorCode");
					} else {
						return ErrCodes.SUCCESS_OP;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ErrCodes.UNEXPECTED_SERVER_CRASH;
	}
}
