// Stand-in for io.vov.vitamio.MediaPlayer (Vitamio player, not available): a replacement over
// android.media.MediaPlayer with the members RadioMgr uses. As in Vitamio, prepare() is
// synchronous and the prepared callback is delivered afterwards through the looper, so a
// listener set right after prepare() still receives it.
package io.vov.vitamio;

import android.content.Context;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class MediaPlayer {
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Handler handler;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private int bufferProgress;
    private boolean buffering;
    private float speed = 1.0f;

    public MediaPlayer(Context ctx) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                bufferProgress = percent;
                if (onBufferingUpdateListener != null)
                    onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (onCompletionListener != null)
                    onCompletionListener.onCompletion(MediaPlayer.this);
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                buffering = false;
                return onErrorListener != null && onErrorListener.onError(MediaPlayer.this, what, extra);
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START)
                    buffering = true;
                else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END)
                    buffering = false;
                // Only buffering start and end are read; every other notice is dropped, since
                // Vitamio's OnInfoListener has no setter here.
                return false;
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepare() throws IOException {
        player.prepare();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null)
                    onPreparedListener.onPrepared(MediaPlayer.this);
            }
        });
    }

    public void start() {
        player.start();
        if (speed != 1.0f)
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** Percent of the stream buffered, from the last buffering update. */
    public int getBufferProgress() {
        return bufferProgress;
    }

    /** True between the player's buffering-start and buffering-end notices. */
    public boolean isBuffering() {
        return buffering;
    }

    /** Kept and applied when playing; a playing stream changes speed at once. */
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (player.isPlaying())
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        player.release();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
