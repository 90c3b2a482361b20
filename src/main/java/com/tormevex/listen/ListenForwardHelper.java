/*
 * Collects the navigation calls of the listening screens. Each static method builds an explicit
 * Intent for one target activity, attaches any extras, starts it from the given activity and
 * applies the same open animation pair. Extras use short string keys ("listen", "name", "code",
 * "id", "menu"), which the target activities must read back with the same keys and types.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.ListenMenu;

public class ListenForwardHelper {
    public static void toListenFeedActivity(Activity activity, ListenActicle listenActicle) {
        Intent intent = new Intent(activity, ListenFeedActivity.class);
        // This putExtra compiles only because ListenActicle is Serializable or Parcelable.
        intent.putExtra("listen", listenActicle);
        activity.startActivity(intent);
        // overridePendingTransition has to come straight after startActivity to replace the
        // default transition for this launch.
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenFmCategoryActivity(Activity activity) {
        Intent intent = new Intent(activity, ListenFmCategoryActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toNewListenCategoryActivity(Activity activity) {
        Intent intent = new Intent(activity, NewListenCategoryActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenRadioActivity(Activity activity) {
        Intent intent = new Intent(activity, ListenRadioActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenCategoryActivity(Activity activity, String category) {
        Intent intent = new Intent(activity, ListenCategoryActivity.class);
        // The category goes under "name", the same key the topic screen uses for its display name.
        intent.putExtra("name", category);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenTopicActicleActivity(Activity activity, String categoryId, String name) {
        Intent intent = new Intent(activity, ListenTopicActicleActivity.class);
        intent.putExtra("name", name);
        // categoryId goes under "code" and name under "name", the reverse of the parameter order.
        intent.putExtra("code", categoryId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenListFileActivity(Activity activity, Long menuId, String name, ListenMenu menu) {
        Intent intent = new Intent(activity, ListenFileListActivity.class);
        // menuId is a boxed Long, so Java picks the Serializable overload of putExtra, and a null
        // id is stored without throwing.
        intent.putExtra("id", menuId);
        intent.putExtra("name", name);
        // The whole ListenMenu travels along with its id and name.
        intent.putExtra("menu", menu);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenDownloadListActivity(Activity activity, Long hisId, String name) {
        Intent intent = new Intent(activity, ListenDownloadListActivity.class);
        // hisId uses the same "id" key and Serializable Long form as the file list screen.
        intent.putExtra("id", hisId);
        intent.putExtra("name", name);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenQuery(Activity activity) {
        Intent intent = new Intent(activity, QueryListenActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenRadioQuery(Activity activity) {
        Intent intent = new Intent(activity, QueryListenRadioActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenFavorListActivity(Activity activity) {
        Intent intent = new Intent(activity, ListenFavorListActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

}
