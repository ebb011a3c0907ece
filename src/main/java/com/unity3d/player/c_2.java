/*
 * Asset pack state listener shared by the wrapper i, passing each update with a copy of its
 * callback set to a b_2 posted on a fixed looper. When a pack reaches status 4, 5 or 0 its name
 * leaves the wrapper's tracked set, and once that set is empty this listener is unregistered and
 * cleared from the wrapper, so the next tracked pack makes f register a fresh one.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;

import java.util.HashSet;
import java.util.Set;

class c_2 implements AssetPackStateUpdateListener {
  final i c;
  HashSet a;
  private Looper b;

  public c_2(i wrapper, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
    this.c = wrapper;
    this.a = new HashSet<>();
    this.a.add(callback);
    this.b = looper;
  }

  @Override
  public void onStateUpdate(AssetPackState state) {
    synchronized (this) {
      if (state.status() == 4 || state.status() == 5 || state.status() == 0) {
        synchronized (i.d) {
          this.c.b.remove(state.name());
          // stop listening once no tracked pack is left
          if (this.c.b.isEmpty()) {
            i wrapper = this.c;
            Object listener = wrapper.c;
            if (listener instanceof c_2) {
              wrapper.a.unregisterListener((c_2) listener);
            }

            this.c.c = null;
          }
        }
      }

      // The set is cloned so callbacks that f adds later do not change a batch already posted.
      if (this.a.size() != 0) {
        new Handler(this.b).post(new b_2((Set) this.a.clone(), state.name(), state.status(), state.totalBytesToDownload(), state.bytesDownloaded(), state.transferProgressPercentage(), state.errorCode()));
      }
    }
  }
}
