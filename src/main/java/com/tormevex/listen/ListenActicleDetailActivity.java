/*
 * Shows the articles of the menu that is playing, read once in onCreate from ListenMgr's static
 * state, and marks the article whose id matches the playing one. The articles are copied into this
 * activity's own list, so tap positions still map to the right articles if ListenMgr's list
 * changes later. A tap hands the chosen article to the running ListenerBrowserActivity instance,
 * if there is one, and then closes this screen.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of the menu that is playing (the player's list), the playing one marked; tapping
 * one switches the player to it and closes the list.
 */
public class ListenActicleDetailActivity extends ETActivity {

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ListenActicleDetailActivity.class);
        activity.startActivity(intent);
        // Applies the shared opening animation to this screen.
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    protected List<ListenActicle> acticles = new ArrayList<ListenActicle>();
    protected TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_acticle_detail);
        titleText = (TextView) findViewById(R.id.titleText);
        TextView desc = (TextView) findViewById(R.id.desc);
        ListView listView = (ListView) findViewById(R.id.listView);

        List<String> titles = new ArrayList<String>();
        // When nothing is playing, both lists stay empty and the screen shows the empty text.
        if (ListenMgr.listenActicle != null) {
            titleText.setText(ListenMgr.listenActicle.getMenuName());
            List<ListenActicle> list = ListenMgr.getListenActicles();
            if (list != null) acticles.addAll(list);
            for (ListenActicle la : acticles) {
                // An article with a null id is never marked; if several articles share the playing
                // id, all of them are marked.
                boolean playing = la.getId() != null && la.getId().equals(ListenMgr.listenActicle.getId());
                titles.add((playing ? "▶ " : "") + la.getTitle());
            }
        }
        desc.setText(acticles.isEmpty() ? "当前列表没有内容" : "共" + acticles.size() + "篇");
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is a direct index into acticles, because titles was built in the
                // same order and the list has no header rows.
                select(acticles.get(position));
            }
        });
    }

    protected void select(ListenActicle listenActicle) {
        // With no browser instance, a tap only closes the list.
        if (ListenerBrowserActivity.instance != null) {
            ListenerBrowserActivity.instance.changeListen(listenActicle);
        }
        finish();
    }
}
