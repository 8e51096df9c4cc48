/*
 * Shows a push message that arrives in this activity's launch intent or a later intent. onCreate
 * and onNewIntent read a boolean flag and a serialized PushMessage from the extras, record its
 * msgId and pass it to showPush. Type 0 messages are posted to the handler after a delay, and
 * showContent then loads the rich message's page into a FullScreenView. Any other type goes to
 * MessageHandler and closes the activity. The fullScreenView field is shared by the pause, resume,
 * destroy and back-press callbacks, and leaving through finishAndReturnToApp can relaunch the host
 * app.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.MessageHandler;
import cn.jpush.android.common.StatReporter;
import cn.jpush.android.common.UrlUtils;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.data.RichPushMessage;
import cn.jpush.android.util.Logger;

import java.io.File;

public class PushActivity extends Activity {

	String msgId;
	/**
	 * Copied from the rich message in showContent; only the value 1 makes finishAndReturnToApp try
	 * to bring the host app back.
	 */
	int mode = 0;
	/**
	 * When true, showContent ignores the cached local page and skips the 1000 stat report.
	 */
	boolean fromNotification = false;

	/**
	 * Stays null until showContent finds the full-screen view, so every callback checks it first.
	 */
	FullScreenView fullScreenView = null;

	private Handler handler = new PushHandler(this);

	static final String[] strings;

	// Decodes the string table: each character is xor-ed with a repeating five-value key.
	static {
		String[] result = new String[22];
		for (int index = 0; index < result.length; index++) {
			char[] data = "".toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 5) {
				case 0:
					mask = 51;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 47;
					break;
				default:
					mask = 65;
					break;
				}
				data[pos] = (char) (data[pos] ^ mask);
				pos++;
			} while (pos < data.length);
			result[index] = new String(data).intern();
		}
		strings = result;
	}

	private void showPush(PushMessage message) {
		if (message != null) {
			if (message.type == 0) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = message;
				// Display is deferred by 500 ms through the handler as a what=1 message carrying
				// the PushMessage, and the activity stays open meanwhile.
				handler.sendMessageDelayed(msg, 500);
			}
			else {
				Logger.info(strings[5], new StringBuilder(strings[17]).append(message.type).toString());
				// Other types are handed to MessageHandler with 0, and the activity closes because
				// it shows nothing itself.
				MessageHandler.handle(this, message, 0);
				finish();
			}
		}
		else {
			Logger.warn(strings[5], strings[8]);
			finish();
		}
	}

	// Called from the handler once the delayed show message arrives.
	static void showContent(PushActivity activity, PushMessage message) {
		Logger.debug(strings[5], strings[12]);
		if (message != null) {
			// Precondition: a message that reaches this point must be a RichPushMessage.
			RichPushMessage richMessage = (RichPushMessage) message;
			// Only content type 0 is displayed; any other type returns at once without calling
			// finish.
			if (richMessage.contentType != 0) {
				return;
			}
			activity.mode = richMessage.mode;
			// The layout is looked up by name at runtime. A result of 0 means it was not found,
			// which is logged before the activity finishes.
			int layoutId = activity.getResources().getIdentifier(strings[16], strings[10], activity.getPackageName());
			if (layoutId != 0) {
				activity.setContentView(layoutId);
				String url = richMessage.url;
				// An invalid URL skips display and falls through to MessageHandler.handle, then
				// finish.
				if (UrlUtils.isValidUrl(url)) {
					String localPath = richMessage.localFilePath;
					// When fullScreen is false, the layout is set but no page is loaded. The stat
					// is still reported and the activity stays open.
					if (richMessage.fullScreen) {
						int viewId = activity.getResources().getIdentifier(strings[15], strings[14], activity.getPackageName());
						if (viewId == 0) {
							Logger.error(strings[5], strings[13]);
							activity.finish();
							return;
						}
						activity.fullScreenView = (FullScreenView) activity.findViewById(viewId);
						activity.fullScreenView.initModule(activity, message);
						// prefer the locally cached page when it exists
						if (!TextUtils.isEmpty(localPath) && new File(localPath.replace(strings[11], "")).exists() && !activity.fromNotification) {
							activity.fullScreenView.loadUrl(localPath);
						}
						else {
							activity.fullScreenView.loadUrl(url);
						}
					}
					if (!activity.fromNotification) {
						StatReporter.report(activity.msgId, 1000, activity);
					}
					return;
				}
				MessageHandler.handle(activity, message, 0);
			}
			else {
				Logger.error(strings[5], strings[9]);
			}
		}
		else {
			Logger.warn(strings[5], strings[8]);
		}
		// Every path that neither displays a page nor returns early ends here.
		activity.finish();
	}

	private void launchApp() {
		PackageManager manager = this.getPackageManager();
		String pkgName = this.getApplicationContext().getPackageName();

		if (pkgName.isEmpty()) {
			Logger.warn(strings[5], strings[6]);
			return;
		}
		else {
			Intent i = manager.getLaunchIntentForPackage(pkgName);
			if (i == null) {
				Logger.warn(strings[5], strings[7]);
				return;
			}

			// NEW_TASK together with CLEAR_TASK clears the existing task before the launcher
			// activity starts.
			i = i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
	}

	public final void showTitleBar() {
		if (fullScreenView != null) {
			fullScreenView.showTitleBar();
		}
	}

	public final void finishAndReturnToApp() {
		finish();
		// In any mode other than 1, the activity simply finishes.
		if (1 == mode) {
			try {
				ActivityManager mAm = (ActivityManager) getSystemService(strings[21]);
				// getRunningTasks(1) yields the front task. Equal base and top component names
				// lead to relaunching the app.
				ComponentName mTopActivity = ((ActivityManager.RunningTaskInfo) mAm.getRunningTasks(1).get(0)).baseActivity;
				ComponentName mTopActivity1 = ((ActivityManager.RunningTaskInfo) mAm.getRunningTasks(1).get(0)).topActivity;
				Logger.verbose(strings[5], new StringBuilder(strings[20]).append(mTopActivity.toString()).toString());
				Logger.verbose(strings[5], new StringBuilder(strings[19]).append(mTopActivity1.toString()).toString());
				if (mTopActivity != null && mTopActivity1 != null && mTopActivity1.toString().equals(mTopActivity.toString())) {
					launchApp();
				}
			}
			catch (Exception ex) {
				// Any exception in the block above, including a null component reaching toString,
				// still ends in launchApp.
				Logger.warn(strings[5], strings[18]);
				launchApp();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the web view's history. Only when none is left is stat 1006 reported
		// and the activity left.
		if (fullScreenView != null && fullScreenView.webviewCanGoBack()) {
			fullScreenView.webviewGoBack();
		}
		else {
			StatReporter.report(msgId, 1006, this);
			finishAndReturnToApp();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			try {
				// Mirrors onNewIntent. A missing message or any exception while reading extras
				// finishes the activity.
				fromNotification = getIntent().getBooleanExtra(strings[0], false);

				PushMessage message = (PushMessage) getIntent().getSerializableExtra(strings[4]);

				if (null == message) {
					Logger.warn(strings[5], strings[2]);
					finish();
					return;
				}
				msgId = message.msgId;
				showPush(message);
			}
			catch (Exception ex) {
				Logger.error(strings[5], strings[3]);
				ex.printStackTrace();
				finish();
			}
		}
		else {
			Logger.warn(strings[5], strings[1]);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (fullScreenView != null) {
			fullScreenView.destory();
		}
		// Pending what-2 messages are dropped before teardown.
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// setIntent makes later getIntent calls return this new intent instead of the
			// launching one.
			setIntent(intent);
			try {
				fromNotification = intent.getBooleanExtra(strings[0], false);

				PushMessage message = (PushMessage) intent.getSerializableExtra(strings[4]);

				if (null == message) {
					Logger.warn(strings[5], strings[2]);
					finish();
					return;
				}
				msgId = message.msgId;
				showPush(message);
			}
			catch (Exception ex) {
				Logger.error(strings[5], strings[3]);
				ex.printStackTrace();
				finish();
			}
		}
		else {
			Logger.warn(strings[5], strings[1]);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (fullScreenView != null) {
			fullScreenView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fullScreenView != null) {
			fullScreenView.resume();
		}
	}

}
