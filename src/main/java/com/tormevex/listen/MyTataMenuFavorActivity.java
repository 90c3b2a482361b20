/*
 * Merges two favourite stores into one list of ListenMenu rows, menu favourites first and album
 * favourites after, each converted from a TataActicle. The albums field keeps the album part so a
 * tap can tell which kind a row is, because albums always sit at the end of the adapter.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetra.tingli.NewTataCollectionDetailActivity;
import com.calmetra.tingli.TingliDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.ebase.data.TataActicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The favourite menus kept by ListenMenuDataMan, newest first, then the albums kept by
 * TingliDataMan; a menu opens its file list, an album its detail screen. Read again on every
 * resume, so a menu or album un-favoured on its own screen drops out on return.
 */
public class MyTataMenuFavorActivity extends ETActivity {
    ListenAdapter<ListenMenu> mAdapter;
    ListView mListView;
    TextView desc;
    View listViewBtn;
    /**
     * The tail of the adapter: its last albums.size() rows are these albums, in the same order.
     */
    List<TataActicle> albums = new ArrayList<TataActicle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_menu_favor_list);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ListenAdapter<ListenMenu>(this, new ArrayList<ListenMenu>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Index into albums, counted from the end of the menu part. For example, with 3
                // menus, 2 albums and no header, position 3 gives 3 - 0 - (5 - 3) = 0, the first
                // album; position 1 gives -2, so a menu row opens.
                int album = position - mListView.getHeaderViewsCount() - (mAdapter.getCount() - albums.size());
                ListenMenu menu = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (album >= 0 && album < albums.size()) {
                    NewTataCollectionDetailActivity.toNewTataCollectionDetailActivity(MyTataMenuFavorActivity.this, albums.get(album));
                } else if (menu != null) {
                    ListenForwardHelper.toListenListFileActivity(MyTataMenuFavorActivity.this, menu.getId(), menu.getMenuName(), menu);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<ListenMenu> menus = new ArrayList<ListenMenu>();
        List<TataActicle> favors = ListenMenuDataMan.getDataMan().listFavors();
        // Replaced on every resume, so taps line up with the rows built now.
        albums = TingliDataMan.getDataMan().listFavors();
        favors.addAll(albums);
        for (TataActicle acticle : favors) {
            ListenMenu menu = null;
            // A target map, when there is one, is turned into a ListenMenu through ReflectionUtil;
            // otherwise the row is built from the article's id, title and image.
            if (acticle.getTarget() instanceof Map) {
                menu = (ListenMenu) ReflectionUtil.fillObjectByReflect(ListenMenu.class, (Map) acticle.getTarget());
            }
            // Also taken when filling by reflection returns null.
            if (menu == null) {
                menu = new ListenMenu();
                menu.setId(acticle.getId());
                menu.setMenuName(acticle.getTitle());
                menu.setImgUrl(acticle.getImgUrl());
            }
            if (menu.getCategory() == null) {
                // A menu without a category would show as a header row.
                menu.setCategory(acticle.getSubtitle() == null ? "" : acticle.getSubtitle());
            }
            menus.add(menu);
        }
        mAdapter.addAll(menus);
        // With no favourites of either kind, the empty message and button show; otherwise the
        // button is hidden.
        if (menus.size() < 1) {
            desc.setText("还没有收藏的专辑");
            listViewBtn.setVisibility(View.VISIBLE);
        } else {
            listViewBtn.setVisibility(View.GONE);
        }
    }
}
