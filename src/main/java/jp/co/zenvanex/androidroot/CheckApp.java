/*
 * Reports two facts about the app running under UnityPlayer.currentActivity: the first signing
 * certificate of its own package, and whether an "su" process can be started. Both methods return
 * a neutral value ("" or false) when there is no current activity or package manager, and they
 * need no other setup or call order.
 */
package jp.co.zenvanex.androidroot;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class CheckApp {

    public static String checkSignatures() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return "";
        }
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            return "";
        }
        try {
            // GET_SIGNATURES makes the result hold signatures; only the first one is returned, as a
            // hex character string.
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException ignored) {
            return "";
        }
    }

    public static boolean isRootUser() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return false;
        }
        if (activity.getPackageManager() == null) {
            return false;
        }
        try {
            // Success of exec is taken as root access: the process is destroyed at once, so only
            // whether "su" could be launched matters, and an IOException such as from a missing
            // binary gives false.
            Process p = Runtime.getRuntime().exec("su");
            p.destroy();
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }
}
