// Stand-in for the in-house native ad SDK (com.tormevex.sdk.nativeads, not available): no ads are
// served here. It wraps the list's adapter and passes the list through unchanged: every call goes to the
// wrapped adapter and list positions are the original positions.
package com.tormevex.sdk.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class TataAdAdapter extends BaseAdapter {
    private final ListAdapter originalAdapter;

    public TataAdAdapter(Context context, ListAdapter originalAdapter, TataNativeAdPositioning.TataClientPositioning positioning) {
        this.originalAdapter = originalAdapter;
        originalAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void registerAdRenderer(TataNativeAdRenderer renderer) {
    }

    public void setNativeEventListener(TataNative.TataNativeEventListener listener) {
    }

    /** No ad is requested, so the list stays as the wrapped adapter has it. */
    public void loadAds(String adUnitId) {
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return originalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return originalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return originalAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return originalAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return originalAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return originalAdapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return originalAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return originalAdapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return originalAdapter.getView(position, convertView, parent);
    }
}
