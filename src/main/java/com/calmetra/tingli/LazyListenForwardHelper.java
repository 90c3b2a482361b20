/*
 * Static helpers that open listening screens from a given Activity. The list screens all start
 * with the same open animation pair, and openTarget chooses a screen from the kind of article.
 */
package com.calmetra.tingli;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenerBrowserActivity;

import java.util.Map;

public class LazyListenForwardHelper {
    public static void toCourseListActivity(Activity activity) {
        Intent starter = new Intent(activity, CourseListActivity.class);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toTataCollectionListActivity(Activity activity, String code, String category) {
        Intent starter = new Intent(activity, TataCollectionListActivity.class);
        starter.putExtra("code", code);
        starter.putExtra("category", category);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * A null article, or one that is neither a listen item nor a menu, is ignored. A listen item
     * opens the browser by id whether or not the target converts. For a menu, the target is cast
     * to a string and used as the key in saveTingshuMenu before the detail screen opens. If the
     * cast or save throws, the exception is swallowed and nothing opens.
     */
    public static void openTarget(TataActicle acticle, Activity activity) {
        if (acticle != null) {
            if (acticle.isListen()) {
                try {
                    ListenActicle lacticle = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) acticle.getTarget());
                    ListenerBrowserActivity.openById(acticle.getId(), activity);
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(acticle.getId(), activity);
                }
            } else if (acticle.isTataMenu()) {
                try {
                    String category = (String) acticle.getTarget();
                    LazyListenDataMan.getDataMan().saveTingshuMenu(acticle, category);
                    NewTataCollectionDetailActivity.toNewTataCollectionDetailActivity(activity, acticle);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The extra "type" carries the title argument, and "showType" carries the type argument.
     */
    public static void toTataCourseListActivity(Activity activity, String title, String type) {
        Intent starter = new Intent(activity, TataCourseListActivity.class);
        starter.putExtra("type", title);
        starter.putExtra("showType", type);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
}
