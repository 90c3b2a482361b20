/*
 * Shows a single block of course description text, taken from the fragment's arguments when its
 * view is created.
 */
package com.calmetra.tingli;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CourseDescListFragment extends Fragment {

	/**
	 * Only this class's onDestroyView is shown touching it, and that sets it to null.
	 */
	public static CourseDescListFragment instance;
	private String content;

	/**
	 * Content comes through the constructor and is kept in the arguments for a recreated fragment.
	 */
	public CourseDescListFragment(String content) {
		super();
		this.content = content;
		Bundle args = new Bundle();
		args.putString("content", content);
		setArguments(args);
	}

	public CourseDescListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_detail_desc, container,
				false);

		TextView 				tvContent	= (TextView) 			view.findViewById(R.id.content);
		// Reading the arguments rather than the field keeps the text when the system recreates the
		// fragment; the no-argument constructor sets no arguments.
		content = getArguments().getString("content");

		tvContent.setText(content);

		return view;
	}

	@Override
	public void onDestroyView() {
		instance = null;
		super.onDestroyView();
	}
}
