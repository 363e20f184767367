package com.solralix.x636;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows one fragment: a new "fragmentclass" with "bundle" as its arguments.
 */
public class StubActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Fragment fragment = (Fragment) ((Class<?>) getIntent().getSerializableExtra("fragmentclass")).newInstance();
			fragment.setArguments(getIntent().getBundleExtra("bundle"));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
