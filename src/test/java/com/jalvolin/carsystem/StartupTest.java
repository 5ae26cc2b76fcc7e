package com.jalvolin.carsystem;

import android.app.Activity;
import android.content.Intent;

import com.jalvolin.carsystem.activities.SplashActivity;
import com.jalvolin.carsystem.controllers.LogOperationController;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.entities.ActionNameType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher screen routes by the stored token, selected cars and operation log.
 */
public class StartupTest extends AppTest {

    private String firstScreen() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Host.launch(launcher);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(app instanceof ACRApplication);
        return Host.follow(splash).getClass().getSimpleName();
    }

    @Test
    public void withoutTokenTheLoginOpens() throws Exception {
        assertEquals("LoginActivity", firstScreen());
    }

    @Test
    public void withTokenButNoPickedCarTheCarListOpens() throws Exception {
        signIn(DRIVER, DRIVER_PASSWORD);
        assertEquals("CarListActivity", firstScreen());
    }

    @Test
    public void withPickedCarsAndNoOperationTheDashboardOpens() throws Exception {
        signInWithServerData();
        SelectedCarsController.getInstance().addSelectedCarItem(11);
        assertEquals("DashboardActivity", firstScreen());
    }

    @Test
    public void withAnUnfinishedOperationTheRequestDetailsOpen() throws Exception {
        signInWithServerData();
        SelectedCarsController.getInstance().addSelectedCarItem(11);
        LogOperationController.getInstance().addRequestOperationItem(501);
        assertEquals("RequestDetailsActivity", firstScreen());
    }

    @Test
    public void withAFinishedOperationTheFeedbackOpens() throws Exception {
        signInWithServerData();
        SelectedCarsController.getInstance().addSelectedCarItem(11);
        LogOperationController.getInstance().addRequestOperationItem(501);
        LogOperationController.getInstance().updateIssueLogAction(501, ActionNameType.FINISHED);
        assertEquals("RequestFeedbackActivity", firstScreen());
    }
}
