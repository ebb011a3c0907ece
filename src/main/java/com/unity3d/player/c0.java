/*
 * Runs a video view for the Unity player, splitting work between a calling thread and the UI
 * thread. a(...) posts setup to the UI thread and blocks on semaphore d until a state is reported
 * into g, then posts a0 to show the view or b0 to tear it down. Lock e guards f, g, h and i across
 * both threads; c() and d() pause and resume playback.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class c0 {
  private a_2 c;
  UnityPlayer a = null;
  Context b = null;
  final Semaphore d = new Semaphore(0);
  final Lock e = new ReentrantLock();
  V f = null;
  /**
   * Last reported state; 2 is set before each start, and if it is still 2 after the wait, a(...)
   * returns false.
   */
  int g = 2;
  private boolean h = false;
  /**
   * True while the video view is attached to the player; set by a0 and cleared by the private a().
   */
  boolean i = false;

  c0(UnityPlayer player) {
    this.a = player;
  }

  private void a() {
    V videoView = this.f;
    if (videoView != null) {
      this.a.removeViewFromPlayer(videoView);
      this.i = false;
      this.f.destroyPlayer();
      this.f = null;
      a_2 callback = this.c;
      if (callback != null) {
        ((UnityPlayer.n) callback).a();
      }
    }
  }

  static void j(c0 controller) {
    controller.a();
  }

  public boolean a(Context context, String path, int color, int controlMode, int scalingMode, boolean isUrl, long offset, long length, a_2 callback) {
    this.e.lock();
    this.c = callback;
    this.b = context;
    this.d.drainPermits();
    this.g = 2;
    this.runOnUiThread(new Y(this, path, color, controlMode, scalingMode, isUrl, offset, length));
    boolean started = false;
    try {
      // wait without holding the lock until the player reports its state
      this.e.unlock();
      this.d.acquire();
      this.e.lock();
      if (this.g != 2) {
        started = true;
      }
    } catch (InterruptedException interrupted) {
      // acquire gave up with the lock released: take it back for the unlock below, and keep the
      // interrupt for the caller.
      this.e.lock();
      Thread.currentThread().interrupt();
    }

    this.runOnUiThread(new Z(this));
    // Example: a reported state of 1 gives started true and posts a0; state 3, or no change from
    // 2, posts b0, which removes the view and resumes the player.
    this.runOnUiThread(started && this.g != 3 ? new a0(this) : new b0(this));
    this.e.unlock();
    return started;
  }

  public void b() {
    this.e.lock();
    V videoView = this.f;
    if (videoView != null) {
      videoView.updateVideoLayout();
    }

    this.e.unlock();
  }

  public void c() {
    this.e.lock();
    V videoView = this.f;
    if (videoView != null) {
      if (this.g == 0) {
        videoView.cancelOnPrepare();
      } else if (this.i && !(this.h = videoView.a())) {
        this.f.pause();
      }
    }

    this.e.unlock();
  }

  public void d() {
    this.e.lock();
    V videoView = this.f;
    if (videoView != null && this.i && !this.h) {
      videoView.start();
    }

    this.e.unlock();
  }

  protected void runOnUiThread(Runnable action) {
    Context context = this.b;
    if (context instanceof Activity) {
      ((Activity) context).runOnUiThread(action);
    } else {
      u.Log(5, "Not running from an Activity; Ignoring execution request...");
    }

  }

  public interface a_2 {
  }
}
