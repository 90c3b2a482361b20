/*
 * Collects a feedback message about one listen entry and sends it through FeedDataMan as a single
 * line of text. The entry comes from the serializable intent extra "listen" read in onCreate, and
 * addContent, run from the send button, needs that extra to be present.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.FeedDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stat.graph.StatGraph;

public class ListenFeedActivity extends ETActivity {
	private ListenActicle listen;
	private Button sendBtn;
	private EditText fankuiEditText;
	private EditText contactText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listenfeed);

		this.listen = (ListenActicle) getIntent()
				.getSerializableExtra("listen");
		
		sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addContent();
			}
		});
		
		fankuiEditText = (EditText)findViewById(R.id.fankuiEditText);
		contactText = (EditText)findViewById(R.id.contactText);
	}

	public void addContent() {
		String content = fankuiEditText.getText().toString();
		// Empty feedback stops here with a toast, while the contact field may be left empty.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.show(this, "请填写您的建议");
			return;
		}
		
		String source = contactText.getText().toString();
		
		// When UserConfig.APP_NAME is null, a fixed literal is used in its place.
		String appName = UserConfig.APP_NAME != null ? UserConfig.APP_NAME : "bbb";
		
		String from = appName + "listen-feed:" + this.listen.getId() + "-" + this.listen.getTitle();
		
		// Example: app name bbb, entry id 7, title T, message hi and contact x give
		// bbblisten-feed:7-T-hi--x.
		final String feedText = from + "-" + content + "--" + source;
		
		// Each callback shows a toast and records a page stat, and only the success callback
		// closes the activity.
		FeedDataMan.getFeedDataMan().addFeed(feedText,
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object arg0, String arg1) {
						
						ToastUtils.show(ListenFeedActivity.this, "发送失败!");
						
						StatGraph.doPageStat(ListenFeedActivity.this, "listen_feed_ok", arg1, getStatMap());
						
					}

					@Override
					public void onComplete(Object arg0, Object arg1) {
						ToastUtils.show(ListenFeedActivity.this, "感谢反馈!");
						
						ListenFeedActivity.this.finish();
						StatGraph.doPageStat(ListenFeedActivity.this, "listen_feed_bad", feedText, getStatMap());
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
