/*
 * Shows six level buttons and opens a course list for the one tapped. Button i is matched with row
 * i of datas, so the number of buttons and the number of table rows must stay equal; one more
 * button than rows would index past the table.
 */
package com.tormevex.listenline;

import android.os.Bundle;
import android.view.View;

import com.calmetra.tingli.LazyListenForwardHelper;
import com.tormevex.base.ETActivity;

public class CourseActivity extends ETActivity {

    /**
     * Each row holds the category label first and the code second, and the click handler passes
     * both on.
     */
    String datas[][] = { { "初中", "chuzhong" }, { "高中", "gaozhong" },
            { "四级", "siji" }, { "六级", "liuji" }, { "托福", "tuofu" },
            { "雅思", "yasi" } };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.listenline_course);

        View[] views = new View[] { findViewById(R.id.btn1),
                findViewById(R.id.btn2), findViewById(R.id.btn3),
                findViewById(R.id.btn4), findViewById(R.id.btn5),
                findViewById(R.id.btn6) };
        for (int i = 0; i < views.length; i++) {
            final String code = datas[i][1];
            final String category = datas[i][0];
            View v = views[i];
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LazyListenForwardHelper.toTataCourseListActivity(
                            CourseActivity.this, code, category);
                }
            });
        }
    }
}
