/*
 * Keeps one process-wide playback state in static fields: the shared MediaPlayer, the current
 * article, its playlist and the buffering percentage. Callers choose an article with startPlay. It
 * calls loadMenuToPlay, which fills the playlist from the download cache or the network and then
 * sends ListenService a PLAY_START intent carrying the mp3 path. play(filepath) drives the
 * MediaPlayer, and its completion listener moves through the current play model and back into
 * startPlay. The remaining helpers read position and progress from the same player or seek it.
 */
package com.tormevex.listen;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.tormevex.base.ETApplication;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class ListenMgr {
    /**
     * stop() replaces this player, so code must read ListenMgr.mp each time rather than keep a
     * reference to it.
     */
    public static MediaPlayer mp = new MediaPlayer();

    /**
     * The article now playing; startPlay compares against it to decide whether to restart, and the
     * playlist helpers read its menu id.
     */
    public static ListenActicle listenActicle;
    /**
     * Playlist of the current menu, loaded lazily from the menu cache or set by loadMenuToPlay.
     */
    static List<ListenActicle> listenActicles;
    /**
     * Last buffering percentage reported by the player, 0 to 100, read by getPlayCacheProgress.
     */
    public static int cachePercent = 0;
    /**
     * PLAY_START and PLAY_PAUSE are values of the "type" extra sent to ListenService; PLAY_FILE is
     * the extra key for the mp3 path.
     */
    public static final String PLAY_START = "play_start";
    public static final String PLAY_PAUSE = "play_pause";
    public static final String PLAY_FILE = "play_file";

    static {
        //设置播放器缓存改变监听器
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                cachePercent = percent;
            }
        });
    }

    //播放上一个
    public static ListenActicle playPrev() {
        // Only returns the previous article under the current play model and does not start it.
        // Any failure, such as having no current article while the playlist still has to be
        // loaded, yields null.
        try {
            if (listenActicles == null) {
                listenActicles = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(listenActicle.getMenuId()));
            }
            ListenPlayModel listenPlayModel = ListenDataMan.getListenDataMan().getCurrentPlayModel(listenActicle, listenActicles);
            ListenActicle activity = listenPlayModel.prev();
            return activity;
        } catch (Exception e) {
        }

        return null;
    }


    //播放下一个
    public static ListenActicle playNext() {
        // Like playPrev, but returns the following article; starting it is left to the caller.
        try {
            if (listenActicles == null) {
                listenActicles = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(listenActicle.getMenuId()));
            }

            ListenPlayModel listenPlayModel = ListenDataMan.getListenDataMan().getCurrentPlayModel(listenActicle, listenActicles);
            ListenActicle activity = listenPlayModel.next();
            return activity;
        } catch (Exception e) {
        }

        return null;
    }

    //获取播放列表
    public static List<ListenActicle> getListenActicles() {
        // A current article is required while the playlist is still null, since its menu id
        // selects the cache entry.
        if (listenActicles == null) {
            listenActicles = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(listenActicle.getMenuId()));
        }
        return listenActicles;
    }

    //播放
    public static void play(String filepath) {
        MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                int current = mp.getCurrentPosition();
                int total = mp.getDuration();
                float percent = 0;
                if (total != 0) {
                    percent = current / (float) total;
                }
                // Stops here when the player reports position 0 or a duration under 500 ms, so a
                // track that failed or is nearly empty does not move on to the next one.
                if (current == 0 || total < 500) {
                    return;
                }

                List<ListenActicle> listenActicles = getListenActicles();
                if (listenActicle != null && listenActicles != null) {
                    ListenPlayModel listenPlayModel = ListenDataMan.getListenDataMan().getCurrentPlayModel(listenActicle, listenActicles);
                    try {
                        // The next article is saved as last listened before it is started.
                        // Exceptions from the play model are dropped, and playback then simply
                        // ends.
                        ListenActicle activity = listenPlayModel.next();
                        if (activity != null) {
                            ListenDataMan.getListenDataMan().saveLastListenActicle(activity);
                            startPlay(ETApplication.getInstance().getApplicationContext(), activity);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };

        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ListenMgr.mp.start();
            }
        };

        try {
            // A local file is prepared synchronously and started at once, after seeking to the
            // position saved under "CurrentPosition"; startPlay resets that position to 0 when the
            // article changes.
            if (FileDownload.isExistFile(filepath)) {
                mp.setDataSource(FileDownload.getFile(filepath));
                mp.prepare();

                int CurrentPosition = (int) SuperDataMan.getPref("CurrentPosition", 0);
                if (CurrentPosition > 0) {
                    mp.seekTo(CurrentPosition);
                }

                mp.setOnPreparedListener(null);
                mp.setOnCompletionListener(listener);
                mp.start();
            } else if (filepath.startsWith("http://") || filepath.startsWith("https://")) {
                mp.setDataSource(filepath);
                mp.setOnCompletionListener(listener);
                mp.setOnPreparedListener(preparedListener);
                mp.prepareAsync();
            } else {
                ToastUtils.show("http url error-");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After any error the player is started anyway if it is not playing; an
            // IllegalStateException from that is only logged.
            if (!mp.isPlaying()) {
                try {
                    mp.start();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    //播放
    public static void startPlay(Context context, ListenActicle activity) {
        // Switching to a different article stops and replaces the player and clears the saved
        // position; restarting the same article keeps both.
        if (listenActicle != null) {
            Long aid = activity.getId();
            Long aid1 = listenActicle.getId();
            if (!aid1.equals(aid)) {
                stop();
                SuperDataMan.savePref("CurrentPosition", 0);
            }
        }

        listenActicle = activity;
        ListenMgr.loadMenuToPlay(activity, context);
    }

    /**
     * Marks the article as downloaded when its file exists. Otherwise it marks it and starts a
     * download, but only when DownloadMgr allows; the mark is saved before the download finishes.
     */
    public static void checkCache(Context context, ListenActicle activity) {
        final String fpath = activity.getMp3path();
        boolean contain = ListenDataMan.getListenDataMan().containDownloadListen(activity);
        if (FileDownload.isExistFile(fpath)) {
            if (!contain) {
                ListenDataMan.getListenDataMan().saveDownloadListen(activity);
            }
        } else {
            if (DownloadMgr.downloadAllowed(context)) {
                ListenDataMan.getListenDataMan().saveDownloadListen(activity);
                DownloadMgr.getAdAppMgr().startListenDownload(context, activity);
            }
        }
    }

    //读取缓存信息
    public static void loadMenuToPlay(final ListenActicle activity, final Context context) {
        if (activity == null) return;
        // A downloaded article plays from the cached playlist when that has rows, or, while
        // offline, from a one-item playlist. Either way isLocal is set and the service starts with
        // no network request.
        if (ListenDataMan.getListenDataMan().containDownloadListen(activity)) {
            List<ListenActicle> temp = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(activity.getMenuId()));
            if (temp != null && temp.size() > 0) {
                listenActicles = temp;
                ListenerBrowserActivity.isLocal = true;
                Intent intent = new Intent(context, ListenService.class);
                intent.putExtra("type", PLAY_START);
                intent.putExtra(PLAY_FILE, activity.getMp3path());
                context.startService(intent);
                return;
            } else if (temp != null && temp.size() == 0 && !AndroidUtils.isNetworkConnected(context)) {
                temp.add(activity);
                listenActicles = temp;
                ListenerBrowserActivity.isLocal = true;
                Intent intent = new Intent(context, ListenService.class);
                intent.putExtra("type", PLAY_START);
                intent.putExtra(PLAY_FILE, activity.getMp3path());
                context.startService(intent);
                return;
            }
        }

        // Reached when there is no download record, or the cache is null, or it is empty while
        // online. Online, the playlist comes from the server and the service starts only on
        // success. Offline, nothing is started.
        if (AndroidUtils.isNetworkConnected(context)) {
            ListenerBrowserActivity.isLocal = false;
            ListenDataMan.getListenDataMan().listActicleByMenu(activity.getMenuId(), new HttpModuleHandleListener<List<ListenActicle>>() {
                @Override
                public void onFail(Object target, String errMsg) {
                    ToastUtils.show("加载专辑信息失败!");
                }

                @Override
                public void onComplete(Object target, List<ListenActicle> newsList) {
                    listenActicles = newsList;
                    Intent intent = new Intent(context, ListenService.class);
                    intent.putExtra("type", PLAY_START);
                    intent.putExtra(PLAY_FILE, activity.getMp3path());
                    context.startService(intent);
                }
            });
        }
    }

    //播放进度
    public static int getPlayPosition() {
        return mp.getCurrentPosition();
    }

    public static String getLeftSeconds() {
        // Starts from the article's stored duration, treated as seconds, and while playing uses
        // the remaining milliseconds divided by 1000. Anything beyond 24 hours prints "00:00".
        // Example: 125 gives min 2 and sec 5, so "02:05"; minutes are not capped, so 6000 gives
        // "100:00".
        int rightNow = listenActicle.getMp3TimeComsume();
        if (mp.isPlaying()) {
            rightNow = (mp.getDuration() - mp.getCurrentPosition()) / 1000;
        }
        if (Math.abs(rightNow) > (24 * 3600)) {
            return "00:00";
        }

        int sec = (rightNow % 60);
        int min = rightNow / 60;
        String time = (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
        return time;
    }

    public static int getPlayProgress(int max) {
        int current = mp.getCurrentPosition();
        // Returns 0 whenever the player is not playing, not the paused position. Example: 30000 ms
        // of 120000 ms with max 400 gives 100.
        if (!mp.isPlaying()) {
            return 0;
        }

        int percent = (int) ((double) current / (double) mp.getDuration() * max);
        return percent;
    }

    public static int getPlayCacheProgress(int max) {
        // max is divided by 100 first in integer arithmetic: max 400 at 50 percent gives 4 * 50 =
        // 200, while any max below 100 gives 0.
        return max / 100 * cachePercent;
    }

    public static boolean isPlaying() {
        return mp.isPlaying();
    }

    /**
     * A released player cannot be reused, so a fresh one is created; play sets its own listeners
     * again on each call.
     */
    public static void stop() {
        mp.stop();
        mp.release();
        mp = new MediaPlayer();
    }

    public static void playToSeconds(Context context, int rightNow) {
        // rightNow goes straight to seekTo, which takes milliseconds.
        mp.seekTo(rightNow);
    }

    public static void playTo(Context context, int progress) {
        // progress is read on a 0 to 400 scale, matching getPlayProgress called with max 400:
        // progress 100 on a 200000 ms track seeks to 50000 ms.
        double remove = (progress / (double) 400);
        int seconds = (int) ((double) mp.getDuration() * remove);
        mp.seekTo(seconds);
    }

    public static void stopPlay(Context context) {
        Intent intent = new Intent(context, ListenService.class);
        context.stopService(intent);
    }

    public static void pausePlay(Context context) {
        Intent intent = new Intent(context, ListenService.class);
        // ListenService pauses the shared player and stays, so playback can resume.
        intent.putExtra("type", PLAY_PAUSE);
        context.startService(intent);
    }
}
