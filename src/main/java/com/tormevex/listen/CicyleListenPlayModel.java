/*
 * A play model whose select simply returns what the superclass's next() gives, with no other
 * behaviour of its own.
 */
package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class CicyleListenPlayModel extends SuperListenPlayModel {

	public CicyleListenPlayModel(ListenActicle cur, List<ListenActicle> list) {
		super(cur, list);
	}

	@Override
	public ListenActicle select() {
		return next();
	}

}
