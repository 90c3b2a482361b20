/*
 * Repeats a single track: next, prev and select each return the inherited field la, and current is
 * never changed, so the play position stays fixed whatever is called.
 */
package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class SingleCicyleListenPlayModel extends SuperListenPlayModel {

    public SingleCicyleListenPlayModel(ListenActicle article,
                                       List<ListenActicle> articles) {
        super(article, articles);
    }

    @Override
    public ListenActicle next() {
        return la;
    }

    @Override
    public ListenActicle prev() {
        return la;
    }

    @Override
    public ListenActicle select()  {
        return la;
    }
}
