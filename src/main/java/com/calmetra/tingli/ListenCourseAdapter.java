/*
 * Shows course sections as list rows, each a TataActicle whose title heads the row and whose child
 * acticles become tappable rows inside a LinearLayout. The adapter keeps the list it is given, and
 * getCount and getItem read that list rather than ArrayAdapter's own storage. A tap on a section
 * opens a category screen by type and title. A tap on a child goes through openTarget, which picks
 * a screen by the acticle's kind. Every handler casts the context to Activity, so the adapter must
 * be built with one.
 */
package com.calmetra.tingli;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.ForwardHelper;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.listen.ListenerBrowserActivity;

import java.util.List;
import java.util.Map;

public class ListenCourseAdapter<T> extends ArrayAdapter<TataActicle> {
	/**
	 * This is the caller's own list instance, so addBooks changes the caller's list as well.
	 */
	List<TataActicle> items;

	public ListenCourseAdapter(Context ctx, List<TataActicle> items) {
		// Resource id 0 and no objects are given because getView inflates its own layout and the
		// count and items come from the list above.
		super(ctx, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TataActicle getItem(int position) {
		return items.get(position);
	}

	public View createView(int position, ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.listen_course_row, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built and tagged only when a view is first inflated; recycled views reuse
		// it.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder viewHolder = new ViewHolder();
			if (convertView != null) {
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
				viewHolder.item = convertView.findViewById(R.id.item);
				convertView.setTag(viewHolder);
			}
		}

		final TataActicle item = getItem(position);

		if (convertView != null) {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			{
				// The child rows are rebuilt on every bind, because a recycled container still
				// holds the previous section's children.
				if (viewHolder.itemContainer != null)
					initalItemContainer(viewHolder.itemContainer, item);
			}
			{
				if (viewHolder.title != null)
					viewHolder.title.setText(item.getTitle());
			}
			{
				// A new listener is set on each bind so the click uses this position's item, not
				// the one the view last showed.
				if (viewHolder.item != null)
					viewHolder.item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ForwardHelper.toTingliCategoryActicleActivity((Activity) getContext(), item.getType(), item.getTitle());
						}
					});
			}
		}

		return convertView;
	}

	/**
	 * Clears the container and inflates one listen_course_row_item per child acticle, in list
	 * order; a null menu leaves the old children in place.
	 */
	private void initalItemContainer(LinearLayout parent, TataActicle menu) {
		if (menu != null) {
			parent.removeAllViews();
			List<TataActicle> acticles = menu.acticles;
			LayoutInflater li = LayoutInflater.from(getContext());
			for (final TataActicle acticle : acticles) {
				View v = li.inflate(R.layout.listen_course_row_item, parent, false);
				TextView textView = (TextView) v.findViewById(R.id.title);
				textView.setText(acticle.getTitle());
				parent.addView(v);

				ImageView mainImg = (ImageView) v.findViewById(R.id.mainimage);
				// The corner radius is 3dp converted to pixels for the current screen density.
				ImageManager.bindCircleImage(mainImg, acticle.getImgUrl(), DensityUtil.dip2px(getContext(), 3.0f));

				if (v != null) {
					// Each listener captures its own loop acticle, so every child row opens its
					// own target.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openTarget(acticle);
						}
					});
				}
			}
		}
	}

	class ViewHolder {
		TextView title;
		LinearLayout itemContainer;
		View item;
		TextView more;
		ImageView mainimage;
		ImageView mainimage2;
	}

	/**
	 * Replaces the contents of the shared list; with null the list is emptied but
	 * notifyDataSetChanged is not called.
	 */
	public void addBooks(List<TataActicle> datas) {
		items.clear();
		if (datas != null) {
			items.addAll(datas);
			notifyDataSetChanged();
		}
	}

	/**
	 * Checks isListen first, then isTataMenu, then isListenMenu, and only the first match runs; a
	 * null acticle, or one that matches none, does nothing.
	 */
	final void openTarget(TataActicle acticle) {
		if (acticle != null) {
			if (acticle.isListen()) {
				try {
					ListenerBrowserActivity.openById(acticle.getId(), (Activity) getContext());
				} catch (Exception e) {
					ListenerBrowserActivity.openById(acticle.getId(), (Activity) getContext());
				}
			} else if (acticle.isTataMenu()) {
				try {
					final String ids = String.valueOf(acticle.getId());
					NewTataCollectionDetailActivity.toNewTataCollectionDetailActivity((Activity) getContext(), acticle);
				} catch (Exception e) {
				}
			} else if (acticle.isListenMenu()) {
				try {
					// The target is cast to a Map whose entries fill a new ListenMenu by
					// reflection; any exception, such as a non-Map target, is caught and the tap
					// does nothing.
					ListenMenu listenMenu = (ListenMenu) ReflectionUtil.fillObjectByReflect(ListenMenu.class, (Map) acticle.getTarget());
					ListenForwardHelper.toListenListFileActivity((Activity) getContext(), listenMenu.getId(), listenMenu.getMenuName(),listenMenu);
				} catch (Exception e) {
				}
			}
		}
	}

}
