package com.unity3d.player;

/**
 * Receives state reports from the video player created for c0.
 */
class X implements T {
  final Y a;

  X(Y owner) {
    this.a = owner;
  }

  public void a(int state) {
    // State is written under the controller lock, which the waiting thread also takes before
    // reading it.
    this.a.h.e.lock();
    c0 controller = this.a.h;
    controller.g = state;
    // State 3 after the view has been shown removes it and resumes the player.
    if (state == 3 && controller.i) {
      controller.runOnUiThread(new W(this));
    }

    // wake up the thread waiting for the player to leave the preparing state
    if (state != 0) {
      // State 0 is not final, so it does not wake the waiter; any other state does.
      this.a.h.d.release();
    }

    this.a.h.e.unlock();
  }
}
