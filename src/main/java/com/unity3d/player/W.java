/*
 * Removes the video view through c0.j, then resumes the Unity player.
 */
package com.unity3d.player;

class W implements Runnable {
  final X a;

  W(X listener) {
    this.a = listener;
  }

  @Override
  public void run() {
    c0.j(this.a.a.h);
    this.a.a.h.a.onResume();
  }
}
