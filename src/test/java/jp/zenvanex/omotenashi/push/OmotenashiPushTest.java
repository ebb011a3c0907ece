/*
 * Drives the push plug-in through Robolectric: OmotenashiPush calls go through the core to a local
 * SdkServer, and results come back as UnityPlayer messages that the tests await through Host.
 * setUp resets process-wide state, then builds and initializes the base, idles the main looper,
 * and only then wraps it in the push object. Most tests call initialize() first; the first test
 * shows that a call made before it is held and sent once it runs. Helpers stand in for the device:
 * firing the scheduled alarm, turning the screen off to reach the background path, and tapping a
 * notification.
 */
package jp.zenvanex.omotenashi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.awaitMessage;
import static testhost.Host.messages;
import static testhost.Host.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import jp.zenvanex.omotenashi.core.ApiClient;
import jp.zenvanex.omotenashi.unity.OmotenashiBase;
import jp.zenvanex.omotenashi.unity.OmotenashiPush;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OmotenashiPushTest {
    private SdkServer server;
    private Application app;
    private Activity activity;
    private OmotenashiBase base;
    private OmotenashiPush push;

    @Before
    public void setUp() throws Exception {
        // tearDown stops the server so the next test can bind the same port again.
        server = new SdkServer(18080, "/api/").start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Counts such as the single token callback expected in startPush rely on the recorded list
        // starting empty.
        UnityPlayer.sentMessages.clear();
        // The SDK's singletons outlive a test in this host: start each test as a new process would.
        ApiClient.getInstance().notifyUninstall();
        // Nulling firebaseApp lets initialize set Firebase up again, a fresh queue drops calls
        // held by an earlier test, and the cached token and country are cleared so the first
        // registration is not skipped as a repeat.
        setField(PushInternal.getInstance(), "firebaseApp", null);
        setField(PushInternal.getInstance(), "pushApiQueue", new PushApiQueue());
        setField(PushInternal.getInstance(), "_token", null);
        setField(PushInternal.getInstance(), "_country", null);
        setField(PushInternal.getInstance(), "resetReceiver", null);
        // FirebaseApp keeps its apps in a static map; emptying it lets the next initialize create
        // its app instead of finding one left by an earlier test.
        Field apps = FirebaseApp.class.getDeclaredField("apps");
        apps.setAccessible(true);
        ((Map<?, ?>) apps.get(null)).clear();

        base = new OmotenashiBase();
        base.initialize();
        // Runs the work that base.initialize posted to the main thread before the push wrapper is
        // built on the base.
        ShadowLooper.idleMainLooper();
        push = new OmotenashiPush(base);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks only at fields declared on the object's own runtime class, not inherited ones; a wrong
     * name throws NoSuchFieldException and fails setUp.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private void initialize() {
        push.initialize("api-key", "soundbooth-local", "1:100000000001:android:00aa", "100000000001");
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Only alarms still held by the shadow AlarmManager; cancelling an entry removes it, which
        // is how the tests stand in for the device dropping an alarm.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private void schedule(String label, long inSeconds) {
        // The fire time is in epoch seconds: with the clock at 1,000,000 ms and inSeconds 3600 it
        // is 1000 + 3600 = 4600. Title, message and extra JSON all carry the label, so label later
        // gives extra {"k":"later"}.
        push.scheduleLocalNotification(label, "Title " + label, System.currentTimeMillis() / 1000 + inSeconds,
                "Message " + label, LocalNotificationPriority.PRIORITY_VALUE_HIGH, 7, null, "{\"k\":\"" + label + "\"}");
    }

    /** The only alarm goes off: the device drops it and sends its intent. */
    private void fireAlarm() throws PendingIntent.CanceledException {
        // Takes the first entry, so callers must leave exactly one alarm scheduled.
        PendingIntent operation = alarms().get(0).operation;
        app.getSystemService(AlarmManager.class).cancel(operation);
        operation.send();
    }

    /** Taps the notification: the system starts AppLauncherActivity with its intent. */
    private void tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification must open AppLauncherActivity; setting it up must start
        // UnityPlayerActivity, and focus() plays the game coming back to the front before launch
        // callbacks are awaited.
        assertEquals(AppLauncherActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(AppLauncherActivity.class, intent).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        push.focus();
    }

    private void goToBackground() {
        // After this, deliveries in these tests post notifications instead of sending Unity
        // messages.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    @Test
    public void initializeSetsUpFirebaseTheChannelAndReceiversAndFlushesQueuedCalls() throws Exception {
        // Before initialize the setting is kept locally and reads back at once, but its server
        // call is held.
        push.setNotificationsEnabled(false);
        assertFalse(push.isNotificationsEnabled());
        base.sendConversion("viewer-p");
        ShadowLooper.idleMainLooper();
        // No request yet: the OFF call waits for initialize even though the conversion has
        // supplied a viewer id.
        assertTrue(server.requests().isEmpty());

        initialize();
        assertEquals(InitializedStatus.USER_INIT, Push.getInitializedStatus());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("default"));
        // A receiver for the re-register action must now be registered with the application.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper ->
                wrapper.intentFilter.hasAction(NotificationResetReceiver.REREGISTER_NOTIFICATION_INTENT)));
        // The held OFF call was flushed by initialize; result "1" reports that its request, event
        // 10003 with ITEM_NAME OFF, succeeded.
        assertEquals("{\"result\":\"1\"}", awaitMessage("CallbackOnNotificationEnableChanged"));
        SdkServer.Request request = server.requests().get(0);
        assertEquals("10003", request.body.get("EVENT_ID"));
        assertEquals("OFF", request.body.get("ITEM_NAME"));

        push.setNotificationsEnabled(true);
        assertTrue(push.isNotificationsEnabled());
        awaitMessage("CallbackOnNotificationEnableChanged");
        // Each change sends its own request, so ON is the second one.
        assertEquals("ON", server.requests().get(1).body.get("ITEM_NAME"));
        // Sending the setting reports how the request went, not the value sent.
        Push.sendIsEnablePush(false);
        assertEquals("{\"result\":\"1\"}", awaitMessage("CallbackOnNotificationEnableChanged"));

        // Clearing the Firebase app lets the default-config path initialize; the status records
        // which path ran last.
        setField(PushInternal.getInstance(), "firebaseApp", null);
        push.initializeByDefaultFirebase();
        assertEquals(InitializedStatus.AUTO_INIT, Push.getInitializedStatus());
    }

    @Test
    public void startPushRegistersTheTokenAndCountry() {
        initialize();
        base.sendConversion("viewer-t");
        push.startPush("JP");

        // The token reaches Unity first, and the same token must be the ITEM_NAME sent with the
        // country.
        String token = awaitMessage("CallbackOnTokenReceived");
        assertEquals("{\"result\":\"1\"}", awaitMessage("CallbackOnNotificationCountryChanged"));
        SdkServer.Request request = server.requests().get(0);
        // Event 10002 carries EVENT_ID in the query, the country as ORDER_ID and the conversion's
        // viewer id as a header.
        assertEquals("10002", request.query.get("EVENT_ID"));
        assertEquals(token, request.body.get("ITEM_NAME"));
        assertEquals("JP", request.body.get("ORDER_ID"));
        assertEquals("viewer-t", request.headers.get("App-viewer-id"));

        // The same token and country are not sent again; a new country is.
        push.updateCountry("JP");
        push.updateCountry("US");
        awaitMessage("CallbackOnNotificationCountryChanged");
        // Two requests in all, the first JP registration and US; repeating JP added none.
        assertEquals(2, server.requests().size());
        assertEquals("US", server.requests().get(1).body.get("ORDER_ID"));
        // Country updates reuse the stored token, so Unity got the token only once.
        assertEquals(1, messages("CallbackOnTokenReceived").size());
    }

    @Test
    public void permissionAndExactAlarmQueriesAnswerFromTheDevice() {
        // Authorization follows the notification manager's enabled flag, true in the shadow until
        // it is turned off.
        assertTrue(OmotenashiPush.isNotificationAuthorized());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(OmotenashiPush.isNotificationAuthorized());
        assertTrue(OmotenashiPush.isNotificationPermissionRequiredForBuild());

        OmotenashiPush.requestPermission();
        // The permission request is recorded on the activity built in setUp.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The answer follows the shadow's static flag in both directions.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(push.canScheduleExactAlarms());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(push.canScheduleExactAlarms());

        push.openExactAlarmSettings();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void localNotificationsAreStoredScheduledCancelledAndRescheduled() {
        initialize();
        // One alarm per stored row; the description lists the stored rows with their titles.
        schedule("daily", 3600);
        schedule("weekly", 7200);
        assertEquals(2, alarms().size());
        assertTrue(Push.getLocalNotificationDescription(app).contains("Title daily"));

        push.cancelLocalNotification("daily");
        // Cancelling by label removes both the alarm and the row, leaving weekly's; the next check
        // matches the description's exact key and spacing.
        assertEquals(1, alarms().size());
        String rows = Push.getLocalNotificationDescription(app);
        assertFalse(rows.contains("daily"));
        assertTrue(rows.contains("\"LOCAL_DATA_KEY_LABEL\": \"weekly\""));

        push.cancelAllLocalNotification();
        assertTrue(alarms().isEmpty());
        assertEquals("", Push.getLocalNotificationDescription(app));

        // The stored rows set their alarms again after the device dropped them.
        schedule("daily", 3600);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        PendingIntent operation = alarms().get(0).operation;
        // Cancelling only at the AlarmManager leaves the row stored, and rescheduling reads the
        // rows.
        alarmManager.cancel(operation);
        assertTrue(alarms().isEmpty());
        push.rescheduleLocalNotification();
        assertEquals(1, alarms().size());

        alarmManager.cancel(alarms().get(0).operation);
        // Boot completion must reach the SDK's receiver, which sets the stored alarm again; idling
        // runs the delivery.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms().size());
        // Equal actions on the old and new PendingIntent show the row produced the same alarm
        // again.
        assertEquals(shadowOf(operation).getSavedIntent().getAction(),
                shadowOf(alarms().get(0).operation).getSavedIntent().getAction());

        // An app update sends MY_PACKAGE_REPLACED, with no extras, to the app alone.
        alarmManager.cancel(alarms().get(0).operation);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms().size());
    }

    @Test
    public void aFiredAlarmReachesUnityOrPostsANotificationThatLaunchesTheApp() throws Exception {
        initialize();
        schedule("soon", 60);
        // The screen is still interactive, so the alarm reaches Unity as a foreground callback
        // with label and message.
        fireAlarm();
        JSONObject received = new JSONObject(awaitMessage("CallbackOnReceivedLocalNotificationInForeground"));
        assertEquals("soon", received.getString("label"));
        assertEquals("Message soon", received.getString("message"));
        // A fired notification leaves no stored row behind.
        assertEquals("", Push.getLocalNotificationDescription(app));

        goToBackground();
        schedule("later", 60);
        fireAlarm();
        // Idles so the background delivery has posted before the notifications are read.
        ShadowLooper.idleMainLooper();
        List<Notification> notifications =
                shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Title later", shadowOf(notifications.get(0)).getContentTitle().toString());

        tap(notifications.get(0));
        // The launch callback carries the row's label, title and the extra JSON that schedule
        // built.
        JSONObject launched = new JSONObject(awaitMessage("CallbackOnLaunchFromLocalNotification"));
        assertEquals("later", launched.getString("label"));
        assertEquals("Title later", launched.getString("title"));
        assertEquals("{\"k\":\"later\"}", launched.getString("extra"));
    }

    @Test
    public void aRemoteMessageReachesUnityOrPostsANotificationThatLaunchesTheApp() throws Exception {
        initialize();
        base.sendConversion("viewer-r");
        // The listener service is created directly and fed messages the way Firebase delivers
        // them.
        PushRemoteListenerService service = Robolectric.buildService(PushRemoteListenerService.class).create().get();
        Bundle data = new Bundle();
        data.putString("message", "{\"id\":\"campaign-1\",\"notification_id\":\"42\",\"message\":\"Hello\"}");
        data.putString("extra", "{\"stage\":\"3\"}");
        data.putString("google.priority", "high");

        service.onMessageReceived(new RemoteMessage(data));
        JSONObject received = new JSONObject(awaitMessage("CallbackOnReceivedPushNotificationInForeground"));
        // The id Unity gets is the notification_id value, 42, not the id field.
        assertEquals("42", received.getString("id"));
        assertEquals("Hello", received.getString("message"));

        goToBackground();
        service.onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
        // In the background the notification is posted under notification_id 42 with the message
        // as its text.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(42);
        assertEquals("Hello", shadowOf(notification).getContentText().toString());

        tap(notification);
        JSONObject launched = new JSONObject(awaitMessage("CallbackOnLaunchFromPushNotification"));
        assertEquals("{\"stage\":\"3\"}", launched.getString("extra"));
        // The open event sends no Unity message, so the test polls the server for its request,
        // event 10001 in the body.
        waitFor(() -> server.requests().size() == 1);
        assertEquals("10001", server.requests().get(0).body.get("EVENT_ID"));
        // Tapping also leaves no posted notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        service.onNewToken("new-token");
        // A new token goes straight to Unity as the token callback.
        assertEquals("new-token", awaitMessage("CallbackOnTokenReceived"));
    }
}
