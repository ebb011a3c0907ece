/*
 * Tears down the video view through c0.j, then resumes the player.
 */
package com.unity3d.player;

class b0 implements Runnable {
  final c0 a;

  b0(c0 controller) {
    this.a = controller;
  }

  @Override
  public void run() {
    c0.j(this.a);
    this.a.a.onResume();
  }
}
