package com.tormevex.listen;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.ebase.data.TataActicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The favourite menus (albums) kept by ListenMenuDataMan, newest first; a menu opens its file
 * list. Read again on every resume, so a menu un-favoured in its file list drops out on return.
 */
public class MyTataMenuFavorActivity extends ETActivity {
    ListenAdapter<ListenMenu> mAdapter;
    ListView mListView;
    TextView desc;
    View listViewBtn;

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
                ListenMenu menu = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (menu != null) {
                    ListenForwardHelper.toListenListFileActivity(MyTataMenuFavorActivity.this, menu.getId(), menu.getMenuName(), menu);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<ListenMenu> menus = new ArrayList<ListenMenu>();
        for (TataActicle acticle : ListenMenuDataMan.getDataMan().listFavors()) {
            ListenMenu menu = null;
            if (acticle.getTarget() instanceof Map) {
                menu = (ListenMenu) ReflectionUtil.fillObjectByReflect(ListenMenu.class, (Map) acticle.getTarget());
            }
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
        if (menus.size() < 1) {
            desc.setText("还没有收藏的专辑");
            listViewBtn.setVisibility(View.VISIBLE);
        } else {
            listViewBtn.setVisibility(View.GONE);
        }
    }
}
