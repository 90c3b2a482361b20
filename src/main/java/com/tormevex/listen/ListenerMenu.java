/*
 * Reuses the article list screen and changes only its title and what a tap does.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormevex.ebase.data.ListenActicle;

/**
 * The player's list under the menu name given as "listent_nav_title"; tapping an article opens it
 * in the power player.
 */
public class ListenerMenu extends ListenActicleDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("listent_nav_title");
        // If the extra is missing or empty, the title set by the parent screen stays.
        if (!TextUtils.isEmpty(title)) titleText.setText(title);
    }

    @Override
    protected void select(ListenActicle listenActicle) {
        ListenerPowerBrowser.open(listenActicle, this);
        // Finishing after the open means pressing back in the power player skips this list.
        finish();
    }
}
