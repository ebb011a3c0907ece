/*
 * Robolectric tests of UnityNativeBridge against a bound MusicService. Before each test, setUp
 * creates UnityPlayerActivity, clears the recorded Unity messages, binds the service, writes three
 * 12-frame tracks a, b and c, and calls initPlayer with them. Each test drives the bridge as Unity
 * would, then checks the play state, the current track, the foreground notification and the
 * messages sent through UnityPlayer. Most tests end by checking that no message reached Unity.
 * Results that arrive later are awaited with Host.waitFor, or by running the main looper.
 */
package com.zenvanex.soundboothplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testhost.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenvanex.soundboothplayer.player.PlayOrder;
import com.zenvanex.soundboothplayer.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import testhost.Host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityNativeBridgeTest {
    /**
     * The shared group; next and previous step through it in the order a, b, c.
     */
    private static final String[] IDS = {"a", "b", "c"};

    private Application app;
    private MusicService service;
    private UnityNativeBridge bridge;
    private String[] paths;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // sentMessages is static, so it is cleared for each test to keep messages from earlier
        // tests out of the checks.
        UnityPlayer.sentMessages.clear();

        Host.installMp3Decoder();
        service = Host.bindMusicService(app);
        paths = new String[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            paths[i] = writeTrack(IDS[i], 12);
        }
        bridge = new UnityNativeBridge();
        // Title A carries a trailing newline, and addOneMusicAddsOnlyNewIdentifiers expects the
        // notification to show it as Title A.
        bridge.initPlayer(paths, IDS, new String[]{"Title A\n", "Title B", "Title C"},
                new String[]{"Artist A", "Artist B", "Artist C"}, new String[]{"", "", ""}, 10);
        // Runs the work posted by initPlayer before any test calls the bridge.
        ShadowLooper.idleMainLooper();
    }

    private String writeTrack(String name, int frames) throws IOException {
        return Host.writeTrack(app.getFilesDir(), name, frames);
    }

    private static List<String> messages() {
        return Host.messages(null);
    }

    /**
     * Clears the log first, so that only a message sent after this call counts. It then waits for
     * one, checks that it is OnEndToPlayOneMusic sent to SoundBoothNativeToUnityReceiver, and
     * returns its third element, the track id.
     */
    private String waitForTrackEnd() {
        UnityPlayer.sentMessages.clear();
        waitFor(() -> !UnityPlayer.sentMessages.isEmpty());
        String[] message = UnityPlayer.sentMessages.get(0);
        assertEquals("SoundBoothNativeToUnityReceiver", message[0]);
        assertEquals("OnEndToPlayOneMusic", message[1]);
        return message[2];
    }

    private void play(String id) {
        bridge.playWithGroupSetting(id, IDS);
        // Returns only once getPlayState reports playing, so the next assertion sees the started
        // track.
        waitFor(bridge::getPlayState);
    }

    private List<String> actionTitles() {
        List<String> titles = new ArrayList<>();
        // Reads the action titles of the newest foreground notification, in the order they were
        // added.
        for (Notification.Action action : shadowOf(service).getLastForegroundNotification().actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    @Test
    public void playWithGroupSettingPlaysTheTrackInTheForeground() {
        play("b");

        assertEquals("b", bridge.getPlayMusic());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Title B", shadowOf(notification).getContentTitle().toString());
        // While playing, the middle button reads pause; once paused, it reads play, as checked
        // below.
        assertEquals(Arrays.asList("prev", "pause", "next"), actionTitles());
        assertTrue(messages().isEmpty());

        // pause returns the id of the track it paused.
        assertEquals("b", bridge.pause());
        assertFalse(bridge.getPlayState());
        assertEquals(Arrays.asList("prev", "play", "next"), actionTitles());
    }

    @Test
    public void nextAndPreviousStepThroughTheGroupAndWrap() {
        // Starting from the group's last track, next wraps to the first (c to a), and previous
        // from a wraps back to c and then to b.
        bridge.playWithGroupSetting("c", IDS);
        assertEquals("a", bridge.changeNextMusic());
        assertEquals("a", bridge.getPlayMusic());
        assertEquals("c", bridge.changePreviousMusic());
        assertEquals("b", bridge.changePreviousMusic());

        // The current track is b, so in the narrowed group b, c, next goes to c and then wraps
        // back to b.
        bridge.changePlayGroup(new String[]{"b", "c"});
        assertEquals("c", bridge.changeNextMusic());
        assertEquals("b", bridge.changeNextMusic());
        assertTrue(messages().isEmpty());
    }

    @Test
    public void trackEndFollowsTheRepeatType() {
        // Under repeat one, track a ends, the message names a, and playback goes on.
        bridge.changeRepeatType("one");
        play("a");
        assertEquals("a", waitForTrackEnd());
        assertTrue(bridge.getPlayState());

        // In group a, b under repeat all, each end message names the track that comes next: first
        // b, then the wrap back to a.
        bridge.changeRepeatType("all");
        bridge.changePlayGroup(new String[]{"a", "b"});
        assertEquals("b", waitForTrackEnd());
        assertEquals("a", waitForTrackEnd());
        assertTrue(bridge.getPlayState());

        // Without repeat, the end of the group stops on its first track.
        bridge.changeRepeatType("none");
        assertEquals("b", waitForTrackEnd());
        assertEquals("a", waitForTrackEnd());
        // Runs posted main-looper work so that the stop at the end of the group is reflected in
        // the state read below.
        ShadowLooper.idleMainLooper();
        assertFalse(bridge.getPlayState());
        assertEquals("a", bridge.getPlayMusic());
    }

    @Test
    public void shuffleKeepsTheCurrentTrackFirst() throws Exception {
        // PlayOrder is checked on its own first: across 20 shuffles of five ids, c always comes
        // first and the result holds the same set of ids.
        PlayOrder order = new PlayOrder();
        String[] group = {"a", "b", "c", "d", "e"};
        for (int i = 0; i < 20; i++) {
            String[] shuffled = order.shufflePlayGroup("c", group);
            assertEquals("c", shuffled[0]);
            assertEquals(new HashSet<>(Arrays.asList(group)), new HashSet<>(Arrays.asList(shuffled)));
        }

        bridge.playWithGroupSetting("b", IDS);
        bridge.changeShuffleType("shuffle");
        HashSet<String> visited = new HashSet<>();
        // Three next calls in shuffle mode must visit every id and end back on b, the track the
        // shuffle started from.
        for (int i = 0; i < IDS.length; i++) {
            visited.add(bridge.changeNextMusic());
        }
        assertEquals("b", bridge.getPlayMusic());
        assertEquals(new HashSet<>(Arrays.asList(IDS)), visited);
        // Turning shuffle off returns to group order, so next from b is c.
        bridge.changeShuffleType("none");
        assertEquals("c", bridge.changeNextMusic());
        assertTrue(messages().isEmpty());
    }

    @Test
    public void addOneMusicAddsOnlyNewIdentifiers() throws IOException {
        String[] ids = {"a", "d"};
        // Only d is new here; a, offered again with the title Other A, must keep its first
        // metadata.
        bridge.addOneMusic(new String[]{"/missing/a.dat", writeTrack("d", 12)}, ids,
                new String[]{"Other A", "Title D"}, new String[]{"", "Artist D"}, new String[]{"", ""});

        bridge.playWithGroupSetting("d", ids);
        waitFor(bridge::getPlayState);
        // "a" keeps its first file: the second one does not exist.
        bridge.playInSentGroup("a");
        waitFor(bridge::getPlayState);
        assertEquals("a", bridge.getPlayMusic());
        // The title Title A, with its newline gone, shows that a's metadata was not replaced.
        assertEquals("Title A", shadowOf(shadowOf(service).getLastForegroundNotification())
                .getContentTitle().toString());
        assertTrue(messages().isEmpty());
    }

    @Test
    public void setCurrentPlaySecMovesThePosition() throws IOException {
        play("a");
        bridge.pause();
        // The seek is made while paused, and the resumed position must stay at or past 0.19, which
        // leaves 0.01 s of slack.
        bridge.setCurrentPlaySec(0.2f);
        waitFor(() -> Math.abs(bridge.getCurrentPlaySec() - 0.2f) < 0.01f);
        bridge.playInSentGroup("a");
        assertTrue(bridge.getCurrentPlaySec() >= 0.19f);

        // A seek after changing track while paused moves within the new track, which play() resumes.
        bridge.addOneMusic(new String[]{writeTrack("long", 80)}, new String[]{"long"},
                new String[]{"Title Long"}, new String[]{""}, new String[]{""});
        bridge.changePlayGroup(new String[]{"a", "long"});
        bridge.pause();
        assertEquals("long", bridge.changeNextMusic());
        bridge.setCurrentPlaySec(1f);
        bridge.playInSentGroup("long");
        // The position must pass 1.2 s with playback on, after the seek made while paused.
        waitFor(() -> bridge.getCurrentPlaySec() >= 1.2f);
        assertTrue(bridge.getPlayState());
        assertTrue(messages().isEmpty());
    }

    @Test
    public void notificationButtonsActOnTheJukeBox() throws Exception {
        play("a");
        // By index, the actions are prev (0), pause or play (1) and next (2). The middle button is
        // read again from the newest notification each time, because it switches between pause and
        // play.
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;

        actions[2].actionIntent.send();
        waitFor(() -> "b".equals(bridge.getPlayMusic()));
        actions[0].actionIntent.send();
        waitFor(() -> "a".equals(bridge.getPlayMusic()));
        shadowOf(service).getLastForegroundNotification().actions[1].actionIntent.send();
        waitFor(() -> !bridge.getPlayState());
        shadowOf(service).getLastForegroundNotification().actions[1].actionIntent.send();
        waitFor(bridge::getPlayState);
        assertTrue(messages().isEmpty());
    }

    @Test
    public void headsetUnplugBluetoothDisconnectAndPhoneCallPause() {
        play("a");
        // State 0 is the unplugged value that HeadsetRemovingReceiver pauses on, and a broadcast
        // sent this way is not the initial sticky one it ignores.
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> !bridge.getPlayState());

        bridge.playInSentGroup("a");
        waitFor(bridge::getPlayState);
        // BluetoothClass has no public constructor, so one is read from a parcel holding the
        // headphones class code.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        parcel.setDataPosition(0);
        BluetoothClass headphones = BluetoothClass.CREATOR.createFromParcel(parcel);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setBluetoothClass(headphones);
        // A disconnect of that headphones device reported through A2DP must pause playback.
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        waitFor(() -> !bridge.getPlayState());

        bridge.playInSentGroup("a");
        waitFor(bridge::getPlayState);
        // READ_PHONE_STATE is granted before the ringing broadcast, and the ringing broadcast must
        // pause playback.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        waitFor(() -> !bridge.getPlayState());
        assertTrue(messages().isEmpty());
    }

    @Test
    public void failuresReachUnityAsOnCatchError() {
        // A bridge that never had initPlayer returns error values, ERROR_IDENTIFIER and -1, and
        // sends one OnCatchError for each call, two in all. The first of them names getPlayMusic
        // as the method that was called.
        UnityNativeBridge unbound = new UnityNativeBridge();
        assertEquals("ERROR_IDENTIFIER", unbound.getPlayMusic());
        assertEquals(-1f, unbound.getCurrentPlaySec(), 0f);
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertEquals("OnCatchError", UnityPlayer.sentMessages.get(0)[1]);
        assertTrue(UnityPlayer.sentMessages.get(0)[2].contains("called method is getPlayMusic."));

        UnityPlayer.sentMessages.clear();
        // An unknown repeat type sends exactly one OnCatchError, which names the bad value.
        bridge.changeRepeatType("twice");
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertEquals("OnCatchError", UnityPlayer.sentMessages.get(0)[1]);
        assertTrue(UnityPlayer.sentMessages.get(0)[2].contains("not found repeatType for twice"));

        UnityPlayer.sentMessages.clear();
        // An id the player does not hold gives an OnCatchError that names the id.
        bridge.playInSentGroup("missing");
        assertEquals("OnCatchError", UnityPlayer.sentMessages.get(0)[1]);
        assertTrue(UnityPlayer.sentMessages.get(0)[2].contains("not found music item for missing"));
    }

    @Test
    public void finishUnbinds() {
        // After finish, exactly one connection is unbound, and the bridge then answers as an
        // unbound one: ERROR_IDENTIFIER, plus an OnCatchError sent to
        // SoundBoothNativeToUnityReceiver.
        bridge.finish();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals("ERROR_IDENTIFIER", bridge.changeNextMusic());
        assertArrayEquals(new String[]{"SoundBoothNativeToUnityReceiver", "OnCatchError"},
                Arrays.copyOf(UnityPlayer.sentMessages.get(0), 2));
    }
}
