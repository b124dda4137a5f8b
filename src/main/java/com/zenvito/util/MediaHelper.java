/*
 * Plays short sound resources through one static MediaPlayer shared by all callers. playSound
 * resets and releases the previous player, creates one for the resource, attaches an optional
 * completion callback and starts it. Any exception, such as the one that follows
 * MediaPlayer.create returning null, is caught and printed.
 */
package com.zenvito.util;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaHelper {
    public static MediaPlayer player;

    public static void resetPlayer() {
        if (player != null) {
            player.reset();
        }
    }

    public static void playSound(Context ctx, int resId, final CompletionCallback callback) {
        // Stop and release the previous sound before the shared static player is replaced.
        resetPlayer();
        if (player != null)
            player.release();
        try {
            //MediaPlayer.create方法已自带prepare
            player = MediaPlayer.create(ctx, resId);
            if (callback != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        callback.onDone();
                    }
                });
            }
            //播放声音
            startPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPlayer() {
        // Throws if player was never created; inside playSound that exception lands in its catch.
        player.start();
    }

    public interface CompletionCallback {
        void onDone();
    }
}
