/*
 * Shows one AutoLinkTextView holding a fixed URL in URL-only link mode; tapping the link shows a
 * toast with the URL and opens it in OtherWebContentActivity.
 */
package com.valderel.asthma.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import androidx.core.content.ContextCompat;

import com.valderel.asthma.R;
import com.valderel.asthma.view.autolinkview.AutoLinkTextView;
import com.valderel.asthma.view.autolinkview.LinkClickListener;
import com.valderel.asthma.view.autolinkview.AutoLinkMode;

public class TestActivity extends BaseActivity {
    private AutoLinkTextView autoLinkText;

    private void initViews() {
        autoLinkText = (AutoLinkTextView) findViewById(R.id.auto_link_text);
        autoLinkText.setUrlModeColor(ContextCompat.getColor(this, R.color.title_background));
        // The modes are reset and URL mode is set before the text is assigned, so only URLs in the
        // text become clickable.
        autoLinkText.resetAutoLink();
        autoLinkText.setAutoLinkMode(AutoLinkMode.MODE_URL);
        autoLinkText.setAutoLinkText("http://world.huanqiu.com/article/2017-06/10797249.html?from=bdwz");
        autoLinkText.setAutoLinkOnClickListener(new LinkClickListener() {
            @Override
            public void onLinkClick(AutoLinkMode autoLinkMode, String s) {
                showToast("点击----- " + s);
                // The clicked string is passed unchanged to the web content screen.
                OtherWebContentActivity.start(TestActivity.this, s);
            }
        });
    }

    @TargetApi(18)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
