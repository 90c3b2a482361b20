/*
 * Keeps one process-wide Vitamio MediaPlayer in static fields and drives radio streaming through
 * it. play() builds a new player for a URL, releasing any earlier one, and the prepared callback
 * starts playback. The player's listeners clear the isPrepared flag when buffering, preparation,
 * completion or an error is reported. checkRadioOut replays the last URL with a backoff when the
 * buffer stalls. startPlayService hands a Radio to RadioPlayService unless that same radio is
 * already playing.
 */
package com.tormevex.tradio;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tormevex.base.ETApplication;
import com.tormevex.ebase.data.Radio;

import io.vov.vitamio.MediaPlayer;

public class RadioMgr {
	/**
	 * The single shared player. It is null until the first play() and again after release(), so
	 * every method checks it for null first.
	 */
	private static MediaPlayer mPlayer;
    /**
     * URL of the latest play() call, which continuePlay reuses. release() clears it, so a stall
     * check after a release restarts nothing.
     */
    private static String lastPlayUrl;
    /**
     * True from setDataSource until the first buffering, prepared, completion or error callback,
     * so it marks a stream that is still preparing.
     */
    static boolean isPrepared = false;

    private static Radio lastRadio = null;

    /**
     * Backoff counter for checkRadioOut. Any buffering update with a positive percent resets it to
     * 1.
     */
    static int interval = 1;

    public static void start() {
        if (mPlayer != null)
            mPlayer.start();
    }

    public static boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    // Restarts a stalled stream, retrying less often each time (interval doubles up to 32)
    public static void checkRadioOut() {
        if (isPlaying()) {
            // Only a playing stream with zero buffer progress counts as stalled. Starting at 1,
            // successive stalled checks see 1 (replay), 2, 4, 8 and 16, and then 32 wraps back to
            // 1. So a replay happens on every fifth stalled check until buffering progress resets
            // the counter.
            if (mPlayer.getBufferProgress() == 0) {
                if (interval == 1) {
                    continuePlay();
                }
                interval *= 2;
                if (interval >= 32) {
                    interval = 1;
                }
            }
        }
    }

    /**
     * Synchronized on the RadioMgr class. play() itself is not synchronized, so only concurrent
     * continuePlay calls are serialized.
     */
    public synchronized static void continuePlay() {
        Log.e("RadioMgr", "continue play:" + lastPlayUrl);
        if (lastPlayUrl != null) {
            play(lastPlayUrl);
        }
    }

    public static boolean isPrepared() {
        // True while preparing or while the player reports buffering. The activity shows its
        // buffering state from this.
        return mPlayer != null && (isPrepared || mPlayer.isBuffering());
    }

    public static void setSpeed(float s) {
        if (mPlayer != null)
            mPlayer.setPlaybackSpeed(s);
    }

    public static void setDefaultSpeed() {
        // Applies the speed saved by the velocity setting dialog.
        setSpeed(RadioPlaySettingUtils.getRadioPlayVelocityValue());
    }

    /**
     * Both branches set up a new player the same way, and the else branch releases the old one
     * first. setDefaultSpeed runs after mPlayer is assigned, so setSpeed applies to the new
     * player.
     */
    public static void play(String url) {
        lastPlayUrl = url;
        if (mPlayer == null) {
            try {
                mPlayer = new MediaPlayer(ETApplication.getInstance());
                mPlayer.setDataSource(url);

                isPrepared = true;
                setDefaultSpeed();
                mPlayer.prepare();
                mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        isPrepared = false;
                        if (percent > 0)
                            interval = 1;
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isPrepared = false;
                    }
                });
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isPrepared = false;
                        // Playback starts here, once the player reports that it is prepared,
                        // rather than directly in play().
                        start();
                    }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        isPrepared = false;
                        return false;
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                // A setup failure clears the flag so isPrepared() stops reporting a stream in
                // progress. mPlayer stays assigned to the failed player.
                isPrepared = false;
            }
        } else {
            try {
                if (mPlayer != null)
                    mPlayer.release();
                mPlayer = new MediaPlayer(ETApplication.getInstance());
                mPlayer.setDataSource(url);
                isPrepared = true;
                setDefaultSpeed();
                mPlayer.prepare();
                mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        isPrepared = false;
                        if (percent > 0)
                            interval = 1;
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isPrepared = false;
                    }
                });
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isPrepared = false;
                        start();
                    }
                });

                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        isPrepared = false;
                        return false;
                    }
                });
            } catch (Exception ex) {
                isPrepared = false;
            }
        }
    }

	/**
	 * Frees the player and forgets the URL. The next play() then takes its first branch and builds
	 * a fresh player.
	 */
	public static void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
            lastPlayUrl = null;
		}
	}

    public static void startPlayService(Context ctx, Radio radio) {
        if (radio == null)
            return;
        // A restart is skipped only when the same non-null radio id is requested while the player
        // is actually playing. A paused or released player is restarted through the service.
        if (lastRadio != null && lastRadio.getId() != null && lastRadio.getId().equals(radio.getId())) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                return;
            }
        }

        Intent i = new Intent(ctx, RadioPlayService.class);
        i.putExtra("url", radio.getPlayUrl());
        i.putExtra("radio", radio);
        ctx.startService(i);
        // Set only after the service start is requested, so the duplicate check compares against
        // the last radio that was sent.
        lastRadio = radio;
    }
}
