/*
 * Reports the Firebase Messaging library version by reading the "version" entry from a properties
 * resource, found through the class loader that loaded FirebaseMessaging. Only when that resource
 * is absent does it fall back to reading the library's BuildConfig VERSION_NAME field by
 * reflection. Each handled failure logs through OmoteLog and yields an empty string instead of
 * throwing.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class PlatformDefaultInfoProvider implements PlatformInfoProvider {
    private static final String PROPERTY_FILE_NAME = "firebase-messaging.properties";
    private static final String CLASS_NAME_BUILD_CONFIG =
            "com.google.firebase.messaging.BuildConfig";
    private static final String KEY_VERSION = "version";
    private static final String KEY_VERSION_NAME = "VERSION_NAME";

    @NonNull
    private String getFCMVersionFromBuildConfig() {
        // str starts as the field name so the field-related catch branches can still append it;
        // each catch branch then replaces it with the full log message.
        String str = KEY_VERSION_NAME;
        try {
            Class<?> clazz = Class.forName(CLASS_NAME_BUILD_CONFIG);
            Field f = clazz.getField(str);

            // Only a String-typed field is accepted; any other type logs and yields "".
            if (!String.class.equals(f.getType())) {
                OmoteLog.e("field is not string : "
                        + CLASS_NAME_BUILD_CONFIG + '.' + str
                );
                return "";
            }

            // For a static field the object passed to get is ignored, so passing the Class works;
            // a null value logs and returns "".
            Object o = f.get(clazz);
            if (o == null) {
                OmoteLog.e("can not get field : "
                        + CLASS_NAME_BUILD_CONFIG + '.' + str
                );
                return "";
            }
            return o.toString();

        } catch (ClassNotFoundException e) {
            str = "class not found : "
                    + CLASS_NAME_BUILD_CONFIG;
        } catch (NoSuchFieldException e) {
            str = "field not found : "
                    + CLASS_NAME_BUILD_CONFIG + '.' + str;
        } catch (IllegalAccessException e) {
            str = "Illegal Access : "
                    + CLASS_NAME_BUILD_CONFIG + '.' + str;
        }
        // All three caught exceptions share this log-and-return-empty tail.
        OmoteLog.e(str);
        return "";
    }

    @NonNull
    @Override
    public String getFcmVersion(@NonNull Context context) {
        // getClassLoader may return null, which is handled here before the resource lookup.
        ClassLoader classLoader = FirebaseMessaging.class.getClassLoader();
        if(classLoader == null) {
            OmoteLog.e("ClassLoader not found.");
            return "";
        }

        /*  com.google.firebase:firebase-messaging:xx.x.x
        * のjarファイルに含まれているproperties ファイルから、
        * FCMのバージョン情報を取得する。
        * 今後、このファイルが消えるなどする可能性がある。
        * ファイルを読み取ることが出来ない場合は
        * com.google.firebase.messaging.BuildConfig#VERSION_NAME
        * から取得するfallbackを通す */
        Properties properties = new Properties();
        // try-with-resources closes the stream. A null stream is the only case that reaches the
        // BuildConfig fallback; an IOException from load or close returns "" without trying it.
        try (InputStream stream = classLoader.getResourceAsStream(PROPERTY_FILE_NAME)) {
            if(stream == null){
                OmoteLog.e("Property file not found.");
                // fallback to com.google.firebase.messaging.BuildConfig#VERSION_NAME
                return getFCMVersionFromBuildConfig();
            }

            properties.load(stream);

        } catch (IOException e) {
            OmoteLog.e("Property file load exception.");
            OmoteLog.printStackTrace(e);
            return "";
        }

        // A file without a "version" key also returns "" rather than falling back.
        String s = properties.getProperty(KEY_VERSION);
        if(s == null){
            OmoteLog.e("no version info in Property file");
            return "";
        }

        return s;
    }
}
