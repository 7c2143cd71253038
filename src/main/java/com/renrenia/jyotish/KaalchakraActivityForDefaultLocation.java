package com.renrenia.jyotish;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renrenia.jyotish.fragments.KalchakraFragmentForDefaultLocation;

/**
 * Kaal chakra screen for the place picked in DefaultLocation: hosts
 * KalchakraFragmentForDefaultLocation. Its theme must have an action bar for the fragment's menu
 * item.
 */
public class KaalchakraActivityForDefaultLocation extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_host);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.act_container, new KalchakraFragmentForDefaultLocation()).commit();
		}
	}
}
