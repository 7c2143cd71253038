/*
 * Builds four pager pages from one layout and fills their text views with strings read from the
 * private "MyPrefs" SharedPreferences, each position reading its own set of keys. instantiateItem
 * inflates the page, adds it to the ViewPager container and returns the root view itself as the
 * page key. isViewFromObject and destroyItem rely on that by casting the key back to
 * RelativeLayout, so the layout's root must be a RelativeLayout.
 */
package com.renrenia.jyotish.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenia.jyotish.R;

public class ViewPagerForRashifalAdapter extends PagerAdapter {
	private final Context context;
	 
	public ViewPagerForRashifalAdapter( Activity con ){
		
		context = con;
	}

	 @Override
	 public int getCount() {
		return 4;
	 }

	 @Override
	 public boolean isViewFromObject(View view, Object object) {
	  return view == ((RelativeLayout) object);
	 }

	 @Override
	 public Object instantiateItem(ViewGroup container, int position) {
	  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  // Inflated with attachToRoot false, so the explicit addView below is the only step that
	  // attaches the page to the pager.
	  final View itemView = inflater.inflate(R.layout.data_in_rashifal, container, false);
	  final TextView txtRashiDesc = (TextView) itemView.findViewById(R.id.textView4);
	  final TextView textRashiColor = (TextView) itemView.findViewById(R.id.textView7);
	  final TextView textRashiColorDesc = (TextView) itemView.findViewById(R.id.textColordesc);
	  final TextView textRashiNumber = (TextView) itemView.findViewById(R.id.textView5);
      final TextView txtRashiNumberDesc = (TextView) itemView.findViewById(R.id.textView10);
	  ((ViewPager) container).addView(itemView);
	  // Preferences are read on every instantiation, so a page rebuilt after scrolling away shows
	  // whatever is stored at that moment; a missing key yields null, which setText shows as empty
	  // text.
	  SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	  // Positions 0 to 2 read the description key plus four keys whose letter is D, W or M, so
	  // position 1 reads KeyWRLC, KeyWRLN, KeyWRLCD and KeyWRLND; position 3 sets only the
	  // description, leaving the other four views as the layout defines them.
	  switch (position) {
	  case 0:
		  txtRashiDesc.setText(pref.getString("KeyRashiDescDaily", null));
		  textRashiColor.setText(pref.getString("KeyDRLC", null));
		  textRashiNumber.setText(pref.getString("KeyDRLN", null));
		  
		  textRashiColorDesc.setText(pref.getString("KeyDRLCD", null));
		  txtRashiNumberDesc.setText(pref.getString("KeyDRLND", null));

	    break;
	  case 1:
		  txtRashiDesc.setText(pref.getString("KeyRashiDescWeek", null));
		  textRashiColor.setText(pref.getString("KeyWRLC", null));
		  textRashiNumber.setText(pref.getString("KeyWRLN", null));
		  textRashiColorDesc.setText(pref.getString("KeyWRLCD", null));
		  txtRashiNumberDesc.setText(pref.getString("KeyWRLND", null));

	   break;
	  case 2:
		  txtRashiDesc.setText(pref.getString("KeyRashiDescMonth", null));
		  textRashiColor.setText(pref.getString("KeyMRLC", null));
		  textRashiNumber.setText(pref.getString("KeyMRLN", null));
		  textRashiColorDesc.setText(pref.getString("KeyMRLCD", null));
		  txtRashiNumberDesc.setText(pref.getString("KeyMRLND", null));
		  break;
	  case 3:
		  txtRashiDesc.setText(pref.getString("KeyRAshiDescYear", null));
	   break;
	 }

	  
	    return itemView;
	 }

	 @Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
	  ((ViewPager) container).removeView((RelativeLayout) object);
	 }
	}
