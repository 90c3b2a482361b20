/*
 * Inflates a single text view and fills it from the "content" argument each time its view is
 * created.
 */
package com.tormevex.listenline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Page that shows a course's plain-text description, which is passed in at construction and kept
 * in the arguments for a recreated fragment.
 */
public class CourseDescListFragment extends Fragment {

    public static CourseDescListFragment instance;
    private String content;

    public CourseDescListFragment(String content) {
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
        View view = inflater.inflate(R.layout.listenline_course_detail_desc,
                container, false);
        // The text is read from the arguments, not the field, since a fragment recreated through
        // the empty constructor has only the arguments.
        content = getArguments().getString("content");
        ((TextView) view.findViewById(R.id.content)).setText(content);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the shared static reference before the view goes away, so it does not outlive
        // this fragment's view.
        instance = null;
        super.onDestroyView();
    }
}
