/*
 * Offers six level buttons, each of which opens the course list for its level. datas pairs a
 * display label with a code, and clicking button i passes row i to LazyListenForwardHelper.
 */
package com.calmetra.tingli;

import android.os.Bundle;
import android.view.View;

import com.tormevex.base.ETActivity;

public class CourseListActivity extends ETActivity {

	
	/**
	 * Row i is {label, code} and belongs to the i-th button in onCreate.
	 */
	String[][] datas = {
			{"初中","chuzhong"},
			{"高中","gaozhong"},
			{"四级","siji"},
			{"六级","liuji"},
			{"托福","tuofu"},
			{"雅思","yasi"}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.courselist);
		View[] views = new View[]{
				findViewById(R.id.btn1),
				findViewById(R.id.btn2),
				findViewById(R.id.btn3),
				findViewById(R.id.btn4),
				findViewById(R.id.btn5),
				findViewById(R.id.btn6),
		};
		// The bound 6 must match both datas and views; the final locals give each listener its own
		// code and label.
		for(int i=0;i<6;i++){
			final String code = datas[i][1];
			final String category = datas[i][0];
			views[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LazyListenForwardHelper.toTataCourseListActivity(CourseListActivity.this, code, category);
				}
			});
		}
		
		
	}
}
