/*
 * Adds the controller's video view to the player, marks it shown in c0.i and gives it focus; does
 * nothing once the view is gone.
 */
package com.unity3d.player;

class a0 implements Runnable {
  final c0 a;

  a0(c0 controller) {
    this.a = controller;
  }

  @Override
  public void run() {
    c0 controller = this.a;
    V videoView = controller.f;
    if (videoView != null) {
      controller.a.addViewToPlayer(videoView, true);
      this.a.i = true;
      this.a.f.requestFocus();
    }
  }
}
