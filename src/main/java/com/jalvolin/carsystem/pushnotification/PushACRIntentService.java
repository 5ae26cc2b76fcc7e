package com.jalvolin.carsystem.pushnotification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.controllers.LogOperationController;
import com.jalvolin.carsystem.controllers.RequestsController;
import com.jalvolin.carsystem.controllers.StatusTypesController;
import com.jalvolin.carsystem.controllers.TowLocationController;
import com.jalvolin.carsystem.entities.ActionNameType;
import com.jalvolin.carsystem.entities.Constants;
import com.jalvolin.carsystem.entities.RequestItem;
import com.jalvolin.carsystem.entities.TowLocationtItem;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;

import org.json.JSONObject;

public class PushACRIntentService extends IntentService {

	public PushACRIntentService() {
		super("PushACRIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The push is handled only when extras exist, an auth token is stored and the selected
		// status is tagged "free"; otherwise it is dropped without notice.
		if(intent.getExtras() != null) {
			String token = ACRCarSystemSettings.getInstance().get(this, "authtoken");
			if(!TextUtils.isEmpty(token)) {
				// there is a stored auth token
				int statusId = (int)ACRCarSystemSettings.getInstance().getLong(this, "selstatus_servId", -1);
				// -1 is the default returned when no status was ever selected.
				if(statusId != -1) {
					// that means that there is a selected status
					if(StatusTypesController.getInstance().getStatusTagName(statusId).equals(Constants.STATUS_FREE_TAG)) {
						if(intent.getExtras().containsKey("message")) {
							String rqContent = intent.getExtras().getString("message");
							if(!TextUtils.isEmpty(rqContent)) {
								// The "message" extra must hold a JSON object with an "action"
								// field.
								parsePotentialRequestFromServer(this, rqContent);
							}
						}
					}
				}
			}
		}
		// Releases the wake lock that ACRNotificationReceiver took when it started this service.
		ACRNotificationReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Dispatches on "action": add, accept, delete, revoke or tow_location. Unknown actions are
	 * ignored, and any exception, including malformed JSON, is logged and ends processing.
	 */
	private void parsePotentialRequestFromServer(Context context, String jsonPushRequest) {
		
		try {
			JSONObject jsonItem = new JSONObject(jsonPushRequest);
			if(jsonItem != null) {
				String action = jsonItem.optString("action");
				if(!TextUtils.isEmpty(action)) {
					// we got a valid request
					if(action.equals(Constants.ISSUE_ADD)) {
						// we parse add action
						String addedIssue = jsonItem.optString("issue");
						JSONObject carJson = jsonItem.optJSONObject("car");
						RequestItem item = parseRequestFromServer(context, addedIssue, carJson);
						// Internal status 1 means a new request and 2 an updated one. The -1
						// returned on a parse failure matches no case, so nothing is broadcast or
						// shown.
						switch(item.getInternalStatus()) {
							case 1: {
								// new request
								boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.BROADCAST_RQ_RECEIVED_ACTION));
								if(!broadcastSent) {
									NotificationHelper.requestNewNotification(this, context.getString(R.string.new_request_notif), item.getIssueNumber());
								}
								break;
							}
							case 2: {
								// updated request
								boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.BROADCAST_RQ_UPDATED_ACTION));
								if(!broadcastSent) {
									NotificationHelper.requestNewNotification(this, context.getString(R.string.update_request_notif), item.getIssueNumber());
								}
								break;
							}
						}
					} else if(action.equals(Constants.ISSUE_ACCEPT)) {
						// we got an accept action
						JSONObject acceptedJson = jsonItem.optJSONObject("issue");
						if(acceptedJson != null) {
							// optInt yields 0 when "id" is missing, so the id > 0 check drops
							// payloads without a server id.
							int id = acceptedJson.optInt("id");
							// this is the server id
							if(id > 0) {
								// An accept is recorded only for requests already stored locally.
								if(RequestsController.getInstance().existsRequestByServerId(id)) {
									// that means we have this in our local db
									NotificationHelper.soundAlarm(context);
									LogOperationController.getInstance().updateIssueLogAction(id, ActionNameType.ACCEPTED);
									boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.BROADCAST_RQ_ACCEPTED_ACTION));
									if(!broadcastSent) {
										// build the notification
										String issueNumber = RequestsController.getInstance().getIssueNumber(id);
										NotificationHelper.requestNewNotification(this, issueNumber, context.getString(R.string.accepted_issue_notif));
									}
								}
							}
						}
						
					} else if(action.equals(Constants.ISSUE_DELETE)) {
						// we got delete action
						JSONObject deletedJson = jsonItem.optJSONObject("issue");
						if(deletedJson != null) {
							int id = deletedJson.optInt("id");
							// this is the server id
							if(id > 0) {
								// Read before the row is deleted, for the notification below.
								String issueNumber = RequestsController.getInstance().getIssueNumber(id);
								if(RequestsController.getInstance().existsRequestByServerId(id)) {
									// that means we have this in our local db
									RequestsController.getInstance().deleteRequestById(id);
								}
								// Unlike accept, delete sounds the alarm and broadcasts even when
								// the request was not stored locally.
								NotificationHelper.soundAlarm(context);
								// no matter the result
								boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.BROADCAST_RQ_DELETED_ACTION));
								if(!broadcastSent) {
									// build the notification
									NotificationHelper.requestNewNotification(this, issueNumber, context.getString(R.string.deleted_issue_available));
								}
							}
						}
					} else if(action.equals(Constants.ISSUE_REVOKE)) {
						// we got a revoke action
						JSONObject revokeJson = jsonItem.optJSONObject("issue");
						if(revokeJson != null) {
							int id = revokeJson.optInt("id");
							// this is the server id
							if(id > 0) {
								// Read before the row is deleted, for the notification below.
								String issueNumber = RequestsController.getInstance().getIssueNumber(id);
								if(RequestsController.getInstance().existsRequestByServerId(id)) {
									// that means we have this in our local db
									RequestsController.getInstance().deleteRequestById(id);
									// A revoke also clears every operation log item, not only
									// those of this request.
									LogOperationController.getInstance().deleteAllOpItems();
								}
								NotificationHelper.soundAlarm(context);
								// no matter the result
								boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.BROADCAST_RQ_REVOKE_ACTION));
								if(!broadcastSent) {
									// build the notification
									NotificationHelper.requestNewNotification(this, issueNumber, context.getString(R.string.current_issue_revoked));
								}
							}
						}
						
					} else if(action.equals(Constants.ISSUE_TOW_LOCATION)) {
						parseTowLocationFromServer(context, jsonItem);
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Stores at most one tow location per server id by deleting any existing row before adding the
	 * new one. Missing lat or lng default to 0.
	 */
	private void parseTowLocationFromServer(Context context, JSONObject jsonItem) {
		
		JSONObject towIssueJson = jsonItem.optJSONObject("issue");
		if(towIssueJson != null) {
			int id = towIssueJson.optInt("id");
			JSONObject towLocationJson = jsonItem.optJSONObject("location");
			if(towLocationJson != null) {
				String service_name = towLocationJson.optString("service_name");
				String contact_phone = towLocationJson.optString("contact_phone");
				double lat = towLocationJson.optDouble("lat", 0);
				double lng = towLocationJson.optDouble("lng", 0);
				
				// we check if we already have a tow location item for this id
				boolean existsTow = TowLocationController.getInstance().existTowLocationByServerId(id);
				if(existsTow) {
					// we remove it from db because it is saved again below
					TowLocationController.getInstance().deleteTowLocationById(id);
				}
				// The constructor takes lng before lat.
				TowLocationtItem towItem = new TowLocationtItem(id, service_name, contact_phone, lng, lat);
				TowLocationController.getInstance().addTowLocationItem(towItem);
				NotificationHelper.soundAlarm(context);
				
				boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.BROADCAST_RECEIVED_TOW_LOCATION));
				if(!broadcastSent) {
					// build the notification
					String issueNumber = RequestsController.getInstance().getIssueNumber(id);
					NotificationHelper.requestNewNotification(this, issueNumber, context.getString(R.string.tow_feedback_msg));
				}
			}
		}
		
	}
	
	/**
	 * Saves the request parsed from jsonPushRequest and returns it with internal status 1 (new) or
	 * 2 (replaced an existing server id). On any exception it returns an item with status -1
	 * rather than null, so the caller's switch never sees null.
	 */
	private RequestItem parseRequestFromServer(Context context, String jsonPushRequest, JSONObject carJson) {
		
		try {
			JSONObject issueJson = new JSONObject(jsonPushRequest);
			if(issueJson != null) {
				int serverCarId = issueJson.optInt("id");
				String issue_type_name = issueJson.optString("issue_type_name");
				String issue_number = issueJson.optString("issue_number");
				String car_number = issueJson.optString("car_number");
				String car_maker = issueJson.optString("car_maker");
				String first_name = issueJson.optString("first_name");
				String last_name = issueJson.optString("last_name");
				String phone = issueJson.optString("phone");
				String description = issueJson.optString("description");
				String vin = issueJson.optString("vin");
				double lat = issueJson.optDouble("lat", 0);
				double lng = issueJson.optDouble("lng", 0);
				String updated_at = issueJson.optString("updated_at");
				String car_model = issueJson.optString("car_model");
				String car_color = issueJson.optString("car_color");
				String address = issueJson.optString("address");
				String taxi_destination = issueJson.optString("taxi_destination");
				String issue_type_tag = issueJson.optString("issue_type_tag");
				String payment_type = issueJson.optString("payment_type");
				
				// we check if we have already a request with this server id
				if(RequestsController.getInstance().existsRequestByServerId(serverCarId)) {
					// that means that this request was updated from server
					// we need to delete old request and save a new one with updated data
					// we backup the request for this issue
					RequestItem rqItemBkp = RequestsController.getInstance().getRequestById(serverCarId);
					// The car id comes from the payload's "car" object. If that is absent or its
					// id is 0, the stored request's car id is kept. For example, car {"id":0} with
					// a stored car id of 42 keeps 42.
					int carId = 0;
					if(carJson != null) {
						carId = carJson.optInt("id");
					}
					if(carId == 0) {
						carId = rqItemBkp.getCarId();
					}
					// we store the car id of this issue as the selected car
					ACRCarSystemSettings.getInstance().putLong(this, "selcaritem_servId", carId);
					
					// lng is passed before lat here, matching the RequestItem constructor order.
					RequestItem item = new RequestItem(serverCarId, issue_type_name, issue_number, car_number, car_maker, first_name, last_name, 
							phone, description, vin, lng, lat, updated_at, car_model, car_color, address, carId, taxi_destination, issue_type_tag, payment_type);
					
					// we remove this from db
					RequestsController.getInstance().deleteRequestById(serverCarId);
					
					// we save this item in db
					RequestsController.getInstance().addRequestItem(item);
					
					// The status is set after saving, so the stored row and the returned item may
					// carry different internal status values.
					item.setInternalStatus(2);
					
					NotificationHelper.soundAlarm(context);
					return item;
				} else {
					// we set only car id if exist
					int carId = 0;
					if(carJson != null) {
						carId = carJson.optInt("id");
					}
					// With no "car" object, 0 is stored as the selected car.
					ACRCarSystemSettings.getInstance().putLong(this, "selcaritem_servId", carId);
				
					RequestItem item = new RequestItem(serverCarId, issue_type_name, issue_number, car_number, car_maker, first_name, last_name, 
							phone, description, vin, lng, lat, updated_at, car_model, car_color, address, carId, taxi_destination, issue_type_tag, payment_type);
					
					// we save this item in db
					RequestsController.getInstance().addRequestItem(item);
					
					NotificationHelper.soundAlarm(context);
					item.setInternalStatus(1);
					return item;
				}
			}
			
		} catch(Exception ex) { ex.printStackTrace(); }
		
		RequestItem errorItem = new RequestItem();
		errorItem.setInternalStatus(-1);
		return errorItem;
	}
	
}
