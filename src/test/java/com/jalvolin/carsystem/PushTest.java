package com.jalvolin.carsystem;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalvolin.carsystem.controllers.LogOperationController;
import com.jalvolin.carsystem.controllers.RequestsController;
import com.jalvolin.carsystem.controllers.TowLocationController;
import com.jalvolin.carsystem.entities.ActionNameType;
import com.jalvolin.carsystem.entities.TowLocationtItem;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Pushes reach a free driver with no request screen open, so each one also posts a notification.
 */
public class PushTest extends AppTest {

    @Before
    public void freeDriver() throws Exception {
        driverOnDuty();
    }

    private void push(String action, int issueId) throws Exception {
        Host.deliverPush(app, GATEWAY.pushMessage(action, issueId));
    }

    private String notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(manager).getNotification(100);
        return shown == null ? null : Shadows.shadowOf(shown).getContentTitle() + " / " + Shadows.shadowOf(shown).getContentText();
    }

    private void clearNotification() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void addStoresANewRequestAndASecondAddUpdatesIt() throws Exception {
        push("add", 501);
        assertEquals("ACR-2024-0501", RequestsController.getInstance().getIssueNumber(501));
        assertEquals(52.52, RequestsController.getInstance().getRequestById(501).getLatitude(), 1e-9);
        assertEquals(11, ACRCarSystemSettings.getInstance().getLong(app, "selcaritem_servId", -1));
        assertEquals(app.getString(R.string.new_request_notif) + " / ACR-2024-0501", notification());
        // the receiver's wake lock is released once the push is handled
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        push("add", 501);
        assertEquals(1, RequestsController.getInstance().getAllRequestItems().size());
        assertEquals(app.getString(R.string.update_request_notif) + " / ACR-2024-0501", notification());
    }

    @Test
    public void acceptMarksOnlyAStoredRequest() throws Exception {
        push("add", 501);
        LogOperationController.getInstance().addRequestOperationItem(501);
        clearNotification();

        push("accept", 502);
        assertNull(notification());

        push("accept", 501);
        assertEquals(ActionNameType.ACCEPTED, LogOperationController.getInstance().getAcceptedRequestActionName(501));
        assertEquals("ACR-2024-0501 / " + app.getString(R.string.accepted_issue_notif), notification());
    }

    @Test
    public void deleteRemovesTheRequest() throws Exception {
        push("add", 501);
        push("add", 502);
        push("delete", 501);
        assertFalse(RequestsController.getInstance().existsRequestByServerId(501));
        assertTrue(RequestsController.getInstance().existsRequestByServerId(502));
        assertTrue(notification().endsWith(app.getString(R.string.deleted_issue_available)));
    }

    @Test
    public void revokeRemovesTheRequestAndClearsTheOperationLog() throws Exception {
        push("add", 501);
        LogOperationController.getInstance().addRequestOperationItem(501);
        push("revoke", 501);
        assertFalse(RequestsController.getInstance().existsRequestByServerId(501));
        assertFalse(LogOperationController.getInstance().existsOpItems());
        assertTrue(notification().endsWith(app.getString(R.string.current_issue_revoked)));
    }

    @Test
    public void towLocationReplacesTheStoredOne() throws Exception {
        push("add", 501);
        TowLocationController.getInstance().addTowLocationItem(new TowLocationtItem(501, "old service", "000", 1, 1));

        push("tow_location", 501);
        TowLocationtItem tow = TowLocationController.getInstance().getTowLocationItem(501);
        assertEquals("Berlin Tow Service", tow.getServiceName());
        assertEquals(52.48, tow.getLatitude(), 1e-9);
        assertEquals(13.44, tow.getLongitude(), 1e-9);
    }

    @Test
    public void aMalformedPushIsIgnored() throws Exception {
        Host.deliverPush(app, "{\"action\":\"add\",\"issue\":");
        Host.deliverPush(app, "not json at all");
        assertFalse(RequestsController.getInstance().existsRequestItems());
        assertNull(notification());
    }

    @Test
    public void pushesAreDroppedWhileUnavailable() throws Exception {
        ACRCarSystemSettings.getInstance().putLong(app, "selstatus_servId", 3);
        push("add", 501);
        assertFalse(RequestsController.getInstance().existsRequestItems());
    }
}
