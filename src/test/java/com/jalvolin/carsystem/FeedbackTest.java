/*
 * Tests the feedback form that closes an accepted request. Before each test the driver is on duty
 * with car 11 and status free. feedbackFor accepts a pushed request, logs it as finished with the
 * chosen operation and opens the form. send fills in details and price and clicks the send button.
 * The checks then wait for a dialog about a missing field, or for the gateway's feedback event,
 * whose text lists the area ids, the cost and the contact name.
 */
package com.jalvolin.carsystem;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalvolin.carsystem.activities.RequestFeedbackActivity;
import com.jalvolin.carsystem.controllers.LogOperationController;
import com.jalvolin.carsystem.controllers.ProblemAreasController;
import com.jalvolin.carsystem.controllers.RequestsController;
import com.jalvolin.carsystem.entities.ActionNameType;
import com.jalvolin.carsystem.entities.OperationNameType;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class FeedbackTest extends AppTest {

    @Before
    public void freeDriver() throws Exception {
        // driverOnDuty also downloads the problem areas that the category spinners offer.
        driverOnDuty();
    }

    private RequestFeedbackActivity feedbackFor(int issueId, OperationNameType operation) throws Exception {
        // accepted logs only the step, so the operation is set on the log afterwards, before the
        // form is launched.
        accepted(issueId, ActionNameType.FINISHED);
        LogOperationController.getInstance().updateIssueLogOperation(issueId, operation);
        return launch(RequestFeedbackActivity.class);
    }

    private static void send(RequestFeedbackActivity feedback, String details, String price) {
        ((EditText) feedback.findViewById(R.id.txt_details)).setText(details);
        ((EditText) feedback.findViewById(R.id.txt_price)).setText(price);
        feedback.findViewById(R.id.btnRequestFeedback).performClick();
    }

    @Test
    public void feedbackIsSentThenTheRequestAndLogAreClearedAndTheDashboardOpens() throws Exception {
        RequestFeedbackActivity feedback = feedbackFor(502, OperationNameType.REPAIR);
        // Repair hides the contact name row, so the event text carries an empty contact between
        // two spaces.
        assertEquals(View.GONE, feedback.findViewById(R.id.tr_contact_name).getVisibility());
        // only top-level areas are offered: Fuel pump (parent Engine) is not
        assertEquals(2, ((Spinner) feedback.findViewById(R.id.issue_categ2)).getCount());

        send(feedback, "Radiator replaced", "80");
        // Once the event is logged, the request and the whole operation log must be gone and the
        // dashboard started.
        waitForEvent("feedback issue 502 areas 102,201,302 cost 80 contact  closed");
        waitForScreen(feedback, "DashboardActivity");
        assertFalse(RequestsController.getInstance().existsRequestByServerId(502));
        assertFalse(LogOperationController.getInstance().existsOpItems());
    }

    @Test
    public void aTowNeedsTheContactName() throws Exception {
        RequestFeedbackActivity feedback = feedbackFor(501, OperationNameType.TOW);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.tr_contact_name).getVisibility());
        // A tow shows the contact row and refuses to send while it is empty; the same form is then
        // sent again with a name filled in.
        send(feedback, "Towed to the garage", "120");
        waitForDialog(app.getString(R.string.contact_name_empty));

        ((EditText) feedback.findViewById(R.id.contact_name)).setText("Anna Schmidt");
        feedback.findViewById(R.id.btnRequestFeedback).performClick();
        waitForEvent("feedback issue 501 areas 102,201,302 cost 120 contact Anna Schmidt closed");
    }

    @Test
    public void taxiAndOtherSkipTheCategories() throws Exception {
        RequestFeedbackActivity taxi = feedbackFor(503, OperationNameType.TAXI);
        assertEquals(View.GONE, taxi.findViewById(R.id.tr_issue_categ3).getVisibility());
        // Empty details are refused first with issue_description_empty; the hidden category rows
        // leave all three areas empty, giving ",," in the event.
        send(taxi, "", "20");
        waitForDialog(app.getString(R.string.issue_description_empty));
        send(taxi, "Driven to the hotel", "20");
        waitForEvent("feedback issue 503 areas ,, cost 20 contact  closed");
        waitForScreen(taxi, "DashboardActivity");

        // A second request is opened after the first one closed; OTHER hides the categories as
        // TAXI does, and here an empty price is refused with issue_price_empty.
        RequestFeedbackActivity other = feedbackFor(502, OperationNameType.OTHER);
        assertEquals(View.GONE, other.findViewById(R.id.tr_issue_categ3).getVisibility());
        send(other, "Jump start", "");
        waitForDialog(app.getString(R.string.issue_price_empty));
        send(other, "Jump start", "15");
        waitForEvent("feedback issue 502 areas ,, cost 15 contact  closed");
    }

    @Test
    public void otherOperationsNeedALevelThreeCategory() throws Exception {
        // With every problem area deleted, RECOVER has no level-three category to send, so it is
        // refused with issue_lvl3_empty and no screen opens.
        ProblemAreasController.getInstance().deleteAllItems();
        RequestFeedbackActivity feedback = feedbackFor(502, OperationNameType.RECOVER);
        send(feedback, "Pulled out of the ditch", "90");
        waitForDialog(app.getString(R.string.issue_lvl3_empty));
        assertNull(startedScreen(feedback));
    }
}
