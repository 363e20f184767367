package com.solralix.x636;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A web page for the "url" extra.
 */
public class RecommendActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
