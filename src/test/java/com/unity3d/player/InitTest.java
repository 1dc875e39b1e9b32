/*
 * Drives the SDK's startup through the Unity bridge and checks both the messages Unity receives
 * and the config requests the server gets. One test follows a successful init (init success, login
 * prompt, product list) and then a repeated call. The other removes app 1001 from the server so
 * that the config is refused.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

public class InitTest extends HostTestBase {
    private long configRequests() {
        return requests("type", "config").size();
    }

    @Test
    public void initSDKLoadsTheConfigAsksForALoginAndListsTheProducts() throws Exception {
        // This is the config request count before this test's call, so requests made by earlier
        // tests don't upset the +1 checks below.
        long configs = configRequests();
        call("initSDK");
        String products = awaitUnity(0, "Main.onGetProductList");

        assertEquals("GameLauncher.onInitSuccess: ", unity().get(0));
        assertEquals("GameLauncher.onBeginLogin: ", unity().get(1));
        assertTrue(products, products.contains("\"code\":\"gem100\"") && products.contains("\"price_number\":\"5900\""));
        assertEquals(configs + 1, configRequests());

        // A second call only retries the automatic login: no second config request.
        call("initSDK");
        awaitUnity(3, "GameLauncher.onBeginLogin");
        settle(300);
        assertEquals(configs + 1, configRequests());
    }

    @Test
    public void aRefusedConfigSendsOnInitFail() throws Exception {
        // The entry is put back in finally so that later tests still find app 1001 registered.
        JsonObject app = server.apps.remove("1001");
        try {
            call("initSDK");
            assertEquals("GameLauncher.onInitFail: IDS_ERROR_INVALID_APP_This app is not registered.",
                    awaitUnity(0, "GameLauncher.onInitFail"));
            settle(200);
            // Only the failure message reached Unity, so no login prompt follows a refused config.
            assertEquals(1, unity().size());
        } finally {
            server.apps.put("1001", app);
        }
    }
}
