/*
 * Tests CheckApp's two static queries under Robolectric: the package signature it reads through
 * the current Unity activity, and whether su can be started. With UnityPlayer.currentActivity
 * cleared, the first must give an empty string and the second false.
 */
package jp.co.zenvanex.androidroot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CheckAppTest {
    @Test
    public void checkSignaturesReturnsTheDeviceSignatureOfThePackage() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The package gets two signatures; the assertion expects only the first, as its hex text.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature("30820122a003"), new Signature("ff00")};

        assertEquals("30820122a003", CheckApp.checkSignatures());

        UnityPlayer.currentActivity = null;
        assertEquals("", CheckApp.checkSignatures());
        assertFalse(CheckApp.isRootUser());
    }

    @Test
    public void isRootUserAnswersWhetherSuCanBeStarted() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The expected answer comes from this machine's PATH, so the test holds with or without su
        // installed; |= keeps true once any directory has an executable su.
        boolean suOnPath = false;
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            suOnPath |= new File(dir, "su").canExecute();
        }

        assertEquals(suOnPath, CheckApp.isRootUser());
    }
}
