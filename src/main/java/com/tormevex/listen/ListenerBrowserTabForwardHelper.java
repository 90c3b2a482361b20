/*
 * Opens a listening article screen from an article or from an id, using check() to refuse a null
 * mp3 path or to hand a non-.mp3 URL to another app. Most entry points first fetch the full
 * article through ListenDataMan.listArticle. They show a toast when the request fails or returns
 * null, and only then start the activity with the article in the "la" extra. _open targets
 * ListenerBrowserTabActivity and finishes its live instance first, while the other starters target
 * ListenerPowerBrowser. openMsgById and openById save the fetched article as the last one heard,
 * and openLast reads it back.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.IntentUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;

/**
 * 帮助打开听力
 */
public class ListenerBrowserTabForwardHelper {
    
    /**
     * Delegates straight to ListenerPowerBrowser.open; ListenerBrowserTabActivity.changeListen
     * calls this.
     */
    public static void open(ListenActicle la, Context ctx) {
        ListenerPowerBrowser.open(la,ctx);
    }
    
    /**
     * Starts the tab activity only after the fetch succeeds, so the old screen stays up until a
     * replacement is ready.
     */
    public static void _open(final ListenActicle la,final Context ctx) {
        if (la == null || ctx == null) {
            return;
        }

        boolean canOpen = check(la, ctx);
        if (!canOpen) {
            return;
        }

        ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object o, String s) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object o, Object o2) {
                if (o2 == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }

                // The previous tab screen is finished and the static reference cleared before the
                // new one starts, so this path leaves at most one such screen open.
                if (ListenerBrowserTabActivity.instance != null && !ListenerBrowserTabActivity.instance.isFinishing()) {
                    ListenerBrowserTabActivity.instance.finish();
                    ListenerBrowserTabActivity.instance = null;
                }

                Intent in = new Intent(ctx, ListenerBrowserTabActivity.class);
                in.putExtra("la", (ListenActicle) o2);
                // The "id" extra carries the id of the article passed in, as a string, not the id
                // of the fetched one.
                in.putExtra("id", String.valueOf(la.getId()));
                in.putExtra("type", "listen");
                // NEW_TASK lets the non-Activity branch start an activity from a plain Context.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // An Activity caller starts for a result with request code 0 and the open
                // animation; any other Context just starts the activity.
                if (ctx instanceof Activity) {
                    Activity activity = (Activity)ctx;
                    activity.startActivityForResult(in, 0);
                    ((Activity)ctx).overridePendingTransition(
                            R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                } else {
                    ctx.startActivity(in);
                }
            }
        });


    }

    /**
     * Takes only an id and skips check(). It works from any Context because it always calls
     * startActivity without waiting for a result.
     */
    public static void openMsgById(final Long id, final Context ctx) {
        if (id == null || ctx == null)
            return;

        ListenDataMan.getListenDataMan().listArticle(id, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object o, String s) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object o, Object o2) {
                if (o2 == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }
                // Stores the fetched article so that openLast can reopen it later.
                ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) o2);
                Intent in = new Intent(ctx, ListenerPowerBrowser.class);

                in.putExtra("la", (ListenActicle) o2);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ctx.startActivity(in);
            }
        });
    }

    /**
     * Does the same fetch and save as openMsgById, but needs an Activity so it can start for a
     * result with the open animation.
     */
    public static void openById(final Long id, final Activity ctx) {
        if (id == null || ctx == null)
            return;

        ListenDataMan.getListenDataMan().listArticle(id, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object o, String s) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object o, Object o2) {
                if (o2 == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }
                ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) o2);
                Intent in = new Intent(ctx, ListenerPowerBrowser.class);

                in.putExtra("la", (ListenActicle) o2);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivityForResult(in, 0);
                ctx.overridePendingTransition(
                        R.anim.base_open_in_anim, R.anim.base_open_out_anim);
            }
        });

    }

    /**
     * Uses the given article as it is, with no network fetch, once check() passes.
     */
    public static void openLocal(ListenActicle la, Activity ctx) {
        if (la == null || ctx == null) {
            return;
        }

        boolean canOpen = check(la, ctx);
        if (!canOpen) {
            return;
        }

        Intent in = new Intent(ctx, ListenerPowerBrowser.class);
        in.putExtra("la", la);
        in.putExtra("id", String.valueOf(la.getId()));
        in.putExtra("type", "listen");
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivityForResult(in, 0);
        ctx.overridePendingTransition(
                R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * Reopens the article saved by openMsgById or openById, fetching it again by id first.
     */
    public static void openLast(final Activity ctx) {
        if (ctx == null)
            return;

        final ListenActicle la = ListenDataMan.getListenDataMan().getLastListenActicle();
        // check() returns true for a null article, so a missing last article reaches the toast
        // below rather than returning silently.
        boolean canOpen = check(la, ctx);
        if (!canOpen) {
            return;
        }

        if (la == null) {
            ToastUtils.show("你还没有听过文章呢");
        } else {

            ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object o, String s) {
                    ToastUtils.show("无法获取听力文件");
                }

                @Override
                public void onComplete(Object o, Object o2) {
                    if (o2 == null) {
                        ToastUtils.show("无法获取听力文件");
                        return;
                    }

                    Intent in = new Intent(ctx, ListenerPowerBrowser.class);

                    in.putExtra("la", (ListenActicle) o2);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivityForResult(in, 0);
                    ctx.overridePendingTransition(
                            R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                }
            });
        }

    }

    /**
     * Returns false when the audio path is missing, or when the URL does not end in .mp3 and another
     * app was started to handle it; otherwise the caller goes on with the in-app player.
     */
    public static boolean check(ListenActicle la, Context ctx) {
        if (la != null) {
            String url = la.getMp3path();
            // A null mp3 path cannot be opened.
            if (url == null) {
                ToastUtils.show("无法获取听力文件");
                return false;
            }
            // Only the all-lowercase and all-uppercase extensions count, so ".Mp3" takes the
            // external-view branch. If no app can handle the view intent, the method falls through
            // and returns true.
            if (!url.endsWith(".mp3") && !url.endsWith(".MP3")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (IntentUtils.deviceCanHandleIntent(ctx, intent)) {
                    ctx.startActivity(intent);
                    return false;
                }
            }

        }
        return true;
    }
}
