/*
 * Runs the plug-ins end to end under Robolectric and prints each result. It starts
 * UnityPlayerActivity first, then sets up the device side through Host: an MP3 decoder, the bound
 * music service and a package signature. It also starts an SdkServer on port 18080. It then calls
 * the music bridge, CheckApp, OmotenashiBase and OmotenashiPush in that order. OmotenashiPush is
 * given the already initialized base, and the local notification can only be fired once
 * scheduleLocalNotification has put an alarm in AlarmManager. The server's recorded requests are
 * printed last, and then it is stopped.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayerActivity;
import com.zenvanex.soundboothplayer.UnityNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import jp.co.zenvanex.androidroot.CheckApp;
import jp.zenvanex.omotenashi.unity.OmotenashiBase;
import jp.zenvanex.omotenashi.unity.OmotenashiPush;
import sdkserver.SdkServer;
import testhost.Host;

/**
 * Does Unity's part on the Robolectric host: starts Unity's activity, does what the device does,
 * and calls each plug-in as the game would, printing what each call returns. Each message that
 * Unity gets is printed by the UnityPlayer stand-in. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume before any plug-in is
        // called.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        // The device's part: an MP3 decoder, the bound music service, the app's signature.
        Host.installMp3Decoder();
        Host.bindMusicService(app);
        // Gives the package exactly one signature in Robolectric's package manager, so the
        // signature check below runs against a known value; the hex literal is passed as it
        // stands.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("3082019a30820103a0030201")};
        // Listens under /api/ and keeps every request it takes, so that they can be printed at the
        // end.
        SdkServer server = new SdkServer(18080, "/api/").start();

        // The game's tracks: base64 of base64 of 20 silent MP3 frames (about half a second).
        String[] ids = {"track-1", "track-2", "track-3"};
        String[] paths = new String[ids.length];
        // Writes one 20-frame file per id into the app's files dir; paths[i] belongs to ids[i].
        for (int i = 0; i < ids.length; i++) {
            paths[i] = Host.writeTrack(app.getFilesDir(), ids[i], 20);
        }

        System.out.println("== Music player");
        UnityNativeBridge bridge = new UnityNativeBridge();
        // Titles, artists and the empty strings are per track, in the order of ids; the final 10
        // is passed as given.
        bridge.initPlayer(paths, ids, new String[]{"Opening", "Theme", "Ending"},
                new String[]{"Band", "Band", "Band"}, new String[]{"", "", ""}, 10);
        // Runs whatever has been posted to the main looper so far, before playback is started.
        ShadowLooper.idleMainLooper();
        bridge.playWithGroupSetting("track-1", ids);
        // Playback starts asynchronously, so the example waits on getPlayState before reading the
        // state.
        Host.waitFor(bridge::getPlayState);
        print("getPlayState()", bridge.getPlayState());
        print("getPlayMusic()", bridge.getPlayMusic());
        print("changeNextMusic()", bridge.changeNextMusic());
        print("pause()", bridge.pause());
        print("getPlayState()", bridge.getPlayState());
        bridge.changeRepeatType("all");
        System.out.println("changeRepeatType(all); playInSentGroup(track-3), played to its end:");
        // With repeat type all, the track is left to play out, and the example waits for Unity to
        // get OnEndToPlayOneMusic.
        bridge.playInSentGroup("track-3");
        Host.awaitMessage("OnEndToPlayOneMusic");
        print("getPlayMusic()", bridge.getPlayMusic());
        bridge.pause();
        bridge.setCurrentPlaySec(0.25f);
        // The seek is not read back at once; any position within 0.01 s of 0.25 is accepted.
        Host.waitFor(() -> Math.abs(bridge.getCurrentPlaySec() - 0.25f) < 0.01f);
        print("setCurrentPlaySec(0.25); getCurrentPlaySec()", bridge.getCurrentPlaySec());
        bridge.finish();
        // Counts the connections the shadow app records as unbound once finish has run.
        print("finish(); connections unbound", shadowOf(app).getUnboundServiceConnections().size());

        System.out.println("== App check");
        print("checkSignatures()", CheckApp.checkSignatures());
        print("isRootUser()", CheckApp.isRootUser());

        System.out.println("== Measurement SDK");
        OmotenashiBase base = new OmotenashiBase();
        base.initialize();
        ShadowLooper.idleMainLooper();
        base.sendConversion("viewer-example");
        // Passes null as the first argument and OnSession as the Unity method name;
        // CallbackOnRequestResult is the message OmotenashiCallback sends for each request result.
        base.sendSession(null, "OnSession");
        Host.awaitMessage("CallbackOnRequestResult");

        System.out.println("== Push");
        OmotenashiPush push = new OmotenashiPush(base);
        push.initialize("api-key", "soundbooth-local", "1:100000000001:android:00aa", "100000000001");
        push.startPush("JP");
        Host.awaitMessage("CallbackOnNotificationCountryChanged");
        push.setNotificationsEnabled(true);
        Host.awaitMessage("CallbackOnNotificationEnableChanged");
        // The fire time is in seconds, 60 from now (currentTimeMillis / 1000 + 60); the last
        // argument is a JSON payload string.
        push.scheduleLocalNotification("daily", "Daily bonus", System.currentTimeMillis() / 1000 + 60,
                "Your bonus is ready", 1, 0, null, "{\"bonus\":100}");
        // Takes the first alarm that the shadow AlarmManager holds, taken to be the one just
        // scheduled, and sends its PendingIntent so the alarm fires without waiting.
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).operation;
        System.out.println("the alarm goes off:");
        alarm.send();
        Host.awaitMessage("CallbackOnReceivedLocalNotificationInForeground");

        System.out.println("== Measurement SDK");
        // The CallbackUnregister message is awaited before the server's request log is read, so
        // that the unregister request is in it.
        base.unregister(false);
        Host.awaitMessage("CallbackUnregister");

        System.out.println("== Requests the SDK server stand-in took");
        for (SdkServer.Request request : server.requests()) {
            System.out.println(request);
        }
        server.stop();
    }
}
