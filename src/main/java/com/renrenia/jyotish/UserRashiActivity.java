package com.renrenia.jyotish;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renrenia.jyotish.fragments.MainFragment;
import com.renrenia.jyotish.fragments.MainFragment1;

/**
 * Horoscope screen: hosts MainFragment (the user's own sign) or, when started with a "rashiName"
 * extra, MainFragment1 for that sign. The tabs read "frgmnt1" from the default preferences:
 * "no" for the user's own horoscope, else the picked sign's name.
 */
public class UserRashiActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_host);
		String rashiName = getIntent().getStringExtra("rashiName");

		// Written before the fragment is added, so its tabs read the value for this visit.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("frgmnt1", rashiName == null ? "no" : rashiName);
		editor.commit();

		if (savedInstanceState == null) {
			Fragment fragment;
			if (rashiName == null) {
				fragment = new MainFragment();
			} else {
				fragment = new MainFragment1();
				Bundle bundle = new Bundle();
				bundle.putString("rashiName", rashiName);
				fragment.setArguments(bundle);
			}
			getSupportFragmentManager().beginTransaction().add(R.id.act_container, fragment).commit();
		}
	}
}
