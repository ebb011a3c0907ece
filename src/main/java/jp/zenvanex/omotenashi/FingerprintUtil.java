/*
 * Gathers device details from the platform: the screen size in pixels, taken from the display
 * metrics of the SDK Component's context, and a local IP address taken from the network
 * interfaces.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class FingerprintUtil {
    public static void initialize() {
    }

    /**
     * Reads the context through Component.getInstance(), so the SDK must already be set up.
     * Locale.US keeps the digits ASCII; for example, widthPixels 1080 and heightPixels 1920 give
     * "1080x1920".
     */
    @NonNull
    public static String getScreenSizeDescription() {
        DisplayMetrics dm = Component.getInstance().getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return String.format(Locale.US, "%dx%d", width, height);
    }

    @NonNull
    public static String getDeviceInfoHash() {
        return "";
    }

    /**
     * Returns the first address, in interface enumeration order, that is not loopback, wildcard or
     * link-local. That address can be IPv4 or IPv6, whichever comes first. The result is an empty
     * string when no such address exists or the interfaces cannot be listed.
     */
    @NonNull
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> iaddresses = iface.getInetAddresses();
                while (iaddresses.hasMoreElements()) {
                    InetAddress iaddress = iaddresses.nextElement();
                    if (iaddress.isLoopbackAddress()) {
                        // IP is a loop back, not a real external IP
                        OmoteLog.v("IPAddress (Loopback): %s", iaddress.getHostAddress());
                    } else if (iaddress.isAnyLocalAddress()) {
                        // IP is a any local address, not a real external IP
                        OmoteLog.v("IPAddress (AnyLocal): %s", iaddress.getHostAddress());
                    } else if (iaddress.isLinkLocalAddress()) {
                        // IP is a link local address, not a real external IP
                        OmoteLog.v("IPAddress (LinkLocal) %s", iaddress.getHostAddress());
                    } else {
                        OmoteLog.v("IPAddress: %s", iaddress.getHostAddress());
                        return iaddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            OmoteLog.w("Failed to get network interfaces.");
        }
        return "";
    }
}
