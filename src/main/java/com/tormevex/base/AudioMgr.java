/*
 * Keeps a single static MediaPlayer. Every startPlayVoice overload goes through play, which
 * releases the current player, builds a new one and prepares it asynchronously. Completion, errors
 * and setup failures all go through end, which releases the player only while it is still the
 * current one and then runs the caller's end callback. The overloads differ only in what they do
 * on prepare and on end.
 */
package com.tormevex.base;

import android.media.MediaPlayer;

/**
 * Plays one short voice clip at a time (word sounds, sentences, recorded replies) from a URL or a
 * file path. Starting a clip releases the one before it.
 */
public class AudioMgr {

    /**
     * Holds the player of the clip now playing, or null. It is guarded by the class lock, which
     * stop, play and end all take.
     */
    private static MediaPlayer player;

    public interface SuccessListener {
        /** The clip is prepared and playing. */
        void success();

        /** The clip finished or could not be played. */
        void playover();
    }

    public interface CompleteListener {
        /** The clip finished or could not be played. */
        void complete();
    }

    public static void startPlayVoice(String url, final SuccessListener listener) {
        play(url, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                listener.success();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.playover();
            }
        });
    }

    public static void startPlayVoice(String url, final CompleteListener listener) {
        play(url, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.complete();
            }
        });
    }

    /**
     * This overload passes no end callback, so its caller hears of neither completion nor failure.
     */
    public static void startPlayVoice(String url, final MediaPlayer.OnPreparedListener listener) {
        play(url, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                listener.onPrepared(mp);
            }
        }, null);
    }

    /** Stops and releases the clip that is playing, if any. */
    public static synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Holds the class lock so that releasing the old player and installing the new one happen as
     * one step.
     */
    private static synchronized void play(String url, MediaPlayer.OnPreparedListener onPrepared, final Runnable onEnd) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        // The player is stored before prepareAsync, so a stop during preparation releases this
        // player.
        player = mp;
        mp.setOnPreparedListener(onPrepared);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                end(mp, onEnd);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                end(mp, onEnd);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, and end runs only once.
                return true;
            }
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad URL or path ends the clip at once, so the caller still gets its end callback.
            end(mp, onEnd);
        }
    }

    /** Releases the clip's player, unless a newer clip already replaced it, and tells the caller. */
    private static void end(MediaPlayer mp, Runnable onEnd) {
        synchronized (AudioMgr.class) {
            // A clip replaced by a newer one was already released by stop, so it is not released
            // again; its callback still runs.
            if (player == mp) {
                player.release();
                player = null;
            }
        }
        if (onEnd != null) {
            onEnd.run();
        }
    }
}
