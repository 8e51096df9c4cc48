/*
 * Shows the result of one ACT, child ACT or TRACK assessment, using intent extras for the score,
 * its time, the type code and the raw answers. readIntent copies the extras into fields, and
 * initViews, which depends on them, picks the description panel, colours and texts for the score
 * band of that type. The action button either reopens a test or the test chooser, or simply closes
 * the screen, depending on whether a post id and score were supplied and on enterType.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.ActDetailDialog;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ActScoreActivity extends BaseActivity implements View.OnClickListener {
	private String timeStr;
	private String scoreNum;
	private String actType;
	private String actAnswers;
	private String postId;
	private boolean canTest = false;
	private int enterType = 0;

	private AutoLinearLayout scoreLayout;
	private AutoFrameLayout frameLayout;
	private TextView timeText;
	private TextView scoreText;
	private TextView statusText;
	private TextView fullScoreText;
	private TextView titleText;
	private TextView tipsTitleText;
	private TextView tipsContentText;
	private TextView detailView;

	private View trackDescView;
	private ImageView pointImage1;
	private ImageView pointImage2;
	private ImageView pointImage3;

	private TextView desc1Text, desc2Text, desc3Text;
	private View actDescView;

	private ActDetailDialog detailDialog;

	private List<String[]> rowsOne = new ArrayList<String[]>();
	private List<String[]> rowsTwo = new ArrayList<String[]>();

	/**
	 * Each key here is one that readIntent reads back. actTypeStr uses "1" for ACT, "2" for child
	 * ACT and "3" for TRACK, as the branches of initViews show.
	 */
	public static void launch(Context c, final String timeStr,
			final String scoreStr, final String actTypeStr,
			final boolean canTest, final String postId,
			final String actAnswers, final int enterType) {
		Intent intent = new Intent(c, ActScoreActivity.class);
		intent.putExtra("timeStr", timeStr);
		intent.putExtra("scoreNum", scoreStr);
		intent.putExtra("actType", actTypeStr);
		intent.putExtra("isCanTest", canTest);
		intent.putExtra("postid", postId);
		intent.putExtra("actAnswers", actAnswers);
		intent.putExtra("enterType", enterType);
		c.startActivity(intent);
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			timeStr = intent.getStringExtra("timeStr");
			scoreNum = intent.getStringExtra("scoreNum");
			actType = intent.getStringExtra("actType");
			canTest = intent.getBooleanExtra("isCanTest", false);
			postId = intent.getStringExtra("postid");
			actAnswers = intent.getStringExtra("actAnswers");
			enterType = intent.getIntExtra("enterType", 0);
			com.orhanobut.logger.Logger.d("actAnswers is " + actAnswers);
		}
	}

	private void initViews() {
		// 详情内容
		detailDialog = new ActDetailDialog(this, R.style.fullScreenDialogStyle);
		com.orhanobut.logger.Logger.d("actAnswers is " + actAnswers);
		// The dialog receives the answer string together with the type parsed to an int, and
		// onClick later only has to show it.
		detailDialog.showItems(actAnswers, CommonUtils.parseInt(actType));
		findViewById(R.id.act_score_back).setOnClickListener(this);
		findViewById(R.id.at_hity_tv).setOnClickListener(this);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/text_otf.otf");

		// ACT、CACT、Track描述部分
		actDescView = LayoutInflater.from(this).inflate(
				R.layout.act_or_cact_score_desc, null);
		// Both panels are inflated without a parent so that either one can be added to frameLayout
		// below. Only one is attached, but the TRACK point images and texts are looked up now
		// because the TRACK branch fills them.
		trackDescView = LayoutInflater.from(this).inflate(
				R.layout.track_score_desc, null);

		pointImage1 = (ImageView) trackDescView
				.findViewById(R.id.track_score_desc_point_1);
		pointImage2 = (ImageView) trackDescView
				.findViewById(R.id.track_score_desc_point_2);
		pointImage3 = (ImageView) trackDescView
				.findViewById(R.id.track_score_desc_point_3);
		desc1Text = (TextView) trackDescView
				.findViewById(R.id.track_score_desc_1);
		desc2Text = (TextView) trackDescView
				.findViewById(R.id.track_score_desc_2);
		desc3Text = (TextView) trackDescView
				.findViewById(R.id.track_score_desc_3);

		// 总布局
		frameLayout = findView(R.id.act_score_frame);

		scoreLayout = findView(R.id.act_score_ll);
		timeText = findView(R.id.act_score_time);
		scoreText = findView(R.id.act_score_score);
		statusText = findView(R.id.act_score_status);
		fullScoreText = findView(R.id.act_score_full_score);
		titleText = findView(R.id.act_score_title);
		tipsTitleText = (TextView) actDescView
				.findViewById(R.id.act_score_tips);
		tipsContentText = (TextView) actDescView
				.findViewById(R.id.act_score_tips_content);
		detailView = findView(R.id.act_detail_view);
		detailView.setOnClickListener(this);
		Button submitBtn = findView(R.id.act_score_btn);
		submitBtn.setOnClickListener(this);
		timeText.setTypeface(typeFace);
		scoreText.setTypeface(typeFace);
		fullScoreText.setTypeface(typeFace);

		// 时间
		if (!TextUtils.isEmpty(timeStr)) {
			timeText.setText(timeStr);
		}

		// Hidden unless the launcher passed canTest true; the no-score branches below relabel it
		// as a start-test button.
		submitBtn.setVisibility(canTest ? View.VISIBLE : View.GONE);

		// 判断类型
		if (TextUtils.isEmpty(actType) || !actType.equals("3")) {
			// Any type other than "3", including a missing one, gets the ACT/child ACT panel.
			frameLayout.addView(actDescView);
		} else {
			frameLayout.addView(trackDescView);
		}

		// -1 marks "no score". It remains when scoreNum is null, empty or not an integer, because
		// parseInt throws NumberFormatException in each case, and the branches below treat any
		// negative score as no result.
		int score = -1;
		try {
			score = Integer.parseInt(scoreNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// If actType is none of "1", "2" or "3", no branch runs and the views keep their layout
		// defaults.
		if (!TextUtils.isEmpty(actType) && actType.equals("2")) {
			// CACT
			fullScoreText.setText("总分: 27分");
			titleText.setText(R.string.cact_score_title);
			// Child ACT bands: 0–19 uncontrolled (the outer else), 20–22 partly controlled, 23 and
			// above controlled, and negative means no score. For example, 21 enters this test and
			// the first inner branch, while 19 skips to the outer else.
			if (score < 0 || score > 19) {
				if (score > 19 && score <= 22) {
					// 部分控制
					scoreLayout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.act_result_part_bg));
					scoreText.setText(scoreNum + "");
					statusText.setText(R.string.act_control_2);
					tipsTitleText.setText(R.string.act_tips_head_2);
					tipsContentText.setText(R.string.act_tips_2);
				} else if (score > 22) {
					// 完全控制
					scoreLayout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.act_result_yes_bg));
					scoreText.setText(scoreNum + "");
					statusText.setText(R.string.act_control_1);
					tipsTitleText.setText(R.string.act_tips_head_1);
					tipsContentText.setText(R.string.act_tips_1);
				} else {
					// 无score
					scoreLayout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.act_result_no_score_bg));
					scoreText.setText("-");
					statusText.setText(R.string.act_control_5);
					tipsTitleText.setText(R.string.act_tips_head_5);
					tipsContentText.setText(R.string.act_tips_5);
					tipsContentText.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					fullScoreText.setVisibility(View.INVISIBLE);
					timeText.setVisibility(View.INVISIBLE);
					submitBtn.setText(R.string.act_score_start_test);
				}
			} else {
				// 未控制
				scoreLayout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.act_result_no_bg));
				scoreText.setText(scoreNum + "");
				statusText.setText(R.string.act_control_3);
				tipsTitleText.setText(R.string.act_tips_head_3);
				tipsContentText.setText(R.string.act_tips_3);
			}
		} else if (!TextUtils.isEmpty(actType) && actType.equals("1")) {
			// ACT
			fullScoreText.setText("总分: 25分");
			titleText.setText(R.string.act_score_title);
			// ACT bands have the same shape with other limits: 0–19 uncontrolled, 20–24 partly
			// controlled, 25 and above controlled, and negative means no score. For example, 25
			// fails the 20–24 test and reaches the controlled branch.
			if (score < 0 || score >= 20) {
				if (score >= 20 && score <= 24) {
					// 部分控制
					scoreLayout
							.setBackgroundColor(getResources().getColor(
									R.color.act_complete_part_bg_color));
					scoreText.setText(scoreNum + "");
					statusText.setText(R.string.act_control_2);
					tipsTitleText.setText(R.string.act_tips_head_2);
					tipsContentText.setText(R.string.act_tips_2);
				} else if (score > 24) {
					// 完全控制
					scoreLayout
							.setBackgroundColor(getResources().getColor(
									R.color.act_complete_yes_bg_color));
					scoreText.setText(scoreNum + "");
					statusText.setText(R.string.act_control_1);
					tipsTitleText.setText(R.string.act_tips_head_1);
					tipsContentText.setText(R.string.act_tips_1);
				} else {
					// 无score
					scoreLayout
							.setBackgroundColor(getResources().getColor(
									R.color.act_complete_no_score_bg_color));
					scoreText.setText("-");
					statusText.setText(R.string.act_control_5);
					tipsTitleText.setText(R.string.act_tips_head_5);
					tipsContentText.setText(R.string.act_tips_5);
					tipsContentText.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					fullScoreText.setVisibility(View.INVISIBLE);
					timeText.setVisibility(View.INVISIBLE);
					// In the ACT no-score state the detail link is hidden as well.
					detailView.setVisibility(View.GONE);
					submitBtn.setText(R.string.act_score_start_test);
				}
			} else {
				// 未控制
				scoreLayout.setBackgroundColor(getResources().getColor(
						R.color.act_complete_no_bg_color));
				scoreText.setText(scoreNum + "");
				statusText.setText(R.string.act_control_3);
				tipsTitleText.setText(R.string.act_tips_head_3);
				tipsContentText.setText(R.string.act_tips_3);
			}
		} else if (!TextUtils.isEmpty(actType) && actType.equals("3")) {
			// TRACK
			fullScoreText.setText("总分: 100分");
			titleText.setText(R.string.track_score_title);
			scoreText.setText(scoreNum + "");
			// TRACK bands: 0–79 uncontrolled and 80 and above controlled, while -1 falls to the
			// last branch. The score text is set before the branches and is overwritten with "-"
			// only in that no-score case. The controlled states style the three point images and
			// texts of trackDescView instead of the ACT tip texts.
			if (score > -1 && score < 80) {
				// 未控制
				statusText.setText(R.string.act_control_3);
				scoreLayout.setBackgroundColor(getResources().getColor(
						R.color.track_no_control));
				pointImage1.setImageResource(R.drawable.track_no_control_point_bg);
				pointImage2.setImageResource(R.drawable.track_no_control_point_bg);
				pointImage3.setImageResource(R.drawable.track_no_control_point_bg);
				desc1Text.setText(R.string.track_score_desc_no_control_1);
				desc2Text.setText(R.string.track_score_desc_no_control_2);
				desc3Text.setText(R.string.track_score_desc_no_control_3);
			} else if (score >= 80) {
				// 已控制
				statusText.setText(R.string.act_control_1);
				scoreLayout
						.setBackgroundColor(getResources().getColor(
								R.color.act_complete_yes_bg_color));
				pointImage1.setImageResource(R.drawable.track_cntrol_point_bg);
				pointImage2.setImageResource(R.drawable.track_cntrol_point_bg);
				pointImage3.setImageResource(R.drawable.track_cntrol_point_bg);
				desc1Text.setText(R.string.track_score_desc_control_1);
				desc2Text.setText(R.string.track_score_desc_control_2);
				desc3Text.setText(R.string.track_score_desc_control_3);
			} else {
				// 无score
				scoreLayout
						.setBackgroundColor(getResources().getColor(
								R.color.act_complete_no_score_bg_color));
				scoreText.setText("-");
				statusText.setText(R.string.act_control_5);
				tipsTitleText.setText(R.string.act_tips_head_5);
				tipsContentText.setText(R.string.act_tips_5);
				tipsContentText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				fullScoreText.setVisibility(View.INVISIBLE);
				timeText.setVisibility(View.INVISIBLE);
				detailView.setVisibility(View.GONE);
				submitBtn.setText(R.string.act_score_start_test);
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.at_hity_tv:
				ActActivity.start(this);
				break;
			case R.id.act_score_back:
				finish();
				break;
			case R.id.act_score_btn:
				// Navigation happens only when postId or scoreNum is empty; when both are present,
				// the button just closes this screen through the finish() below.
				if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(scoreNum)) {
					// enterType 0, which is also the default when the extra is missing, always
					// goes to the chooser.
					if (enterType != 0) {
						// 跳入测评
						int type = CommonUtils.parseInt(actType);
						if (type == 1) {
							// ACT
							intent = new Intent(this, ActTestActivity.class);
							intent.putExtra("postid", postId);
							intent.putExtra(AppConstants.EXTRA_TEST_TYPE, 0);
							startActivity(intent);
						} else if (type == 2) {
							// CACT
							intent = new Intent(this, ActTestActivity.class);
							intent.putExtra("postid", postId);
							intent.putExtra(AppConstants.EXTRA_TEST_TYPE, 1);
							startActivity(intent);
						} else if (type == 3) {
							// TRACK
							intent = new Intent(this, ActTestActivity.class);
							intent.putExtra("postid", postId);
							intent.putExtra(AppConstants.EXTRA_TEST_TYPE, 2);
							startActivity(intent);
						} else {
							// 异常跳入测评选择
							ActEnterActivity.launch(this, postId);
						}
					} else {
						// 跳入测评选择
						ActEnterActivity.launch(this, postId);
					}
				}
				// Runs on every tap of this button, so the score screen is either replaced by
				// whatever was started above or simply closed.
				finish();
				break;
			case R.id.act_detail_view:
				// The dialog was already filled with the answers in initViews, so showing it needs
				// nothing more.
				detailDialog.show();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_score_layout);

		// readIntent must run first because initViews reads every field it fills.
		readIntent();
		initViews();
	}
}
