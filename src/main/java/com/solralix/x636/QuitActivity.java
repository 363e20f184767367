package com.solralix.x636;

import android.app.Activity;
import android.os.Bundle;

/**
 * Quits the app: it finishes at once.
 */
public class QuitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
