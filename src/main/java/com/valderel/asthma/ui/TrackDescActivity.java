/*
 * Shows a description page for tracking, which opens ActTestActivity with EXTRA_TYPE 2 and the
 * "postid" it was given, then closes itself. The back button just finishes the page.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;

public class TrackDescActivity extends BaseActivity implements View.OnClickListener {
    private String postId;
    private TextView titleView;
    private TextView backView;
    private Button trackDescButton;

    private void initData() {
        // May be null when no extra was sent; it is passed on to the next screen unchanged.
        postId = getIntent().getStringExtra("postid");
    }

    private void initViews() {
        backView = (TextView) findView(R.id.title_noBtn_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title_noBtn_textView);
        titleView.setText(R.string.title_track_desc);
        trackDescButton = (Button) findView(R.id.track_desc_btn);
        trackDescButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_desc_activity);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_noBtn_back:
                finish();
                break;
            case R.id.track_desc_btn:
                Intent it = new Intent(this, ActTestActivity.class);
                it.putExtra(AppConstants.EXTRA_TYPE, 2);
                it.putExtra("postid", postId);
                startActivity(it);
                // Finishing here means the back key in ActTestActivity does not return to this
                // page.
                finish();
                break;
        }
    }
}
