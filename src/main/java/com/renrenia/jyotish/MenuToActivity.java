/*
 * Tapping a tab goes through onClick to show, which recolours every tab and replaces whatever
 * fragment sits in the container with a new instance for that tab. onCreate sets the labels'
 * language and listeners first, then shows the first tab only on a fresh start.
 */
package com.renrenia.jyotish;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.renrenia.jyotish.fragments.HelpFaqFragment;
import com.renrenia.jyotish.fragments.RashifalFragment;
import com.renrenia.jyotish.fragments.SettingsFragment;

/**
 * Menu screen: three tabs show RashifalFragment (all signs, first), SettingsFragment and
 * HelpFaqFragment, one at a time.
 */
public class MenuToActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Opaque ARGB colours: show gives SELECTED to the active tab and UNSELECTED to the other two.
	 */
	private static final int SELECTED = 0xFFE65100, UNSELECTED = 0xFF8D6E63;
	/**
	 * tabs[i] stands for the fragment that show(i) creates.
	 */
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_menu);
		tabs = new TextView[3];
		tabs[0] = (TextView) findViewById(R.id.act_tab_rashifal);
		tabs[1] = (TextView) findViewById(R.id.act_tab_settings);
		tabs[2] = (TextView) findViewById(R.id.act_tab_help);
		// Any value other than "h", null included, switches the three labels to their English
		// strings.
		if (!"h".equals(SettingsFragment.language)) {
			tabs[0].setText(R.string.act_tab_rashifal_en);
			tabs[1].setText(R.string.act_tab_settings_en);
			tabs[2].setText(R.string.act_tab_help_en);
		}
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// A recreated activity gets its fragment back from the fragment manager, and calling show
		// here would swap it for a new one.
		if (savedInstanceState == null) {
			show(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Views with any other id do nothing.
		switch (v.getId()) {
		case R.id.act_tab_rashifal:
			show(0);
			break;
		case R.id.act_tab_settings:
			show(1);
			break;
		case R.id.act_tab_help:
			show(2);
			break;
		}
	}

	private void show(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setBackgroundColor(i == index ? SELECTED : UNSELECTED);
		}
		Fragment fragment;
		if (index == 0) {
			fragment = new RashifalFragment();
		} else if (index == 1) {
			fragment = new SettingsFragment();
		} else {
			fragment = new HelpFaqFragment();
		}
		// replace drops the fragment already in the container, so only one tab's fragment lives at
		// a time, and tapping the active tab again still builds a fresh one.
		getSupportFragmentManager().beginTransaction().replace(R.id.act_menu_container, fragment).commit();
	}
}
