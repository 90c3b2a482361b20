/*
 * Handles one tap on a download button by checking, in order, whether the article has an mp3 URL,
 * whether its file is already on disk, whether there is a network and whether downloading on this
 * network is allowed. Only when every check passes does it record the article, fetch its text and
 * queue the mp3. When the file already exists, the tap only makes sure the article is in the
 * download list, so the list catches up with files already on disk. When the mobile-data switch is
 * off, an Activity context gets a confirm dialog whose accept turns the switch on and runs
 * download again; any other context gets only a toast.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;

/**
 * The download button of the listen rows: records the article in the download list, keeps its
 * text for offline reading and queues its mp3 with DownloadMgr.
 */
public class DownloadUtils {

    public static void download(final ListenActicle acticle, final Context context) {
        if (acticle == null || TextUtils.isEmpty(acticle.getMp3path())) {
            return;
        }
        ListenDataMan dataMan = ListenDataMan.getListenDataMan();
        // The path comes from FileDownload.getFile, so a file already on disk counts even when the
        // article is not yet in the download list.
        if (FileDownload.isExistFile(acticle.getMp3path())) {
            if (!dataMan.containDownloadListen(acticle)) {
                dataMan.saveDownloadListen(acticle);
            }
            ToastUtils.show(context, "已经下载过了");
            return;
        }
        if (!AndroidUtils.checkNetwork(context)) {
            return;
        }
        if (!DownloadMgr.downloadAllowed(context)) {
            // on mobile data the user first turns on the 2G/3G/4G download switch
            if (context instanceof Activity) {
                DialogUtils.showConfirmNormalDia("确定打开2G/3G/4G网络下载开关吗？", "使用2G/3G/4G网络下载会消耗流量，请慎重设置",
                        "打开下载开关", "取消下载", (Activity) context, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
                                // Runs the whole check chain again from the top, now with
                                // SETTING_2G saved as on.
                                download(acticle, context);
                            }
                        });
            } else {
                ToastUtils.show(context, "请在设置中打开2G/3G/4G网络下载开关");
            }
            return;
        }
        // The article enters the download list before its mp3 exists, so containDownloadListen is
        // true while isExistFile is still false.
        dataMan.saveDownloadListen(acticle);
        cacheFile(acticle, context);
        DownloadMgr.getAdAppMgr().startListenDownload(context, acticle);
        ToastUtils.show(context, "1个文件已加入我的下载队列");
    }

    /**
     * Fetches the article's text unless it is cached (ListenDataMan.listArticle keeps it in the
     * listen cache), so a downloaded article can be read offline.
     */
    public static void cacheFile(ListenActicle acticle, Context context) {
        if (acticle == null || acticle.getId() == null) {
            return;
        }
        // Neither callback does anything; the call is made only so ListenDataMan fetches and
        // caches the text, and a failure is not retried.
        ListenDataMan.getListenDataMan().listArticle(acticle.getId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
            }

            @Override
            public void onFail(Object key, String msg) {
            }
        });
    }
}
