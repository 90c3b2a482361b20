/*
 * The constructor stores the activity, title and url and builds the popup view at once, so both
 * buttons capture those values. Share sends a plain-text ACTION_SEND with the title as subject and
 * the title plus url as text. Copy puts only the url on the clipboard, under the title as its
 * label. Either button dismisses the popup afterwards.
 */
package com.tormevex.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormevex.base.R;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.FullScreenPopup;

/**
 * Bottom popup that shares an item's link: through the apps that take shared text, or by copying
 * the link.
 */
public class ShareDialog extends FullScreenPopup {
    private Activity context;
    private String title;
    private String url;

    public ShareDialog(Activity context, String title, String type, String url, String imgUrl, Long id, String typeName) {
        this.context = context;
        this.title = title;
        this.url = url;
        initPopWindow();
    }

    private void initPopWindow() {
        View contentView = inflatePopup(context, R.layout.share_dialog);
        ((TextView) contentView.findViewById(R.id.titleText)).setText(title);
        contentView.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
                // createChooser shows the app picker every time, even if the user has set a
                // default app for sharing text.
                context.startActivity(Intent.createChooser(intent, "分享到"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.copyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // With title "News" and url u, the clipboard text is u alone, while share sends
                // "News u".
                clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
                ToastUtils.show("链接已复制");
                popupWindow.dismiss();
            }
        });
    }
}
