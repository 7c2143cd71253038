/*
 * Hosts four horoscope pages in a ViewPager, with a row of four tab images that mirror the current
 * page. A tap on a tab moves the pager, and a swipe reports back through onPageSelected. Both
 * paths first reset every tab to its unselected image with setTabs and then mark one tab. The
 * images come in two sets chosen by SettingsFragment.language being "h" or any other value. A
 * static helper shows or hides the host activity's action bar tab row through reflection.
 */
package com.renrenia.jyotish.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.renrenia.jyotish.R;
import com.renrenia.jyotish.adapter.Adapter;
import com.renrenia.jyotish.adapter.GPSTracker;
import com.renrenia.jyotish.model.Constants;

import java.lang.reflect.Field;

public class MainFragment1 extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private ImageView[] tabs;
	private InterstitialAd interstitial;

	private SharedPreferences preferences;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_tabs, container, false);
		// The index order matches the pager positions 0 to 3 used in onClick and onPageSelected.
		tabs = new ImageView[4];
		tabs[0] = (ImageView) layout.findViewById(R.id.Imgdainik);
		tabs[1] = (ImageView) layout.findViewById(R.id.ImgSaaptahik);
		tabs[2] = (ImageView) layout.findViewById(R.id.ImgMaasik);
		tabs[3] = (ImageView) layout.findViewById(R.id.ImgVaarshik);

		// Tab 0 starts selected, to match the pager's first page.
		if ("h".equals(SettingsFragment.language))
		{tabs[0].setBackgroundResource(R.drawable.dainik_rashifal_tab_selected);
		 tabs[1].setBackgroundResource(R.drawable.saaptahik_rashifal_tab_unselected);
		 tabs[2].setBackgroundResource(R.drawable.maasik_rashifal_tab_unselected);
		 tabs[3].setBackgroundResource(R.drawable.vaarshik_rashifal_tab_unselected);
		}
		else 
		{
			tabs[0].setBackgroundResource(R.drawable.daily_selected);
			 tabs[1].setBackgroundResource(R.drawable.weekly_unselected);
			 tabs[2].setBackgroundResource(R.drawable.monthly_unselected);
			 tabs[3].setBackgroundResource(R.drawable.yearly_unselected);
		}
		
		RelativeLayout rl=(RelativeLayout) layout.findViewById(R.id.dainikLayout);

		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		tabs[2].setOnClickListener(this);
		tabs[3].setOnClickListener(this);
		pager = (ViewPager) layout.findViewById(R.id.pager);
		// The pages come from Adapter built on the child fragment manager, so this fragment owns
		// them, and Adapter is passed the "rashiName" argument.
		Adapter adapter = new Adapter(this.getChildFragmentManager(),getArguments().getString("rashiName"));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// commit() writes "internet_key" as "start" synchronously before the view is returned.
		preferences = getActivity().getSharedPreferences("MyPrefs",getActivity().MODE_PRIVATE);  
	     SharedPreferences.Editor editor = preferences.edit();
	     editor.putString("internet_key", "start");  
	     editor.commit();
	     
	        try {	
	        	// The result is not kept; any NullPointerException from this lookup is swallowed
	        	// so the view is still returned.
	        	Constants.getRashiResponse(getArguments().getString("rashiName"),getActivity());
	        }
	        	catch(NullPointerException e)
             {}
	        	GPSTracker gps=new GPSTracker(getActivity());
		return layout;
	}


	/**
	 * Resets all four tabs to the unselected image of the current language; callers then mark one
	 * tab as selected.
	 */
	private void setTabs() {
		if ("h".equals(SettingsFragment.language)){			
			tabs[0].setBackgroundResource(R.drawable.dainik_rashifal_tab_unselected);
			tabs[1].setBackgroundResource(R.drawable.saaptahik_rashifal_tab_unselected);
			tabs[2].setBackgroundResource(R.drawable.maasik_rashifal_tab_unselected);
			tabs[3].setBackgroundResource(R.drawable.vaarshik_rashifal_tab_unselected);
		}
		else 
		{
			tabs[0].setBackgroundResource(R.drawable.daily_unselected);
			 tabs[1].setBackgroundResource(R.drawable.weekly_unselected);
			 tabs[2].setBackgroundResource(R.drawable.monthly_unselected);
			 tabs[3].setBackgroundResource(R.drawable.yearly_unselected);
		}
	}
   

	@Override
	public void onClick(View v) {
		// setCurrentItem also triggers onPageSelected when the page changes, which marks the same
		// tab again. Both methods must therefore keep the same index-to-image mapping.
		setTabs();
		switch (v.getId()) {
		case R.id.Imgdainik:
			pager.setCurrentItem(0);
			if ("h".equals(SettingsFragment.language))
				tabs[0].setBackgroundResource(R.drawable.dainik_rashifal_tab_selected);
			else
				tabs[0].setBackgroundResource(R.drawable.daily_selected);

			

		
			break;
		case R.id.ImgSaaptahik:
			pager.setCurrentItem(1);
			if ("h".equals(SettingsFragment.language))
				tabs[1].setBackgroundResource(R.drawable.saaptahik_rashifal_tab_selected);
			else
				tabs[1].setBackgroundResource(R.drawable.weekly_selected);
				
		
			
			break;
		case R.id.ImgMaasik:
			if ("h".equals(SettingsFragment.language))
				tabs[2].setBackgroundResource(R.drawable.maasik_rashifal_tab_selected);  
			else
				tabs[2].setBackgroundResource(R.drawable.monthly_selected);
		
			pager.setCurrentItem(2);
			
			break;
		case R.id.ImgVaarshik:
			pager.setCurrentItem(3);	
			if ("h".equals(SettingsFragment.language))
			     tabs[3].setBackgroundResource(R.drawable.vaarshik_rashifal_tab_selected);	
			else
				tabs[3].setBackgroundResource(R.drawable.yearly_selected);		
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	}

	@Override
	public void onPageSelected(int position) {
		setTabs();		
		// A position outside 0 to 3 leaves every tab unselected after setTabs.
		switch (position) {
		case 0:
			if ("h".equals(SettingsFragment.language))
				tabs[0].setBackgroundResource(R.drawable.dainik_rashifal_tab_selected);
			else
				tabs[0].setBackgroundResource(R.drawable.daily_selected);
		     
			break;
		case 1:
			
		     if ("h".equals(SettingsFragment.language))
				tabs[1].setBackgroundResource(R.drawable.saaptahik_rashifal_tab_selected);
			else
				tabs[1].setBackgroundResource(R.drawable.weekly_selected);
			
			break;
		case 2:
			
		     if ("h".equals(SettingsFragment.language))
				tabs[2].setBackgroundResource(R.drawable.maasik_rashifal_tab_selected);
			else
				tabs[2].setBackgroundResource(R.drawable.monthly_selected);
			
			break;
		case 3:
			
		     if ("h".equals(SettingsFragment.language))
				tabs[3].setBackgroundResource(R.drawable.vaarshik_rashifal_tab_selected);
			else
				tabs[3].setBackgroundResource(R.drawable.yearly_selected);
		
			
			break;
		
		}
	}	
	
	/**
	 * Finds the system "action_bar_container" view and reads its private mTabContainer field to
	 * show the tab row when b is true or hide it with GONE. Any failure, such as a missing view or
	 * field, is caught, and the call then does nothing.
	 */
	public static void setActionBarNavigationVisibility(Activity activity,boolean b) {
	    int navigationTabsContainerResId = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
	    View navigationTabsContainer = activity.findViewById(navigationTabsContainerResId);
	    try {
	        Field mTabContainerField = navigationTabsContainer.getClass().getDeclaredField("mTabContainer");
	        if (mTabContainerField != null) {
	            mTabContainerField.setAccessible(true);
	            View tabContainer = (View) mTabContainerField.get(navigationTabsContainer);
	            if (tabContainer != null) {
	                tabContainer.setVisibility(b? View.VISIBLE : View.GONE);
	            }
	        }
	    } catch (Exception e) {
	    }
	}	
}
