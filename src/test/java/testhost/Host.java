package testhost;

import static org.junit.Assert.fail;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests do in the host's place while the plug-ins work: run the main looper and wait. */
public final class Host {
    private Host() {
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; Unity got " + messages(null));
            }
            // Threads with their own loopers run on the host's clock, which moves only as the main
            // looper idles.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message values that Unity got for the method (all methods for null), oldest first. */
    public static List<String> messages(String method) {
        List<String> list = new ArrayList<>();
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
        int seen = messages(method).size();
        waitFor(() -> messages(method).size() > seen);
        return messages(method).get(seen);
    }
}
