package testhost;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;

import com.unity3d.player.UnityPlayer;
import com.zenvanex.soundboothplayer.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests do in the host's place while the plug-ins work: run the main looper and wait. */
public final class Host {
    private Host() {
    }

    /** The device's MP3 decoder: a pass-through codec, so ExoPlayer plays MP3 frames in real time. */
    public static void installMp3Decoder() {
        // ExoPlayer picks fake.mp3 from the list; addDecoder gives that name its behaviour, so
        // both names must match.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.mp3")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).build()).build());
        ShadowMediaCodec.addDecoder("fake.mp3",
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /** Binding: the host hands the service's binder to whoever binds MusicService. */
    public static MusicService bindMusicService(Application app) {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // bindService for this component then connects to this instance, the one the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(new Intent()));
        return service;
    }

    /** A track file as the game stores it: base64 of base64 of silent MP3 frames (26 ms each). */
    public static String writeTrack(File dir, String name, int frames) throws IOException {
        // Each frame takes 417 bytes, with only its 4 header bytes set; 3 frames give 1251 bytes.
        byte[] mp3 = new byte[417 * frames];
        for (int i = 0; i < frames; i++) {
            mp3[i * 417] = (byte) 0xFF;
            mp3[i * 417 + 1] = (byte) 0xFB;
            mp3[i * 417 + 2] = (byte) 0x90;
            mp3[i * 417 + 3] = (byte) 0x64;
        }
        File file = new File(dir, name + ".dat");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A reader must decode twice; 1251 bytes become 1668 characters, then 2224.
            out.write(Base64.getEncoder().encode(Base64.getEncoder().encode(mp3)));
        }
        return file.getPath();
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // This uses the wall clock, because the looper's clock only moves when this loop idles it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; Unity got " + messages(null));
            }
            // Threads with their own loopers run on the host's clock, which moves only as the main
            // looper idles.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                // A real sleep gives threads that go by the wall clock time to work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message values that Unity got for the method (all methods for null), oldest first. */
    public static List<String> messages(String method) {
        List<String> list = new ArrayList<>();
        // Iterating a synchronized list needs its lock, since other threads may add while this
        // reads.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (method == null) {
                    list.add(message[1] + ":" + message[2]);
                } else if (method.equals(message[1])) {
                    list.add(message[2]);
                }
            }
        }
        return list;
    }

    /** Waits for the next message to the method and returns its value. */
    public static String awaitMessage(String method) {
        // The count is taken before waiting, so a message already there is skipped and the first
        // newer one is returned.
        int seen = messages(method).size();
        waitFor(() -> messages(method).size() > seen);
        return messages(method).get(seen);
    }
}
