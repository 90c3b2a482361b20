/*
 * Each opener builds an explicit Intent for its target screen, copies its arguments into extras,
 * starts the screen and then applies base_open_in_anim and base_open_out_anim. The transition call
 * must follow startActivity to affect that launch. toTataCollectionListActivity is the one opener
 * that hands off to LazyListenForwardHelper instead of starting a screen itself.
 */
package com.tormevex.base;

import android.app.Activity;
import android.content.Intent;

import com.calmetra.tingli.KouyuCategoryActicleActivity;
import com.calmetra.tingli.LazyListenForwardHelper;
import com.calmetra.tingli.R;
import com.calmetra.tingli.SettingActivity;
import com.calmetra.tingli.TingliCategoryActicleActivity;
import com.tormevex.listen.MyTataMenuFavorActivity;

/**
 * Static openers shared by the app screens; every screen opens with the same animation. The
 * category screens read the extras "code" and "category".
 */
public class ForwardHelper {

    /**
     * WebActivity reads the extras "url" and "title". An empty url leaves the page blank, and an
     * empty title keeps the layout's own title text.
     */
    public static void toWebActivity(Activity activity, String url, String title) {
        Intent starter = new Intent(activity, WebActivity.class);
        starter.putExtra("url", url);
        starter.putExtra("title", title);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toTataCollectionListActivity(Activity activity, String code, String category) {
        LazyListenForwardHelper.toTataCollectionListActivity(activity, code, category);
    }

    /**
     * The Kouyu and Tingli openers differ only in the target class; both put code and category
     * under the same keys.
     */
    public static void toKouyuCategoryActicleActivity(Activity activity, String code, String category) {
        Intent starter = new Intent(activity, KouyuCategoryActicleActivity.class);
        starter.putExtra("code", code);
        starter.putExtra("category", category);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toTingliCategoryActicleActivity(Activity activity, String code, String category) {
        Intent starter = new Intent(activity, TingliCategoryActicleActivity.class);
        starter.putExtra("code", code);
        starter.putExtra("category", category);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * Openers that take no arguments put no extras.
     */
    public static void toSettingListActivity(Activity activity) {
        Intent starter = new Intent(activity, SettingActivity.class);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toMyTataMenuFavorActivity(Activity activity) {
        Intent starter = new Intent(activity, MyTataMenuFavorActivity.class);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
}
