/*
 * Single instance around the asset pack manager that looks up pack paths, cancels and removes
 * packs, queries states and asks for cellular data confirmation. Download requests query each pack
 * on its own through f, which may register the shared c_2 listener kept in c. The set b holds the
 * names that listener still tracks, and f and c_2 change both under the lock of the instance d.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

class i
  implements t {
  /**
   * Set by a(Context) on its first call; the private constructor throws if it is already set.
   */
  static i d;
  Object c;
  AssetPackManager a;
  HashSet b;

  private i(Context context) {
    if (d != null) {
      throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
    }
    this.a = AssetPackManagerFactory.getInstance(context);
    this.b = new HashSet<>();
  }

  // walks the cause chain looking for an asset pack error code
  private static int a(Throwable error) {
    do {
      if (error instanceof AssetPackException) {
        return ((AssetPackException) error).getErrorCode();
      }

      error = error.getCause();
    } while (error != null);

    // -100 when no AssetPackException appears anywhere in the cause chain; a null error throws
    // NullPointerException at getCause.
    return -100;
  }

  /**
   * Not synchronized; later calls return the first instance and ignore their context.
   */
  public static t a(Context context) {
    if (d == null) {
      d = new i(context);
    }

    return d;
  }

  static int f(Throwable error) {
    return a(error);
  }

  public Object a(IAssetPackManagerDownloadStatusCallback callback) {
    c_2 stateListener = new c_2(this, callback, Looper.myLooper());
    this.a.registerListener(stateListener);
    return stateListener;
  }

  public String a(String packName) {
    AssetPackLocation packLocation = this.a.getPackLocation(packName);
    if (packLocation == null) {
      // Empty string when the pack has no location.
      return "";
    }
    return packLocation.assetsPath();
  }

  public void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
    this.a.showCellularDataConfirmation(activity).addOnSuccessListener(new e(callback));
  }

  public void a(Object listener) {
    if (!(listener instanceof c_2)) {
      return;
    }
    this.a.unregisterListener((c_2) listener);
  }

  public void a(String[] packNames) {
    this.a.cancel(Arrays.asList(packNames));
  }

  /**
   * One query per name, so each f reports on exactly one pack.
   */
  public void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback) {
    for (String packName : packNames) {
      this.a.getPackStates(Collections.singletonList(packName)).addOnCompleteListener(new f(callback, packName));
    }

  }

  public void a(String[] packNames, IAssetPackManagerStatusQueryCallback callback) {
    this.a.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new h(callback, packNames));
  }

  public void b(String packName) {
    this.a.removePack(packName);
  }
}
