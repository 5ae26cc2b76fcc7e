/*
 * Shows the feedback form for a request whose operation has already been accepted, and submits it.
 * On each start it reads the accepted request id and the stored car id, labels the operation, and
 * shows or hides the contact row and three problem-area spinners by operation type. The feedback
 * button first runs isValidToFinish and then setIssueFeedbackAfterOperation, which sends the
 * spinner selections, details, price and contact name through IssueFeedbackAfterOperationTask.
 * When the task reports success, freeCacheAndRedirect deletes the local request and the operation
 * log and opens the dashboard.
 */
package com.jalvolin.carsystem.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.asynctasks.IssueFeedbackAfterOperationTask;
import com.jalvolin.carsystem.controllers.CarsController;
import com.jalvolin.carsystem.controllers.LogOperationController;
import com.jalvolin.carsystem.controllers.ProblemAreasController;
import com.jalvolin.carsystem.controllers.RequestsController;
import com.jalvolin.carsystem.entities.CarItem;
import com.jalvolin.carsystem.entities.OperationNameType;
import com.jalvolin.carsystem.entities.ProblemAreaItem;
import com.jalvolin.carsystem.gpslocationmodule.GPSUtils;
import com.jalvolin.carsystem.interfaces.IAcceptIssue;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.Helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestFeedbackActivity extends ACRBaseActivity {

    /**
     * All problem areas from ProblemAreasController, reloaded by initIssueLevels; getIssueByLevel
     * filters the three lists below from it, and those lists back the three spinners.
     */
    private ArrayList<ProblemAreaItem> problemsAreaItems;
    private ArrayList<ProblemAreaItem> issueLevel1;
    private ArrayList<ProblemAreaItem> issueLevel2;
    private ArrayList<ProblemAreaItem> issueLevel3;

    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;

    /**
     * Server id of the accepted request, refreshed on every onStart. It is passed to the feedback
     * task and used to delete the local request; it stays -1 until onStart runs.
     */
    private int rqServerId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_feedback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read before loadFeedbackInfos, because that method looks up the operation type by this
        // id.
        this.rqServerId = LogOperationController.getInstance().getAcceptedRequestServerId();
        loadFeedbackInfos();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so the screen is left only through the task callbacks, on a
        // successful submit or on logout.
        return;
    }

    //////////////////////////////////////////////////////////////////////////////

    private void loadFeedbackInfos(){
        ((TextView)findViewById(R.id.tv_selected_car)).setText("-");

        // RequestsActivity writes the car id under this key when a request is opened. -1 means
        // none is stored, and then the rest of this method is skipped, which leaves the
        // placeholder text and no listener on the feedback button.
        long carServId = ACRCarSystemSettings.getInstance().getLong(RequestFeedbackActivity.this, "selcaritem_servId", -1);
        if(carServId != -1){
            CarItem item = CarsController.getInstance().getCarById(carServId);
            // A car id without a matching local car keeps the "-" placeholder.
            if(item != null)
                ((TextView)findViewById(R.id.tv_selected_car)).setText(item.getTypeName().concat(" / ").concat(item.getNumber()));

            //get operation type
            final OperationNameType opNameType = LogOperationController.getInstance().getAcceptedRequestOpName(this.rqServerId);
            initUI(opNameType);

            // opNameType is captured once here, so validation and submission both use the type
            // that was read at this start.
            findViewById(R.id.btnRequestFeedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isValidToFinish(opNameType)) {
                        setIssueFeedbackAfterOperation(opNameType);
                    }
                }
            });

            final NestedScrollView nestedscrollview_rq = (NestedScrollView)findViewById(R.id.nestedscrollview_rq);
            final EditText  txt_details  = (EditText) findViewById(R.id.txt_details);
            if(txt_details != null){
                txt_details.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Stops the scroll view from taking over drags that begin in the details
                        // field, so the field can scroll its own text. Returning false lets the
                        // EditText still handle the touch.
                        nestedscrollview_rq.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }
        }
    }

    private void initUI(OperationNameType opNameType){
        // The array is indexed by enum ordinal, so its entries must stay in the same order as
        // OperationNameType; an array that is too short makes get throw.
        List<String> operation_list = Arrays.asList(getResources().getStringArray(R.array.operation_list));
        String opName = operation_list.get(opNameType.ordinal());
        ((TextView)findViewById(R.id.issue_type_name)).setText(opName);

        // OTHER and TAXI collect no problem areas and no contact. TOW is the only type that shows
        // the contact row, and every other type shows the spinners and loads their data.
        if(opNameType == OperationNameType.OTHER){
            findViewById(R.id.tr_contact_name).setVisibility(View.GONE);
            setIssueCategsVisibility(View.GONE);
        } else if(opNameType == OperationNameType.TAXI) {
            findViewById(R.id.tr_contact_name).setVisibility(View.GONE);
            setIssueCategsVisibility(View.GONE);
        } else {
            if(opNameType == OperationNameType.TOW){
                findViewById(R.id.tr_contact_name).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tr_contact_name).setVisibility(View.GONE);
            }

            setIssueCategsVisibility(View.VISIBLE);

            initIssueLevels();
        }
    }

    private void initIssueLevels() {
        problemsAreaItems = ProblemAreasController.getInstance().getAllItems();
        // With no problem areas, the rows that initUI made visible are hidden again and no
        // adapters are set.
        if (problemsAreaItems.isEmpty()) {
            setIssueCategsVisibility(View.GONE);
        } else {
            setIssueCategsVisibility(View.VISIBLE);
            //fill arrays
            this.issueLevel1 = getIssueByLevel(LEVEL_1);
            this.issueLevel2 = getIssueByLevel(LEVEL_2);
            this.issueLevel3 = getIssueByLevel(LEVEL_3);
            //init lists
            initProblemLevel1();
            initProblemLevel2();
            initProblemLevel3();
        }
    }

    private void initProblemLevel1() {
        Spinner issue_categ1 = ((Spinner) findViewById(R.id.issue_categ1));

        // ArrayAdapter shows each item by its toString, and the same row layout serves both the
        // closed spinner and its drop-down.
        final ArrayAdapter<ProblemAreaItem> arrAdapterProblemAreas = new ArrayAdapter<>(this, R.layout.spinner_text_item, this.issueLevel1);
        arrAdapterProblemAreas.setDropDownViewResource(R.layout.spinner_text_item);
        issue_categ1.setAdapter(arrAdapterProblemAreas);
    }

    private void initProblemLevel2() {
        Spinner issue_categ2 = ((Spinner) findViewById(R.id.issue_categ2));

        // Same setup as level 1, over the level-2 list.
        final ArrayAdapter<ProblemAreaItem> arrAdapterProblemAreas = new ArrayAdapter<>(this, R.layout.spinner_text_item,  this.issueLevel2);
        arrAdapterProblemAreas.setDropDownViewResource(R.layout.spinner_text_item);
        issue_categ2.setAdapter(arrAdapterProblemAreas);
    }

    private void initProblemLevel3() {
        Spinner issue_categ3 = ((Spinner) findViewById(R.id.issue_categ3));

        // Same setup as level 1, over the level-3 list.
        final ArrayAdapter<ProblemAreaItem> arrAdapterProblemAreas = new ArrayAdapter<>(this, R.layout.spinner_text_item,  this.issueLevel3);
        arrAdapterProblemAreas.setDropDownViewResource(R.layout.spinner_text_item);
        issue_categ3.setAdapter(arrAdapterProblemAreas);
    }

    /**
     * The three spinner rows are always shown or hidden together.
     */
    private void setIssueCategsVisibility(int visibility){
        findViewById(R.id.tr_issue_categ1).setVisibility(visibility);
        findViewById(R.id.tr_issue_categ2).setVisibility(visibility);
        findViewById(R.id.tr_issue_categ3).setVisibility(visibility);
    }

    private void setIssueFeedbackAfterOperation(OperationNameType opNameType){

        //0 if operation is other or taxi
        int problem_area_1 = 0;
        int problem_area_2 = 0;
        int problem_area_3 = 0;
        // Stays empty unless the type is TOW.
        String contact_name = "";

        // TAXI skips every read here. OTHER also reads nothing, because only TOW has a contact and
        // OTHER is excluded from the spinners.
        if(opNameType != OperationNameType.TAXI){
            if(opNameType == OperationNameType.TOW) {
                contact_name = ((EditText) findViewById(R.id.contact_name)).getText().toString();
            }

            if(opNameType != OperationNameType.OTHER) {
                //get issue level#1
                Spinner issue_categ1 = (Spinner) findViewById(R.id.issue_categ1);
                if (issue_categ1 != null) {
                    Object selectedItem = issue_categ1.getSelectedItem();
                    // A null selection, for example from a spinner without an adapter, leaves the
                    // id at 0. The id sent for an area is its getServerCarID value.
                    if (selectedItem instanceof ProblemAreaItem) {
                        problem_area_1 = ((ProblemAreaItem) selectedItem).getServerCarID();
                    }
                }
                //get issue level#2
                Spinner issue_categ2 = (Spinner) findViewById(R.id.issue_categ2);
                if (issue_categ2 != null) {
                    Object selectedItem = issue_categ2.getSelectedItem();
                    if (selectedItem instanceof ProblemAreaItem) {
                        problem_area_2 = ((ProblemAreaItem) selectedItem).getServerCarID();
                    }
                }
                //get issue level#3
                Spinner issue_categ3 = (Spinner) findViewById(R.id.issue_categ3);
                if (issue_categ3 != null) {
                    Object selectedItem = issue_categ3.getSelectedItem();
                    if (selectedItem instanceof ProblemAreaItem) {
                        problem_area_3 = ((ProblemAreaItem) selectedItem).getServerCarID();
                    }
                }
            }
        }

        //get price
        final String price = ((EditText) findViewById(R.id.txt_price)).getText().toString();
        // Price and details go to the task as raw text; isValidToFinish only checked that they are
        // not empty.
        final String description = ((EditText) findViewById(R.id.txt_details)).getText().toString();

        // The task runs asynchronously, and these callbacks decide what happens after the server
        // answers.
        IssueFeedbackAfterOperationTask issuefeedbackAfterOpTask = new IssueFeedbackAfterOperationTask(this, this.rqServerId,
                problem_area_1, problem_area_2, problem_area_3,
                description, price, contact_name, new IAcceptIssue() {
            @Override
            public void onOperationStatus(boolean successOp) {
                // On failure nothing changes, so the form stays filled and can be sent again.
                if(successOp)
                    freeCacheAndRedirect();
            }

            @Override
            public void onIssueDeletion(int issueServerId) {
                //do nothing
            }

            @Override
            public void onLogoutApplication() {
                logoutApp(true);
            }
        });
        issuefeedbackAfterOpTask.execute();
    }

    //////////////////////////////////////////////////////////////
    //VALIDATION METHODS
    private boolean isValidToFinish(OperationNameType opNameType) {
        // Each check stops at the first failing field, so at most one error dialog appears per
        // tap.
        boolean bValid = true;

        // TOW also goes through the non-TAXI branch below, so it needs a contact name, a level-3
        // selection, details and a price, in that order.
        if(opNameType == OperationNameType.TOW){
            String contactName = ((EditText) findViewById(R.id.contact_name)).getText().toString();
            //verify if contact name is not empty
            if (TextUtils.isEmpty(contactName)) {
                Helpers.showErrorDialog(this,
                        getString(R.string.feedback_op_title),
                        getString(R.string.contact_name_empty),
                        null);
                return false;
            }
        }

        // TAXI needs only details and a price, and the price is checked only once the details are
        // filled.
        if(opNameType == OperationNameType.TAXI){
            String txt_details = ((EditText) findViewById(R.id.txt_details)).getText().toString();
            //verify if issue description is not empty
            if (TextUtils.isEmpty(txt_details)) {
                Helpers.showErrorDialog(this,
                        getString(R.string.feedback_op_title),
                        getString(R.string.issue_description_empty),
                        null);
                findViewById(R.id.txt_details).requestFocus();
                bValid = false;
            } else {
                String txt_price = ((EditText) findViewById(R.id.txt_price)).getText().toString();
                //verify if issue price is not empty
                if (TextUtils.isEmpty(txt_price)) {
                    Helpers.showErrorDialog(this,
                            getString(R.string.feedback_op_title),
                            getString(R.string.issue_price_empty),
                            null);
                    findViewById(R.id.txt_price).requestFocus();
                    bValid = false;
                }
            }
        } else {
            if (opNameType != OperationNameType.OTHER) {
                Spinner issue_categ3 = (Spinner) findViewById(R.id.issue_categ3);
                if (issue_categ3 != null) {
                    Object selectedItem = issue_categ3.getSelectedItem();
                    // getSelectedItem is null when the level-3 spinner has no items, for example
                    // when no top-level item has level 3. That blocks submission for every type
                    // that uses the spinners.
                    if (selectedItem == null) {
                        Helpers.showErrorDialog(this,
                                getString(R.string.feedback_op_title),
                                getString(R.string.issue_lvl3_empty),
                                null);

                        return false;
                    }
                }
            }

            String txt_details = ((EditText) findViewById(R.id.txt_details)).getText().toString();
            //verify if issue description is not empty
            if (TextUtils.isEmpty(txt_details)) {
                Helpers.showErrorDialog(this,
                        getString(R.string.feedback_op_title),
                        getString(R.string.issue_description_empty),
                        null);
                findViewById(R.id.txt_details).requestFocus();
                bValid = false;
            } else {
                String txt_price = ((EditText) findViewById(R.id.txt_price)).getText().toString();
                //verify if issue price is not empty
                if (TextUtils.isEmpty(txt_price)) {
                    Helpers.showErrorDialog(this,
                            getString(R.string.feedback_op_title),
                            getString(R.string.issue_price_empty),
                            null);
                    findViewById(R.id.txt_price).requestFocus();
                    bValid = false;
                }
            }
        }

        return bValid;
    }

    /**
     * Reached only after the task reports success.
     */
    private void freeCacheAndRedirect(){
        //send location
        GPSUtils.sendCurrentLocation(this);

        //delete request
        if(RequestsController.getInstance().existsRequestByServerId(rqServerId)) {
            RequestsController.getInstance().deleteRequestById(rqServerId);
        }
        //delete logOperation
        LogOperationController.getInstance().deleteAllOpItems();

        // With the operation log cleared above, SplashActivity's existsOpItems check sends the
        // next launch with selected cars to the dashboard instead of this screen.
        try {
            Intent dashboardIntent = new Intent(RequestFeedbackActivity.this, DashboardActivity.class);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(dashboardIntent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish runs whether or not starting the dashboard threw.
        finish();
    }

    private ArrayList<ProblemAreaItem> getIssueByLevel(int level){
        ArrayList<ProblemAreaItem> items = new ArrayList<>();
        for (ProblemAreaItem item : this.problemsAreaItems){
            // Keeps only top-level items (parentId 0) at the requested level, in the controller's
            // order. For example, an item at level 2 with parentId 5 lands in none of the three
            // lists.
            if(item.getParentId() == 0 && item.getLevel() == level)
                items.add(item);
        }
        return items;
    }
}
