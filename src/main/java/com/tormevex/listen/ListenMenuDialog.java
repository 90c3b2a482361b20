/*
 * Shows a full-screen popup listing the articles of one listening menu, and scrolls to the article
 * given at construction. The constructor builds the whole window. onLoad then fills the list from
 * the local menu cache and replaces it with the result of a network request. Because the adapter's
 * addAll replaces rows rather than appending them, the second load never duplicates rows. Tapping
 * a row hands its article to the registered ListenItemClickListener and closes the popup, while
 * the list button opens the menu's file list screen.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetra.tingli.NewsPopupWindow;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;

public class ListenMenuDialog {
    TextView desc;
    ListenMenuDialogListAdapter mAdapter;
    View listViewBtn;
    ListView mListView;
    private TextView menuText;

    Activity context;
    NewsPopupWindow popupWindow;
    Long menuId;
    String menuName;
    ListenItemClickListener itemClickListener;

    private ListenActicle listenActicle;

    public ListenMenuDialog(Activity context, Long menuId, String menuName, ListenActicle listenActicle) {
        this.context = context;
        this.menuId = menuId;
        this.menuName = menuName;
        this.listenActicle = listenActicle;
        initPopWindow();
    }

    /**
     * Places the already built popup at absolute x and y in the window of v, using
     * Gravity.NO_GRAVITY whatever gravity is passed. Focusable and outside touch are set after
     * showing, so update() applies them to the visible window.
     */
    public void showShare(View v, int x, int y, int gravity) {
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * With no listener set, tapping a row does nothing and the popup stays open.
     */
    public void setItemClickListener(ListenItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void initPopWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.listen_menu_dialog, null);
        popupWindow = new NewsPopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.default_dialog_show);

        // Taps that land on the full-screen root view itself, rather than on a child that handles
        // clicks, close the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenListFileActivity(context, menuId, menuName, null);
                popupWindow.dismiss();
            }
        });

        menuText = (TextView) contentView.findViewById(R.id.menuText);
        if (!TextUtils.isEmpty(menuName)) {
            menuText.setText(menuName);
        }

        listViewBtn = contentView.findViewById(R.id.noListViewBtn);

        desc = (TextView) contentView.findViewById(R.id.desc);

        mListView = (ListView) contentView.findViewById(R.id.listView);
        mAdapter = new ListenMenuDialogListAdapter(context, new ArrayList<ListenActicle>(), listenActicle);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> l, final View v, int position, long id) {
                // Converts the list position to an adapter index by skipping at most one header:
                // with one header, position 3 becomes item 2; with none, it stays 3. A tap on the
                // header gives index -1, for which the adapter returns null, so the tap is
                // ignored.
                int headerIndex = mListView.getHeaderViewsCount() < 1 ? 0 : 1;
                int i = position - headerIndex;
                final ListenActicle listenActicle = mAdapter.getItem(i);
                if (listenActicle != null && itemClickListener != null) {
                    itemClickListener.onClick(listenActicle);
                    popupWindow.dismiss();
                }
            }
        });

        // Loading starts during construction, so both the cached rows and the request are under
        // way before the popup is shown.
        onLoad();
    }

    private void onLoad() {
        desc.setText("正在加载...");
        // The cache is keyed by the menu id as a string, so a null menuId is looked up as "null".
        List<ListenActicle> listenActicles = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(menuId));
        // Cached rows are shown at once so the list is not empty while the request runs; the
        // request below runs in every case and its result replaces them.
        if (listenActicles != null && listenActicles.size() > 0) {
            refreshPullData(listenActicles);
            desc.setText("正在加载...");
            listViewBtn.setVisibility(View.GONE);
            toCurrentItem(listenActicles);
        }

        ListenDataMan.getListenDataMan().listActicleByMenu(menuId, new HttpModuleHandleListener<List<ListenActicle>>() {
            @Override
            public void onFail(Object target, String errMsg) {
                // On failure only the status text changes; rows already shown from the cache stay.
                desc.setText("当前列表没有内容");
            }

            @Override
            public void onComplete(Object target, List<ListenActicle> newsList) {
                refreshPullData(newsList);
                desc.setText("正在加载...");
                listViewBtn.setVisibility(View.GONE);
                toCurrentItem(newsList);
            }
        });
    }

    /**
     * Selects the first row whose id equals the dialog's current article, compared by value with
     * Long.equals; if no row matches, the scroll position is left as it is.
     */
    final void toCurrentItem(List<ListenActicle> listenActicles) {
        for (int i = 0; i < listenActicles.size(); i++) {
            ListenActicle acticle = listenActicles.get(i);
            Long listenId = listenActicle.getId();
            Long aid = acticle.getId();
            if (listenId != null && listenId.equals(aid)) {
                mListView.setSelection(i);
                break;
            }
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    private Handler handler = new Handler();

    /**
     * A null list leaves the rows untouched. Otherwise the rows are replaced, and a non-empty list
     * makes listViewBtn visible; onLoad hides it again right after each call.
     */
    public void refreshPullData(List<ListenActicle> data) {
        if (data != null) {
            if (data.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mAdapter.addAll(data);
        }
    }

    /**
     * Receives the article of a tapped row; the popup is dismissed right after this returns.
     */
    public interface ListenItemClickListener {
        void onClick(ListenActicle listenActicle);
    }
}
