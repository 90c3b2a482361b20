/*
 * Backs the word-book lists with a caller-owned List of WordBook. Header entries (isSpecial) use a
 * letter-row layout and words use a word-row layout. Callers reset it by calling clear and then
 * updateWordBook; addNews prepends instead. A row's separator is drawn only when a word row
 * follows it, so words under one header are divided, while the last row before a header has none.
 */
package com.tormevex.rwordbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.rtranslate.R;

import java.util.List;

public class WordBookAdapter extends ArrayAdapter<WordBook> {

	/**
	 * The caller's list itself, not a copy. ArrayAdapter's own storage is unused because getCount
	 * and getItem read this list.
	 */
	private List<WordBook> items;

	public WordBookAdapter(Context context, List<WordBook> items) {
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public WordBook getItem(int position) {
		// An out-of-range position gives null instead of throwing, which getView and the separator
		// lookup at position + 1 rely on.
		return position >= 0 && position < getCount() ? items.get(position)
				: null;
	}

	@Override
	public int getItemViewType(int position) {
		WordBook wb = getItem(position);
		// Two view types keep recycled header rows and word rows from being reused for each
		// other's layout.
		return wb.isSpecial() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View createView(int position, ViewGroup parent) {
		WordBook item = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getContext());

		return item.isSpecial() ? inflater.inflate(
				R.layout.rtranslate_wordbook_char_row_text, parent, false)
				: inflater.inflate(R.layout.rtranslate_wordbook_row_text,
						parent, false);
	}

	public void updateWordBook(List<WordBook> wordBooks) {
		if (wordBooks != null) {
			items.addAll(wordBooks);
		}
		notifyDataSetChanged();
	}

	public void addNews(List<WordBook> news) {
		if (news != null) {
			items.addAll(0, news);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WordBook wordBook = getItem(position);
		// Rows without a word get the recycled view back as is, or a new unfilled row when there is none.
		if (wordBook == null || (wordBook.getWord() == null && convertView != null)) {
			return convertView;
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = createView(position, parent);
			holder = new ViewHolder();

			if (convertView != null) {
				holder.title = (TextView) convertView.findViewById(R.id.title);

				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);

				holder.blackSeprator = (View) convertView
						.findViewById(R.id.blackSeprator);
				convertView.setTag(holder);
			}
		}

		if (convertView != null && wordBook.getWord() != null) {
			holder = (ViewHolder) convertView.getTag();

			if (holder.title != null) {
				if (wordBook.isSpecial()) {
					holder.title.setText(wordBook.getWord().toUpperCase());
				} else {
					holder.title.setText(wordBook.getWord());
				}
			}
			if (holder.subtitle != null) {
				// Meanings are flattened to one line by replacing each newline with three spaces.
				// When the meaning is null or empty, the text is cleared so a recycled row shows
				// no stale subtitle.
				if (!TextUtils.isEmpty(wordBook.getMeans())) {
					holder.subtitle.setText(wordBook.getMeans().replace("\n",
							"   "));
				} else {
					holder.subtitle.setText("");
				}
			}
			if (holder.blackSeprator != null) {
				// For [A, ant, apple, C, cat], the separator shows under ant and is hidden under
				// apple (a header follows) and under cat (no row follows).
				WordBook wb = getItem(position + 1);
				if (wb != null && !wb.isSpecial()) {
					holder.blackSeprator.setVisibility(View.VISIBLE);
				} else {
					holder.blackSeprator.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	@Override
	public void clear() {
		items.clear();
	}

	class ViewHolder {
		TextView title;
		TextView subtitle;
		View blackSeprator;
	}
}
