/*
 * Displays one of two bundled HTML pages, the user agreement or the privacy page, in a WebView
 * with JavaScript enabled. Callers use start() to put the int "type" extra into the Intent.
 * onCreate reads it back, sets the matching title text and loads the matching asset page, and the
 * title-bar back text finishes the activity.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

public class SignAgreeActivity extends BaseActivity {
		
	public static void start(Context context, int type) {
		Intent intent = new Intent(context, SignAgreeActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	private TextView titleText;
	private TextView backTV;
	private RelativeLayout signAgreeTitle;
	private WebView webView;
	private int type = 0;  //0 表示用户协议，1表示隐私权
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_agree_layout);
		// A missing extra falls back to 0, which shows the user agreement. Any value other than 0
		// picks the privacy title and page.
		type = getIntent().getIntExtra("type", 0);
		signAgreeTitle = (RelativeLayout)findViewById(R.id.sign_agree_title);
		titleText = (TextView)signAgreeTitle.findViewById(R.id.title_textView);
		String title = type == 0 ? "用户协议" : "用户隐私";
		titleText.setText(title);
		backTV = (TextView)signAgreeTitle.findViewById(R.id.title_back);
		backTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webView=(WebView)findViewById(R.id.sign_agree_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        if(type==0){
        	webView.loadUrl("file:///android_asset/user_pro.html");
		}else {
			webView.loadUrl("file:///android_asset/user_privacy.html");
		}
	}
}
