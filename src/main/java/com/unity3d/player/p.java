/*
 * Image listener for a camera reader. It passes the three plane buffers and strides of each
 * YUV_420_888 frame to the owner's Camera2Wrapper, then keeps that image open in s.p and closes
 * the one before it.
 */
package com.unity3d.player;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

class p implements ImageReader.OnImageAvailableListener {
  final s a;

  p(s camera) {
    this.a = camera;
  }

  @Override
  public void onImageAvailable(ImageReader reader) {
    // When s.D.tryAcquire() fails, no image is acquired and the callback returns at once.
    if (s.D.tryAcquire()) {
      Image image = reader.acquireNextImage();
      if (image != null) {
        Image.Plane[] planes = image.getPlanes();
        if (image.getFormat() == ImageFormat.YUV_420_888 && planes != null && planes.length == 3) {
          ByteBuffer yBuffer = planes[0].getBuffer();
          ByteBuffer uBuffer = planes[1].getBuffer();
          ByteBuffer vBuffer = planes[2].getBuffer();
          // Only plane 1's strides are read; plane 2 is passed with them and its own strides are
          // not read.
          int yRowStride = planes[0].getRowStride();
          int uvRowStride = planes[1].getRowStride();
          int uvPixelStride = planes[1].getPixelStride();
          ((Camera2Wrapper) this.a.a).a(yBuffer, uBuffer, vBuffer, yRowStride, uvRowStride, uvPixelStride);
        } else {
          u.Log(6, "Camera2: Wrong image format.");
        }

        // keep the latest image and release the previous one
        Image previousImage = this.a.p;
        if (previousImage != null) {
          previousImage.close();
        }

        this.a.p = image;
      }

      s.D.release();
    }

  }
}
