/*
 * Checks OmotenashiBase against the local SdkServer: the headers and body of a session request,
 * the failed result when nothing listens, an event held until a conversion gives a viewer id,
 * requests turned off and sandbox marking, and unregister's Success and Fail replies. Each test
 * starts from a fresh Unity activity, an empty message list and a reset ApiClient, and reads
 * results from the Unity callbacks or from what the server recorded.
 */
package jp.zenvanex.omotenashi.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testhost.Host.awaitMessage;
import static testhost.Host.waitFor;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.zenvanex.omotenashi.core.ApiClient;
import jp.zenvanex.omotenashi.core.Omotenashi;
import sdkserver.SdkServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class OmotenashiBaseTest {
    private SdkServer server;
    private OmotenashiBase base;

    @Before
    public void setUp() throws Exception {
        // The manifest's DEV_OMOTENASHI_SDK_SERVER_BASE_URL points here.
        server = new SdkServer(18080, "/api/").start();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        // The ApiClient singleton outlives a test, so it is reset before a fresh base is
        // initialized and its main-thread work idled through.
        ApiClient.getInstance().notifyUninstall();
        base = new OmotenashiBase();
        base.initialize();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitRequests(int count) {
        waitFor(() -> server.requests().size() >= count);
    }

    @Test
    public void sendSessionReachesTheServerAndUnityGetsTheResult() throws Exception {
        base.setDebugLogEnabled(true);
        // The first argument is sent as the User-id header; the outcome comes back as
        // CallbackOnRequestResult.
        base.sendSession("message-1", "OnSession");

        JSONObject result = new JSONObject(awaitMessage("CallbackOnRequestResult"));
        assertEquals("SESSION", result.getString("requestType"));
        assertTrue(result.getBoolean("isSuccess"));
        assertEquals(200, result.getInt("responseCode"));
        // The endpoint is the path below the server root: the /api/ base plus v2/session.
        assertEquals("/api/v2/session", result.getString("endpoint"));
        SdkServer.Request request = server.requests().get(0);
        assertEquals(SdkServer.SESSION, request.endpoint);
        assertEquals("soundbooth", request.headers.get("App-id"));
        assertEquals("production", request.headers.get("Environment-mode"));
        assertEquals("message-1", request.headers.get("User-id"));
        assertEquals(Omotenashi.getSdkVersion(), request.headers.get("Sdk-version"));
        // With sandbox off no Is-sandbox header is sent.
        assertEquals("8", request.body.get("notificationStatus"));
        assertNull(request.headers.get("Is-sandbox"));
    }

    @Test
    public void anUnreachableServerGivesAFailedResult() throws Exception {
        // With nothing listening the connection fails: the result has response code 0 and an empty
        // response rather than an exception.
        server.stop();
        base.sendSession(null, "OnSession");

        JSONObject result = new JSONObject(awaitMessage("CallbackOnRequestResult"));
        assertFalse(result.getBoolean("isSuccess"));
        assertEquals(0, result.getInt("responseCode"));
        assertEquals("", result.getString("response"));
    }

    @Test
    public void anEventWaitsForTheConversionAndCarriesTheViewerId() {
        List<Boolean> results = new ArrayList<>();
        base.getCore().sendIsEnablePush(true, results::add);
        try {
            // The pause gives background threads time to send if they were going to, so the empty
            // list shows the event is held, not merely slow.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(server.requests().isEmpty());

        // The conversion stores viewer-1 and releases the held event; the callback gets true once
        // its request has gone through.
        base.sendConversion("viewer-1");
        waitFor(() -> !results.isEmpty());
        assertEquals(Boolean.TRUE, results.get(0));
        assertEquals("viewer-1", Omotenashi.getAppViewerId());
        SdkServer.Request request = server.requests().get(0);
        assertEquals(SdkServer.MEASUREMENT_EVENT, request.endpoint);
        assertEquals("viewer-1", request.headers.get("App-viewer-id"));
        assertEquals("10003", request.query.get("EVENT_ID"));
        assertEquals("ON", request.body.get("ITEM_NAME"));
    }

    @Test
    public void requestsStopWhileDisabledAndSandboxMarksThem() throws Exception {
        base.setRequestEnabled(false);
        assertFalse(base.isRequestEnabled());
        // While disabled both calls are dropped, so the conversion stores no viewer id.
        base.sendSession(null, "OnSession");
        base.sendConversion("viewer-2");
        ShadowLooper.idleMainLooper();
        assertEquals("", Omotenashi.getAppViewerId());

        base.setRequestEnabled(true);
        assertTrue(base.isRequestEnabled());
        base.setSandbox(true);
        base.sendSession(null, "OnSession");
        awaitMessage("CallbackOnRequestResult");
        // Only one request arrived, so the session sent while disabled was dropped rather than
        // held.
        assertEquals(1, server.requests().size());
        // Sandbox marks the request twice, as a header and as a body field.
        assertEquals("1", server.requests().get(0).headers.get("Is-sandbox"));
        assertEquals("1", server.requests().get(0).body.get("IS_SANDBOX"));
    }

    @Test
    public void unregisterPostsAndUnityGetsSuccessOrFail() {
        // Without a viewer id there is nothing to unregister on the server.
        base.unregister(false);
        ShadowLooper.idleMainLooper();
        // With no viewer id the reply is Success at once and no request is made, so one idle is
        // enough before reading messages.
        assertEquals(Arrays.asList("Success"), Host.messages("CallbackUnregister"));
        assertTrue(server.requests().isEmpty());

        base.sendConversion("viewer-3");
        ShadowLooper.idleMainLooper();
        base.unregister(false);
        assertEquals("Success", awaitMessage("CallbackUnregister"));
        assertEquals(SdkServer.UNREGISTER, server.requests().get(0).endpoint);
        assertEquals("viewer-3", server.requests().get(0).headers.get("App-viewer-id"));
        // A successful unregister clears the stored viewer id.
        assertEquals("", Omotenashi.getAppViewerId());

        // The server refuses a viewer id that it has already unregistered; the SDK stays registered.
        base.sendConversion("viewer-3");
        ShadowLooper.idleMainLooper();
        base.unregister(false);
        // The server's refusal arrives as Fail and leaves viewer-3 stored.
        assertEquals("Fail", awaitMessage("CallbackUnregister"));
        assertEquals("viewer-3", Omotenashi.getAppViewerId());

        base.tearDown();
        // tearDown turns requests off, so the last unregister fails without reaching the server:
        // four replies but still two requests.
        assertFalse(base.isRequestEnabled());
        base.unregister(false);
        assertEquals(Arrays.asList("Success", "Success", "Fail", "Fail"), Host.messages("CallbackUnregister"));
        assertEquals(2, server.requests().size());
    }
}
