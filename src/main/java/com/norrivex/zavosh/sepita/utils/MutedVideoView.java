/*
 * A video view that silences playback by installing, in each constructor, a prepared listener that
 * sets both channel volumes to zero.
 */
package com.norrivex.zavosh.sepita.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that plays its clip without sound.
 */
public class MutedVideoView extends VideoView {

    public MutedVideoView(Context context) {
        super(context);
        mute();
    }

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mute();
    }

    private void mute() {
        // A later setOnPreparedListener call on this view replaces this listener, and the sound
        // then stays on.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVolume(0f, 0f);
            }
        });
    }
}
