/*
 * Base for play models that step through a list of articles, keeping the index of the current one
 * and wrapping around at both ends.
 */
package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;

public abstract class SuperListenPlayModel implements ListenPlayModel {
	protected List<ListenActicle> las;
	protected ListenActicle la;
	int size = 0;
	/**
	 * current is the index of la found by matching ids; it stays 0 when no id matches, and with
	 * duplicate ids the last match wins.
	 */
	int current = 0;

	public SuperListenPlayModel(ListenActicle la, List<ListenActicle> las) {
		this.las = las;
		this.la = la;
		if(this.las != null) {
			size = las.size();

			//位置
			int i = 0;
			for(ListenActicle mArticle : las) {
				if(la.getId().equals(mArticle.getId())){
					current = i;
				}
				i++;
			}
		}else {
			// This single-item list becomes las, so next and prev return la.
			List<ListenActicle> listenActicles = new ArrayList<>();
			listenActicles.add(la);
			this.las = listenActicles;
			size = 1;
		}
	}

	@Override
	public ListenActicle next() {
		// Wraps forward: with three articles and current at 2, next moves to 0.
		if(current < las.size() -1) {
			current = (current + 1);
		}else {
			current = 0;
		}
		return las.get(current);
	}

	@Override
	public ListenActicle prev() {
		// Wraps backward: from 0 it jumps to the last index, so with three articles prev returns
		// index 2.
		if(current > 0) {
			current = (current - 1);
		}else {
			current = las.size() - 1;
		}
		return las == null ? null : las.get(current);
	}

}
