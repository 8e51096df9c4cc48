/*
 * Intermediate screen from which the user picks an ACT, child ACT or TRACK assessment, passing on
 * the "postid" extra it was started with. onCreate registers the activity on the shared event bus,
 * so the two @Subscribe methods receive login and finish events, and then reads the extra and
 * wires the views. When no user is logged in, a login prompt appears and a delayed message opens
 * LoginActivity automatically; tapping the prompt opens it at once and cancels the delayed launch.
 * onDestroy clears pending handler work and unregisters from the bus, mirroring onCreate.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.FinishOttoModel;
import com.valderel.asthma.util.ActivityNavigator;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;
import com.zhy.autolayout.AutoRelativeLayout;

import org.litepal.crud.DataSupport;

/**
 * 进入ACT评测的中转页面
 */
public class ActEnterActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout titleLayout;
	private TextView titleText;
	private TextView backText;
	private String postId;
	private View loginTipsView;

	private String loginLabel = "登录";

	private AutoRelativeLayout actButton;
	private AutoRelativeLayout cActButton;
	private AutoRelativeLayout trackButton;

	public static void launch(Context context, final String postId) {
		Intent intent = new Intent(context, ActEnterActivity.class);
		intent.putExtra("postid", postId);
		context.startActivity(intent);
	}

	/**
	 * Inflates the ViewStub only on the first call and keeps the result in loginTipsView, so btStr
	 * affects only the text set at that first inflation; later calls just make the view visible
	 * again, and a missing stub shows nothing.
	 */
	private void showLoginTips(String btStr) {
		if (loginTipsView != null) {
			loginTipsView.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) findViewById(R.id.act_enter_login);
			if (stub != null) {
				loginTipsView = stub.inflate();
				TextView textView = (TextView) loginTipsView
						.findViewById(R.id.login_tips_text);
				textView.setOnClickListener(this);
				textView.setText(Html
						.fromHtml("<font color='#ffffff'>请</font><font color='#07A3FF'>"
								+ btStr + "</font>"));

				RelativeLayout relativeLayout = (RelativeLayout) loginTipsView
						.findViewById(R.id.login_tips_relative);
				relativeLayout.setOnClickListener(this);
				// The surrounding layout has the listener but is disabled, so taps on it do not
				// reach onClick; the text view is the actual tap target.
				relativeLayout.setEnabled(false);
			}
		}

	}

	private void initViews() {
		// title
		titleLayout = (RelativeLayout) findViewById(R.id.act_enter_include);
		findViewById(R.id.at_hity_tv).setOnClickListener(this);
		titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
		titleText.setText(R.string.title_act_enter);
		backText = (TextView) titleLayout.findViewById(R.id.title_back);
		backText.setOnClickListener(this);

		actButton = findView(R.id.act_enter_actBtn);
		actButton.setOnClickListener(this);
		cActButton = findView(R.id.act_enter_cActBtn);
		cActButton.setOnClickListener(this);
		trackButton = findView(R.id.act_enter_track_btn);
		trackButton.setOnClickListener(this);

		// userInfo is declared in the base class, and null means no logged-in user. The Runnable
		// posts message 0 after ActivityNavigator.defaultCode milliseconds instead of launching
		// directly, so removeCallbacksAndMessages(null) cancels either stage.
		if (userInfo == null) {
			showLoginTips(loginLabel);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, ActivityNavigator.defaultCode);
		}
	}

	private void hideLoginTips() {
		if (loginTipsView != null) {
			loginTipsView.setVisibility(View.GONE);
		}
	}

	private ActivityNavigator navigator;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				navigator.startActivityForEnterType(0, LoginActivity.class);
				overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.alpha_anim);
				break;
			}
		}
	};

	/**
	 * Reloads the first stored user rather than using the event payload. If no row exists,
	 * userInfo becomes null and the getter's NullPointerException is caught, which leaves the tips
	 * visible. An isFirst that parses to 1 also keeps them; any other value hides them.
	 */
	@Subscribe
	public void LoginStatus(UserInfoDbModel infoDbModel) {
		try {
			userInfo = DataSupport.findFirst(UserInfoDbModel.class);
			String bindId = userInfo.getPatientId();
			int patientId = CommonUtils.parseInt(bindId);
			int first = CommonUtils.parseInt(userInfo.getIsFirst());
			com.orhanobut.logger.Logger.d("isFirst is " + first);
			if (first == 1) {
				return;
			}
			hideLoginTips();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes only for status 0 with the finish flag set; every other event is ignored.
	 */
	@Subscribe
	public void actEnterFinish(FinishOttoModel model) {
		if (model.getStatus() == 0) {
			if (model.isFinish) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the three test buttons set intent; the cases that navigate themselves leave it
		// null, so the shared launch block is skipped.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.at_hity_tv:
			ActActivity.start(this);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.act_enter_actBtn:
			// 跳转ACT测试
			intent = new Intent(this, ActTestActivity.class);
			intent.putExtra(AppConstants.EXTRA_TEST_TYPE, 0);
			break;
		case R.id.act_enter_cActBtn:
			// 跳转儿童ACT测试
			intent = new Intent(this, ActTestActivity.class);
			intent.putExtra(AppConstants.EXTRA_TEST_TYPE, 1);
			break;
		case R.id.act_enter_track_btn:
			// 跳转TRACK测试
			intent = new Intent(this, TrackDescActivity.class);
			break;
		case R.id.login_tips_text:
			// 登录按钮
			if (userInfo == null) {
				// Cancels the pending automatic login so LoginActivity is not started twice.
				handler.removeCallbacksAndMessages(null);
				navigator.startActivityForEnterType(0, LoginActivity.class);
				overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.alpha_anim);
			} else {
				String bindId = userInfo.getPatientId();
				int patientId = CommonUtils.parseInt(bindId);
			}
			break;
		default:
			break;
		}
		if (intent != null) {
			intent.putExtra("postid", postId);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_enter_layout);
		SharedHolder.getSharedInstance().register(this);
		navigator = new ActivityNavigator(this);

		postId = getIntent().getStringExtra("postid");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps the delayed login launch from firing after the activity has been destroyed.
		handler.removeCallbacksAndMessages(null);
		SharedHolder.getSharedInstance().unregister(this);
	}

}
