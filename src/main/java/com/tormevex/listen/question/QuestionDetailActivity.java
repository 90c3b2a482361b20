/*
 * Shows one multiple-choice question at a time, with up to five options and previous/next
 * navigation. Moving forward needs the checked option to match the stored answer. On first resume
 * it shows any cached list at once, then requests a fresh list and swaps it in when it arrives.
 * The fields question, questions and index track the current item, and they change only inside
 * selectQuestion and the request callback.
 */
package com.tormevex.listen.question;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.listen.R;

import java.util.List;

public class QuestionDetailActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener{
	private View questionContainer;
	private TextView descText;
	private RadioButton q1Text;
	private RadioButton q2Text;
	private RadioButton q3Text;
	private RadioButton q4Text;
	private RadioButton q5Text;
	private TextView prevBtn;
	private TextView nextBtn;

	/**
	 * Stays null until the first selectQuestion; onComplete uses that to decide whether to show
	 * the first question.
	 */
	Question question;
	List<Question> questions;
	int index;

	private String questionId;
	private String type;

	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.listen_question_detail_activity);

		descText = (TextView) findViewById(R.id.descText);
		q1Text = (RadioButton) findViewById(R.id.q1);
		q2Text = (RadioButton) findViewById(R.id.q2);
		q3Text = (RadioButton) findViewById(R.id.q3);
		q4Text = (RadioButton) findViewById(R.id.q4);
		q5Text = (RadioButton) findViewById(R.id.q5);
		prevBtn = (TextView) findViewById(R.id.prevBtn);
		nextBtn = (TextView) findViewById(R.id.nextBtn);

		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectQuestion checks only the upper bound, so this relies on the prev button
				// being hidden at index 0.
				selectQuestion(index - 1);
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A wrong or missing choice keeps the user on this question and shows a toast
				// saying the answer is incorrect.
				if(checkAnswer()){
					selectQuestion(index + 1);
				}else{
					ToastUtils.show("答案不正确");
				}
			}
		});

		questionContainer = findViewById(R.id.questionContainer);
		questionContainer.setVisibility(View.GONE);
	}

	/**
	 * Compares the checked button's position, 1 to 5, with the stored answer; with answer 3 and q3
	 * checked it returns true, while no selection or a null question gives false.
	 */
	public boolean checkAnswer() {
		if (question != null) {
			int as = question.getAnswer();
			if (q1Text.isChecked() && as == 1) {
				return true;
			}
			if (q2Text.isChecked() && as == 2) {
				return true;
			}
			if (q3Text.isChecked() && as == 3) {
				return true;
			}
			if (q4Text.isChecked() && as == 4) {
				return true;
			}
			if (q5Text.isChecked() && as == 5) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null list, or an index at or past the list size, leaves the screen unchanged.
	 */
	public void selectQuestion(int i) {
		if (questions == null || i >= questions.size())
			return;
		index = i;
		question = questions.get(i);
		descText.setText(question.getQuestion() + "  (" + (i + 1) + "/"
				+ questions.size() + ")");
		((android.widget.RadioGroup) q1Text.getParent()).clearCheck();
		q1Text.setVisibility(View.GONE);
		q2Text.setVisibility(View.GONE);
		q3Text.setVisibility(View.GONE);
		q4Text.setVisibility(View.GONE);
		q5Text.setVisibility(View.GONE);
		// Options with empty text stay hidden, so a question with three filled options shows q1 to
		// q3 only.
		if (!TextUtils.isEmpty(question.getQ1())) {
			q1Text.setText(question.getQ1());
			q1Text.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(question.getQ2())) {
			q2Text.setText(question.getQ2());
			q2Text.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(question.getQ3())) {
			q3Text.setText(question.getQ3());
			q3Text.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(question.getQ4())) {
			q4Text.setText(question.getQ4());
			q4Text.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(question.getQ5())) {
			q5Text.setText(question.getQ5());
			q5Text.setVisibility(View.VISIBLE);
		}

		if (i > 0) {
			prevBtn.setVisibility(View.VISIBLE);
		} else {
			prevBtn.setVisibility(View.GONE);
		}
		// For five questions, next is hidden at i = 4, so the last answer is never checked here.
		if (i < questions.size() - 1) {
			nextBtn.setVisibility(View.VISIBLE);
		} else {
			nextBtn.setVisibility(View.GONE);
		}

		questionContainer.setVisibility(View.VISIBLE);

	}

	private void onLoad() {
		questionId = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		// The cache is read with the fixed type "listen", while the request below uses the type
		// from the intent.
		List<Question> qs = QuestionDataMan.getDataMan().loadQuestions(
				questionId, "listen");
		if (qs != null && qs.size() > 0) {
			questions = qs;
			selectQuestion(0);
		}
		QuestionDataMan.getDataMan().listQuestions(questionId, type,
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object arg0, String arg1) {

					}

					@Override
					public void onComplete(Object arg0, Object a) {
						questions = (List<Question>) a;
						// A question already on screen stays shown after the list behind it is
						// replaced, and index then points into the new list.
						if (question == null) {
							selectQuestion(0);
						}
					}
				});
	}

	public void refreshDatas(List<Question> result) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads only on the first resume, so returning to the screen does not refetch; onRefresh
		// reloads when asked.
		if (isFirst) {
			isFirst = false;
			onLoad();

		}
	}

	@Override
	public void onRefresh() {
		onLoad();
	}
}
