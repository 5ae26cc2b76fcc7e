/*
 * Loads the user's car list on a background thread and, in the same run, refreshes the locally
 * stored status types and problem areas. doInBackground makes three Gateway calls with one token.
 * It parses the status and problem responses into StatusTypesController and
 * ProblemAreasController, then parses the car response last into the carList field; only the car
 * parse decides the result code. onPostExecute runs on the UI thread, dismisses the progress
 * dialog and hands carList or a failure to the ICarOperation listener, showing an error dialog for
 * known failure codes.
 */
package com.jalvolin.carsystem.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.controllers.ProblemAreasController;
import com.jalvolin.carsystem.controllers.StatusTypesController;
import com.jalvolin.carsystem.entities.CarItem;
import com.jalvolin.carsystem.entities.ProblemAreaItem;
import com.jalvolin.carsystem.entities.StatusTypeItem;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.gateway.GatewayResponse;
import com.jalvolin.carsystem.interfaces.IActionClick;
import com.jalvolin.carsystem.interfaces.ICarOperation;
import com.jalvolin.carsystem.utils.ErrCodes;
import com.jalvolin.carsystem.utils.Helpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarListTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private ProgressDialog carListDialog;
    private String token;
    private ICarOperation iCarOperation;
    /**
     * Filled only by parseGatewayResponse on the background thread and read in onPostExecute; it
     * stays null unless the car response holds a "data" array.
     */
    private ArrayList<CarItem> carList = null;

    public GetCarListTask(Context context, String token, ICarOperation iCarOperation) {
        this.context = context;
        this.token = token;
        this.iCarOperation = iCarOperation;
        this.carList = null;
    }

    @Override
    protected void onPreExecute() {
        carListDialog = new ProgressDialog(context);
        carListDialog.setMessage(context.getString(R.string.cars_please_wait));
        carListDialog.setCancelable(false);
        carListDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Offline by default: without a connection none of the three requests is made and nothing
        // stored is touched.
        Integer retRs = ErrCodes.NO_INTERNET_CONNECTION;
        if (Helpers.isPhoneConnected(context)) {
            // All three requests run one after another on this thread; the car response is fetched
            // first but parsed after the other two.
            GatewayResponse carGatewayRs = Gateway.getCarList(token);
            GatewayResponse statusGatewayRs = Gateway.getStatusTypes(token);
            // Failures in the status and problem parses are swallowed inside those methods and
            // never change retRs.
            parseStatusesGatewayResponse(statusGatewayRs);

            //get problem areas
            GatewayResponse problemsGatewayRs = Gateway.getProblemAreas(token);
            parseProblemsGatewayResponse(problemsGatewayRs);

            // The returned code comes from the car response alone, so a failed status or problem
            // fetch still lets the car list succeed.
            retRs = parseGatewayResponse(carGatewayRs);
        }
        return retRs;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (carListDialog != null) carListDialog.dismiss();
        switch (result) {
            // When AVAILABLE_CARS comes from the data branch of parseGatewayResponse, carList
            // holds at least one car.
            case ErrCodes.AVAILABLE_CARS:
                if (iCarOperation != null)
                    iCarOperation.onOperationStatus(true, carList);
                break;
            case ErrCodes.NO_INTERNET_CONNECTION:
                Helpers.showErrorDialog(context, context.getString(R.string.car_list), context.getString(R.string.check_connection));
                if (iCarOperation != null) iCarOperation.onOperationStatus(false, null);
                break;
            case ErrCodes.UNEXPECTED_SERVER_CRASH:
                Helpers.showErrorDialog(context, context.getString(R.string.car_list), context.getString(R.string.server_conn_err));
                if (iCarOperation != null) iCarOperation.onOperationStatus(false, null);
                break;
            case ErrCodes.GENERIC_ERROR:
                Helpers.showErrorDialog(context, context.getString(R.string.car_list), context.getString(R.string.server_generic_err));
                if (iCarOperation != null) iCarOperation.onOperationStatus(false, null);
                break;
            // No status callback for an invalid token; logout is requested only if the user
            // confirms the dialog.
            case ErrCodes.INVALID_TOKEN:
                Helpers.showErrorDialog(context, context.getString(R.string.car_list), context.getString(R.string.invalid_token), new IActionClick() {
                    @Override
                    public void onPositiveClick() {
                        if (iCarOperation != null) iCarOperation.onLogoutApplication();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                break;
            // An empty car list gets its own callback, onNoCarsFound, instead of
            // onOperationStatus.
            case ErrCodes.NO_CARS_FOUND:
                Helpers.showErrorDialog(context, context.getString(R.string.car_list), context.getString(R.string.no_card_found));
                if (iCarOperation != null) iCarOperation.onNoCarsFound();
                break;
            // Unlisted codes, including any other errorCode the server sends, report failure with
            // no dialog.
            default:
                if (iCarOperation != null) iCarOperation.onOperationStatus(false, null);
        }
    }

    /**
     * Maps the car list response to an ErrCodes value. A transport error, an empty body,
     * unparsable JSON, a missing "success" key, or success 1 without a "data" array all end in
     * UNEXPECTED_SERVER_CRASH. For example, {"success":1,"data":[]} yields NO_CARS_FOUND, while
     * {"success":0,"errorCode":E} returns E unchanged for onPostExecute to match.
     */
    private Integer parseGatewayResponse(GatewayResponse rs) {
        if (rs.hasError()) return ErrCodes.UNEXPECTED_SERVER_CRASH;
        String gatewayContent = rs.getResponseContent();
        if (!TextUtils.isEmpty(gatewayContent)) {
            try {
                JSONObject mainObject = new JSONObject(gatewayContent);
                // getInt throws JSONException if "success" is absent or not a number, and the
                // catch below turns that into the crash code.
                int success = mainObject.getInt("success");
                if (success == 1) {
                    //success
                    JSONArray carsData = mainObject.optJSONArray("data");
                    if (carsData != null) {
                        carList = new ArrayList<>();
                        for (int i = 0; i < carsData.length(); i++) {
                            // getJSONObject throws for an element that is not an object. That
                            // aborts the whole parse and returns the crash code, even though
                            // earlier cars were already added.
                            JSONObject carItem = carsData.getJSONObject(i);
                            if (carItem != null) {
                                // Missing fields default through optInt and optString to 0 and an
                                // empty string, so a partial car record is still added.
                                int serverCarId = carItem.optInt("id");
                                String number = carItem.optString("number");
                                String description = carItem.optString("description");
                                int type_id = carItem.optInt("type_id");
                                String type_name = carItem.optString("type_name");
                                CarItem item = new CarItem(serverCarId, "", number, description, type_id, type_name);
                                carList.add(item);
                            }
                        }
                        if (carList.isEmpty()) {
                            return ErrCodes.NO_CARS_FOUND;
                        } else {
                            return ErrCodes.AVAILABLE_CARS; //success
                        }

                    }

                } else {
                    // optInt yields 0 when "errorCode" is missing, and that 0 goes to the switch
                    // in onPostExecute as is.
                    return mainObject.optInt("errorCode");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after any caught exception, and when success is 1 but "data" is not an array.
        return ErrCodes.UNEXPECTED_SERVER_CRASH;
    }

    /**
     * Parses the status types response and replaces the stored status types with it. Nothing
     * changes on a transport error, an empty body, bad JSON, a success value other than 1, or an
     * empty data array; for example, {"success":1,"data":[]} keeps the old entries.
     */
    private void parseStatusesGatewayResponse(GatewayResponse rs) {
        if (rs.hasError())
            return;
        String gatewayContent = rs.getResponseContent();
        if (!TextUtils.isEmpty(gatewayContent)) {
            try {
                JSONObject mainObject = new JSONObject(gatewayContent);
                int success = mainObject.getInt("success");
                if (success == 1) {
                    //success
                    JSONArray statusData = mainObject.optJSONArray("data");
                    if (statusData != null) {
                        ArrayList<StatusTypeItem> statusTypesList = new ArrayList<>();
                        for (int i = 0; i < statusData.length(); i++) {
                            JSONObject statusItem = statusData.getJSONObject(i);
                            if (statusItem != null) {
                                // Fields missing from a status item become 0 or an empty string
                                // through optInt and optString.
                                int serverCarId = statusItem.optInt("id");
                                String tag = statusItem.optString("tag");
                                String name = statusItem.optString("name");
                                statusTypesList.add(new StatusTypeItem(serverCarId, tag, name));
                            }
                        }
                        // Stored items are deleted only after the whole array parsed without error
                        // into at least one item, so a failed parse leaves the old set in place.
                        if (!statusTypesList.isEmpty()) {
                            if (StatusTypesController.getInstance().existsStatusItems())
                                StatusTypesController.getInstance().deleteAllStatusItems();
                            StatusTypesController.getInstance().addStatusItems(statusTypesList);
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

    /**
     * Same flow as the status parse, for problem areas. Each item's id, name, level and parent_id
     * are read, and the stored problem areas are replaced only by a non-empty, fully parsed list.
     */
    private void parseProblemsGatewayResponse(GatewayResponse rs) {
        if (rs.hasError())
            return;
        String gatewayContent = rs.getResponseContent();
        if (!TextUtils.isEmpty(gatewayContent)) {
            try {
                JSONObject mainObject = new JSONObject(gatewayContent);
                int success = mainObject.getInt("success");
                if (success == 1) {
                    //success
                    JSONArray problemData = mainObject.optJSONArray("data");
                    if (problemData != null) {
                        ArrayList<ProblemAreaItem> problemAreasList = new ArrayList<>();
                        for (int i = 0; i < problemData.length(); i++) {
                            JSONObject problemItem = problemData.getJSONObject(i);
                            if (problemItem != null) {
                                int serverCarId = problemItem.optInt("id");
                                String name = problemItem.optString("name");
                                int level = problemItem.optInt("level");
                                int parent_id = problemItem.optInt("parent_id");
                                problemAreasList.add(new ProblemAreaItem(serverCarId, name, level, parent_id));
                            }
                        }
                        // A response with an empty data array keeps the problem areas stored
                        // earlier.
                        if (!problemAreasList.isEmpty()) {
                            if (ProblemAreasController.getInstance().existsProblemItems())
                                ProblemAreasController.getInstance().deleteAllItems();
                            ProblemAreasController.getInstance().addProblemAreas(problemAreasList);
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
}
