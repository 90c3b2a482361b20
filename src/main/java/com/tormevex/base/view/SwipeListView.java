/*
 * A ListView subclass with no behaviour of its own. Its three constructors let it be built in code
 * or inflated from XML with attributes and a default style.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list's ListView; rows are handled by the list's item click and long-press listeners.
 */
public class SwipeListView extends ListView {

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
