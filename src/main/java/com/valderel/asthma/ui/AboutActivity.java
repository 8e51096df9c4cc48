/*
 * Shows the about screen: the title, the app version and a back button that closes the screen.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.util.AppInfoUtil;

public class AboutActivity extends BaseActivity {

    private RelativeLayout titleBar;
    private TextView versionView;

    private TextView titleView;
    private TextView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        titleBar = (RelativeLayout) findViewById(R.id.about_title);
        // The title and back views live inside the title bar layout, so they are looked up through
        // titleBar.
        titleView = (TextView) titleBar.findViewById(R.id.title_textView);
        titleView.setText(R.string.title_about);

        versionView = (TextView) findViewById(R.id.about_app_version);

        String version = AppInfoUtil.getVersionName(this);
        // An empty version name leaves the label's layout text; otherwise the name is shown with a
        // leading v.
        if (!TextUtils.isEmpty(version)) {
            versionView.setText("v" + version);
        }

        backView = (TextView) titleBar.findViewById(R.id.title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
