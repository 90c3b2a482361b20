/*
 * Shows each word-book catalogue entry as a row with its title, an image and a download icon, and
 * reports a tap on the icon to the WordDownloadListener with the entry's code. Rows come from the
 * list passed to the constructor, and the icon's visibility follows WordMenuDataMan's cache flag
 * for that code.
 */
package com.tormevex.rwordbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.rtranslate.R;

import java.util.List;

public class WordbookMenuAdapter extends ArrayAdapter<WordBookMenu> {

    /**
     * Backing list read by getCount and getItem; ArrayAdapter's own storage stays empty since
     * super gets no list.
     */
    private List<WordBookMenu> items;
    /**
     * Null until setWordDownloadListener is called; taps are ignored while it is null.
     */
    WordDownloadListener wordDownloadListener = null;
    public interface WordDownloadListener {
        void downloadWordMenu(String code);
    }


    public void setWordDownloadListener(WordDownloadListener listener){
        wordDownloadListener = listener;
    }

    public WordbookMenuAdapter(Context ctx, List<WordBookMenu> list) {
        super(ctx, 0);
        items = list;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WordBookMenu getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A single row type, so any recycled row fits any position.
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.rtranslate_wordbook_category_row, parent, false);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only freshly inflated rows get a ViewHolder; recycled rows already carry one in their
        // tag.
        if (view == null) {
            view = createView(position, parent);
            ViewHolder viewHolder = new ViewHolder();

            if (view != null) {
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
                viewHolder.worddownload = (ImageView) view.findViewById(R.id.worddownload);

                view.setTag(viewHolder);
            }
        }

        final WordBookMenu item = getItem(position);
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();

            String title = item.getTitle();
            holder.title.setText(title);

            if (holder.mainimage != null) {
                // A non-empty URL loads a circular image; an empty one goes to bindImage.
                if (!TextUtils.isEmpty(item.getImgUrl())) {
                    ImageManager.bindCircleImage(holder.mainimage, item.getImgUrl(), 0);
                } else {
                    ImageManager.bindImage(holder.mainimage, item.getImgUrl());
                }
            }

            if (holder.worddownload != null) {
                // Checked on every bind, since a recycled row may have shown a book whose cache
                // state differs.
                if (WordMenuDataMan.getDataMan().isCachedMenuWords(item.getCode())) {
                    holder.worddownload.setVisibility(View.GONE);
                } else {
                    holder.worddownload.setVisibility(View.VISIBLE);
                }

                // Set again on each bind so a recycled row reports the code of the item it now
                // shows.
                holder.worddownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (wordDownloadListener != null) wordDownloadListener.downloadWordMenu(item.getCode());
                    }
                });
            }
        }
        return view;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class ViewHolder {
        TextView title;
        TextView label1;
        TextView label2;
        ImageView mainimage;
        ImageView worddownload;
    }
}
