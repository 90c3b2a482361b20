/*
 * Picks tracks at random from the inherited list, while prev keeps the parent's behaviour. An
 * index comes from (int)(100000*Math.random()) % size, so a random value of 0.12345 with size 4
 * gives 12345 % 4 = 1. A size of zero makes the modulo throw ArithmeticException.
 */
package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class RandomListenPlayModel extends SuperListenPlayModel {

    public RandomListenPlayModel(ListenActicle article,
                                 List<ListenActicle> articles) {
        super(article,articles);
    }

    @Override
    public ListenActicle next() {
        current = (int)(100000*Math.random())%size;
        return las.get(current);
    }

    @Override
    public ListenActicle prev() {
        return super.prev();
    }

    /**
     * Unlike next, select does not store its pick in current. When size is 1 it returns la without
     * drawing a random index.
     */
    @Override
    public ListenActicle select()  {
        ListenActicle act = null;
        if(size == 1){
            act = la;
        }else {
            int select = (int)(10000000*Math.random())%size;
            act = las.get(select);
        }
        return act;
    }
}
