package com.tormevex.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.base.R;
import com.tormevex.base.util.ToastUtils;

/**
 * Bottom popup that shares an item's link: through the apps that take shared text, or by copying
 * the link.
 */
public class ShareDialog {
    private Activity context;
    private String title;
    private String type;
    private String url;
    private String imgUrl;
    private Long id;
    private String typeName;
    private PopupWindow popupWindow;

    public ShareDialog(Activity context, String title, String type, String url, String imgUrl, Long id, String typeName) {
        this.context = context;
        this.title = title;
        this.type = type;
        this.url = url;
        this.imgUrl = imgUrl;
        this.id = id;
        this.typeName = typeName;
        initPopWindow();
    }

    private void initPopWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ((TextView) contentView.findViewById(R.id.titleText)).setText(title);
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
        contentView.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
                context.startActivity(Intent.createChooser(intent, "分享到"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.copyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
                ToastUtils.show("链接已复制");
                popupWindow.dismiss();
            }
        });
    }

    /** The popup covers the screen at x, y with its panel at the bottom; gravity is not read. */
    public void showShare(View v, int x, int y, int gravity) {
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }
}
