/*
 * Handles the broadcast fired for a scheduled local notification. It reads the JSON payload from
 * the intent's LOCAL_DATA_KEY extra, builds a PushLocalDataModel, runs PushInternal's completion
 * and cleanup steps, and reports the model to the registered PushCallback, choosing the foreground
 * or background method from AppForegroundDetector. Only when the app is in the background does it
 * also build a launch intent for AppLauncherActivity and post a notification through
 * PushLocalNotifier.
 */
package jp.zenvanex.omotenashi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import jp.zenvanex.omotenashi.core.OmoteLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(@Nullable final Context context, @Nullable final Intent intent) {
        OmoteLog.d("Local Notification Received.");

        // A missing action also aborts, because the action is passed to PushInternal and copied
        // onto the launch intent.
        if (context == null || intent == null || intent.getAction() == null) {
            OmoteLog.d("Received null context or intent.");

            return;
        }

        final String json = intent.getStringExtra(PushLocalDataModel.LOCAL_DATA_KEY);

        // Without the payload nothing else runs, not even the completion step.
        if (json == null) {

            return;
        }

        // Runs before parsing, so it happens even when the JSON later turns out to be malformed.
        PushInternal.completeLocalNotification(context, intent.getAction());
        OmoteLog.d(json);
        try {
            final JSONObject jsonData               = new JSONObject(json);
            final PushLocalDataModel localDataModel = new PushLocalDataModel(jsonData);

            // Do post-processing
            PushInternal.removePassedAndSameNotification(context, localDataModel);

            // Obtain the app state
            final boolean appForeground = AppForegroundDetector.isAppForeground(context);

            // Local Notification 受信時のcallbackを呼び出す。
            final PushCallback callback = PushInternal.getInstance().getCallback();

            // In the foreground the callback is the only signal, since no notification is posted
            // below.
            if (callback != null) {
                // アプリがfroegroundかbackgroundかに応じて実行するcallbackを分ける
                if (appForeground) {
                    callback.onLocalNotificationReceivedInForeground(localDataModel);
                } else {
                    callback.onLocalNotificationReceivedInBackground(localDataModel);
                }
            } else {
                OmoteLog.v("PushInternal is not initialized.");
            }

            /** アプリがforegroundかbackgroundかに応じて、表示されるnotificationを変える。 */
            if (!appForeground) {
                // アプリがbackgroundの時
                /** アプリ起動用Intentを生成 */
                final Intent launchIntent = new Intent();
                launchIntent.setClassName(context.getPackageName(), AppLauncherActivity.class.getCanonicalName());
                // The launch intent carries the same action as the received broadcast, and that
                // action is also passed to createBundleExtra.
                launchIntent.setAction(intent.getAction());
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtras(AppLaunchIntentFactory.createBundleExtra(intent.getAction(), localDataModel));

                /** LocalNotification を表示 */
                final PushLocalNotifier localNotifier = new PushLocalNotifier(context, localDataModel, launchIntent);
                localNotifier.show(new ConfigModel(context));
            } // else : アプリがforegroundの時は通知を表示しない
        } catch (final JSONException e) {
            // Malformed JSON stops both the callback and the notification, but
            // completeLocalNotification has already run.
            OmoteLog.printStackTrace(e);
        }
    }
}
