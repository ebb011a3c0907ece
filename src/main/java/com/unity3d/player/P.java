/*
 * Keeps the GL display of host.b pointed at the current surface of this holder, and covers the gap
 * while the surface is gone with a snapshot view. Creation and change pass the new surface to
 * updateGLDisplay, and change also sends a surface-changed event. On destruction, where PixelCopy
 * is available (API 24 and up), the visible frame is copied into a new bitmap stored on the
 * snapshot view, which also receives the copy result on the main looper. On the next creation that
 * view, if it exists and has no parent, is added to host.b and brought to the front.
 */
package com.unity3d.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

class P implements SurfaceHolder.Callback {
  final Q a;

  P(Q host) {
    this.a = host;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    this.a.b.updateGLDisplay(0, holder.getSurface());
    this.a.b.sendSurfaceChangedEvent();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    this.a.b.updateGLDisplay(0, holder.getSurface());
    Q host = this.a;
    w snapshotHolder = host.c;
    ViewGroup group = host.b;
    View snapshotView = snapshotHolder.b;
    // show the last captured frame on top until rendering resumes
    if (snapshotView != null && snapshotView.getParent() == null) {
      group.addView(snapshotHolder.b);
      group.bringChildToFront(snapshotHolder.b);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    Q host = this.a;
    w snapshotHolder = host.c;
    SurfaceView view = host.a;
    // copy the current surface content into a bitmap before the surface goes away
    if (PlatformSupport.NOUGAT_SUPPORT && snapshotHolder.a != null) {
      if (snapshotHolder.b == null) {
        snapshotHolder.b = new v(snapshotHolder, snapshotHolder.a);
      }
      v snapshotView = snapshotHolder.b;
      PixelCopy.request(view,
          snapshotView.a = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888), snapshotView,
          new Handler(Looper.getMainLooper()));
    }
    // The display is detached only after the copy is requested, while the surface still exists.
    this.a.b.updateGLDisplay(0, null);
  }
}
