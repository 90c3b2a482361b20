/*
 * Shows a list of strings in an AlertDialog and reports the tapped row through an optional
 * listener.
 */
package com.tormevex.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing choices; tapping one closes it and tells the item listener its index and text.
 */
public class SwListDialog extends AlertDialog {

    public interface ItemListener {
        void click(int position, String text);
    }

    private final List<String> items;
    private ItemListener itemListener;

    public SwListDialog(Context context, List<String> items) {
        super(context);
        // A null list becomes an empty one, so neither the adapter nor the click handler sees
        // null.
        this.items = items == null ? new ArrayList<String>() : items;
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, this.items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs. The listener is read at click time,
                // and position indexes the same list the adapter shows.
                dismiss();
                if (itemListener != null) {
                    itemListener.click(position, SwListDialog.this.items.get(position));
                }
            }
        });
        setView(listView);
        setCanceledOnTouchOutside(true);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }
}
