package com.jalvolin.carsystem;

import com.jalvolin.carsystem.activities.CarListActivity;
import com.jalvolin.carsystem.activities.DashboardActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PushTokenTest extends AppTest {

    private String registeredToken() {
        Host.idleUntil("a Pushy registration", () -> GATEWAY.events().stream().anyMatch(e -> e.startsWith("pushy registered ")));
        return GATEWAY.events().stream().filter(e -> e.startsWith("pushy registered ")).findFirst().get().substring(17);
    }

    @Test
    public void thePushTokenIsRegisteredAndSentToTheGatewayOnce() throws Exception {
        signIn(DRIVER, DRIVER_PASSWORD);
        launch(CarListActivity.class);
        String token = registeredToken();
        waitForEvent("push-token " + DRIVER + " " + token);

        // a later screen confirms the stored registration instead of registering anew
        launch(DashboardActivity.class);
        Host.idleUntil("the token sent again",
                () -> GATEWAY.events().stream().filter(("push-token " + DRIVER + " " + token)::equals).count() == 2);
        assertEquals(1, GATEWAY.events().stream().filter(e -> e.startsWith("pushy registered ")).count());
    }
}
