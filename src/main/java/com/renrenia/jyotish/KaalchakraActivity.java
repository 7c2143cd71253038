package com.renrenia.jyotish;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renrenia.jyotish.fragments.KalchakraFragment;

/**
 * Kaal chakra screen for the saved place: hosts KalchakraFragment. Its theme must have an action
 * bar, where the fragment's menu item (change the default location) shows.
 */
public class KaalchakraActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_host);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.act_container, new KalchakraFragment()).commit();
		}
	}
}
