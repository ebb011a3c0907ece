/*
 * Completion listener for the state query of one pack, created by i for each requested name. If
 * the query failed, status 0 is reported with the error code found in the exception chain.
 * Otherwise each pack still in progress is added to the wrapper's tracked set and fetched, with
 * this callback joined to the shared c_2 listener, which is registered on first use. Any other
 * pack is reported once through a b_2 posted to the looper of the thread that built this object.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

class f implements OnCompleteListener {
  private IAssetPackManagerDownloadStatusCallback a;
  private Looper b;
  private String c;

  public f(IAssetPackManagerDownloadStatusCallback callback, String packName) {
    this.a = callback;
    this.b = Looper.myLooper();
    this.c = packName;
  }

  private void a(String packName, int status, int errorCode, long totalBytes) {
    // Downloaded bytes equal the total only for status 4; every other status, including the
    // failure path, reports 0.
    long downloadedBytes = status == 4 ? totalBytes : 0L;
    new Handler(this.b).post(new b_2(Collections.singleton(this.a), packName, status, totalBytes, downloadedBytes, 0, errorCode));
  }

  @Override
  public void onComplete(Task task) {
    AssetPackStates result;
    try {
      result = (AssetPackStates) task.getResult();
    } catch (RuntimeExecutionException e) {
      this.a(this.c, 0, i.f(e), 0L);
      return;
    }

    Map packStates = result.packStates();
    if (packStates.size() == 0) {
      // An empty state map posts nothing, so the callback gets no report for this query.
      return;
    }

    for (AssetPackState state : (Collection<AssetPackState>) packStates.values()) {
      // a pack still in progress is fetched and tracked by the shared state listener
      if (state.errorCode() == 0 && state.status() != 4 && state.status() != 5 && state.status() != 0) {
        i wrapper = i.d;
        String packName = state.name();
        IAssetPackManagerDownloadStatusCallback callback = this.a;
        Looper looper = this.b;
        synchronized (i.d) {
          Object listener = wrapper.c;
          if (listener == null) {
            c_2 stateListener = new c_2(wrapper, callback, looper);
            wrapper.a.registerListener(stateListener);
            wrapper.c = stateListener;
          } else {
            c_2 stateListener = (c_2) listener;
            synchronized (stateListener) {
              stateListener.a.add(callback);
            }
          }

          wrapper.b.add(packName);
          wrapper.a.fetch(Collections.singletonList(packName));
        }
        continue;
      }

      // The result's totalBytes covers only this pack, because i queries one name per task.
      this.a(state.name(), state.status(), state.errorCode(), result.totalBytes());
    }
  }
}
