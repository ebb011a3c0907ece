package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Shim for the factory that older ExoPlayer versions had; 2.14.2 builds the player with
 * SimpleExoPlayer.Builder, which this hands on to.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
