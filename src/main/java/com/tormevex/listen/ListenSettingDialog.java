/*
 * Builds the popup once in the constructor and binds each control to values saved in ListenDataMan
 * or SystemDataMan, so every control starts from its saved state. Each change is saved first and
 * then passed on to whichever listeners are set; a listener that is null is skipped. The favourite
 * and download icons are read again from ListenDataMan after every tap, so they show the saved
 * state and not just the tap itself.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.view.FullScreenPopup;
import com.tormevex.comment.CommentHomeActivity;
import com.tormevex.ebase.data.ListenActicle;

/**
 * The player's "more" popup: page font size, the Chinese lines, word catching and keeping the
 * screen on (each saved and handed to the player through its listener), favourite, download and
 * the comments of the article.
 */
public class ListenSettingDialog extends FullScreenPopup {

    /** The tabbed player's listener: told of every setting change. */
    public interface ListenSettingListener {
        void setFontSize();

        void setChineseSwitch(boolean enabled);

        void setCatch(boolean enabled);

        void setScreenLight(boolean enabled);
    }

    /** The power player's listener: asked to apply the screen and Chinese settings again. */
    public interface ListenDialogListener {
        void onRefreshScreenLight();

        void onRefreshChineseSwitch();
    }

    private Activity context;
    private ListenActicle listenActicle;
    private ListenSettingListener settingListener;
    private ListenDialogListener dialogListener;
    private TextView commentBtn;
    private TextView[] fontBtns;
    private ImageView favorBtn;
    private ImageView downloadBtn;

    public ListenSettingDialog(Activity context, ListenActicle listenActicle) {
        this.context = context;
        this.listenActicle = listenActicle;
        // Runs while both listener fields are still null, so nothing done during setup can reach a
        // listener.
        initPopWindow();
    }

    public void setListener(ListenSettingListener listener) {
        this.settingListener = listener;
    }

    /**
     * This overload sets a field of its own, separate from the other one; both can be set, and
     * each change calls every listener that is set.
     */
    public void setListener(ListenDialogListener listener) {
        this.dialogListener = listener;
    }

    /** The comment button's text: the count the player has loaded, or just "评论" before it has one. */
    public void setCommentText(String count) {
        commentBtn.setText(TextUtils.isEmpty(count) ? "评论" : count);
    }

    private void initPopWindow() {
        View contentView = inflatePopup(context, R.layout.listen_setting_dialog);
        popupWindow.setAnimationStyle(R.style.default_dialog_show);

        // The four buttons are in size order, and a button's index in this array is the font size
        // saved; for example, tapping fontSize2 saves 2.
        fontBtns = new TextView[]{(TextView) contentView.findViewById(R.id.fontSize0), (TextView) contentView.findViewById(R.id.fontSize1),
                (TextView) contentView.findViewById(R.id.fontSize2), (TextView) contentView.findViewById(R.id.fontSize3)};
        for (int i = 0; i < fontBtns.length; i++) {
            // The index is copied into a final local so the anonymous listener can capture it.
            final int index = i;
            fontBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemDataMan.getSystemDataMan().setListenFontSize(index);
                    refreshFontBtns();
                    if (settingListener != null) settingListener.setFontSize();
                    // A ListenerPowerBrowser activity is refreshed directly, in addition to any
                    // listener that is set.
                    if (context instanceof ListenerPowerBrowser) ((ListenerPowerBrowser) context).refreshFontSize();
                }
            });
        }
        refreshFontBtns();

        final ListenDataMan dataMan = ListenDataMan.getListenDataMan();
        CheckBox chineseSwitch = (CheckBox) contentView.findViewById(R.id.chineseSwitch);
        // The saved value is set before the change listener is attached, so loading it does not
        // save it again or notify anyone; the two switches below follow the same order.
        chineseSwitch.setChecked(dataMan.isChineseSwitch());
        chineseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dataMan.setChineseSwitch(isChecked);
                if (settingListener != null) settingListener.setChineseSwitch(isChecked);
                if (dialogListener != null) dialogListener.onRefreshChineseSwitch();
            }
        });
        CheckBox catchSwitch = (CheckBox) contentView.findViewById(R.id.catchSwitch);
        catchSwitch.setChecked(dataMan.isCatchSwitch());
        catchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dataMan.setCatchSwitch(isChecked);
                if (settingListener != null) settingListener.setCatch(isChecked);
            }
        });
        CheckBox screenLightSwitch = (CheckBox) contentView.findViewById(R.id.screenLightSwitch);
        screenLightSwitch.setChecked(dataMan.isScreenLight());
        screenLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dataMan.setScreenLight(isChecked);
                if (settingListener != null) settingListener.setScreenLight(isChecked);
                if (dialogListener != null) dialogListener.onRefreshScreenLight();
            }
        });

        favorBtn = (ImageView) contentView.findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An article already in favourites is removed; otherwise toggleFavor is called for
                // it.
                if (dataMan.containFavor(listenActicle)) {
                    dataMan.removeFavor(listenActicle);
                } else {
                    dataMan.toggleFavor(listenActicle);
                }
                refreshFavorDownload();
            }
        });
        downloadBtn = (ImageView) contentView.findViewById(R.id.downloadBtn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an article already in the download list does nothing except redraw the
                // icons.
                if (!dataMan.containDownloadListen(listenActicle)) {
                    dataMan.saveDownloadListen(listenActicle);
                    DownloadMgr.getAdAppMgr().startListenDownload(context.getApplicationContext(), listenActicle);
                }
                refreshFavorDownload();
            }
        });
        // Sets both icons from the saved state before the popup is first shown.
        refreshFavorDownload();

        commentBtn = (TextView) contentView.findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentHomeActivity.open(context, listenActicle);
                // Dismisses the popup so it is not still over the player when the user comes back
                // from the comments.
                popupWindow.dismiss();
            }
        });
        // With comments turned off the button is removed from the layout; setCommentText still
        // sets its text.
        if (!ListenConfig.supportListenComment) commentBtn.setVisibility(View.GONE);
    }

    private void refreshFontBtns() {
        int current = SystemDataMan.getSystemDataMan().getListenFontSize();
        for (int i = 0; i < fontBtns.length; i++) {
            // Only the button matching the saved size is highlighted; a saved value outside 0 to 3
            // leaves every button black.
            fontBtns[i].setTextColor(context.getResources().getColor(i == current ? R.color.main_color : R.color.black));
        }
    }

    private void refreshFavorDownload() {
        ListenDataMan dataMan = ListenDataMan.getListenDataMan();
        favorBtn.setImageResource(dataMan.containFavor(listenActicle) ? R.drawable.listenfavored : R.drawable.listenfavor);
        downloadBtn.setImageResource(dataMan.containDownloadListen(listenActicle) ? R.drawable.listen_play_download_gray : R.drawable.listen_play_download);
    }
}
