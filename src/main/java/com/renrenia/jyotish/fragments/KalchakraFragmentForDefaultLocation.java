/*
 * Draws a one-day timeline where one pixel stands for one minute, placing three bars and a
 * current-time marker by their top margins and heights. onCreateView only inflates the layout and
 * registers a one-shot global layout listener, and all the sizing, parsing and wiring runs inside
 * that listener once the scroll view has a measured width. The bar times and the city name come
 * from the "MyPrefs" SharedPreferences as 12-hour strings, which are parsed into minutes from
 * midnight. Tapping a bar or its tag opens KaalDescription with the tapped view's id, and the
 * options menu opens DefaultLocation.
 */
package com.renrenia.jyotish.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.jyotish.DefaultLocation;
import com.renrenia.jyotish.KaalDescription;
import com.renrenia.jyotish.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class KalchakraFragmentForDefaultLocation extends Fragment
{
	/**
	 * Intent extra key under which the tapped view's resource id is sent, so KaalDescription can
	 * tell which bar or tag was tapped.
	 */
	private static final String KAAL="kaal";

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState)
	{
		// All lookups below come from this inflated view, and each one is final so the anonymous
		// listeners can capture it.
		final View rootView=inflater.inflate(R.layout.kaal_chakra,container, false);

		final ImageView imgrahu=(ImageView) rootView.findViewById(R.id.imageView2);
		final ImageView imgsubh=(ImageView) rootView.findViewById(R.id.imageView3);
		final ImageView imgpuja=(ImageView) rootView.findViewById(R.id.imageView4);
		final TextView txtrahu=(TextView) rootView.findViewById(R.id.textView26);
		final TextView txtsubh=(TextView) rootView.findViewById(R.id.textView27);
		final TextView txtpuja=(TextView) rootView.findViewById(R.id.textView28);
		final TextView txtplace=(TextView) rootView.findViewById(R.id.textView29);
		final ImageView imgtim=(ImageView) rootView.findViewById(R.id.imageView8);
		final TextView imgPoojaTag=(TextView) rootView.findViewById(R.id.tetxviewpuja);
		final TextView imgRahuTag=(TextView) rootView.findViewById(R.id.tetxviewrahu);
		final TextView imgSubhTag=(TextView) rootView.findViewById(R.id.tetxviewshubh);
		final Button btn=(Button) rootView.findViewById(R.id.buttonfocus);
		final RelativeLayout layout=(RelativeLayout) rootView.findViewById(R.id.rlvlyout);
		final TextView tvplace=(TextView) rootView.findViewById(R.id.textView25);
		// Any language setting other than "h" switches this label to English, and "h" keeps the
		// layout's own text.
		if(!"h".equals(SettingsFragment.language))
		{
			tvplace.setText("Place:");
		}
		final ScrollView scrollView=(ScrollView) rootView.findViewById(R.id.scrollView1);
		ViewTreeObserver vto=scrollView.getViewTreeObserver();
		
		// Measured widths are only known after a layout pass, so the sizing and placement wait for
		// this callback instead of running directly in onCreateView.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			  @Override
			  public void onGlobalLayout() {

			        // Removing the listener first makes the body run once, because the
			        // layout-param changes below cause another layout pass that would otherwise
			        // call it again.
			        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener( this);
				    int width = scrollView.getMeasuredWidth();  
				    // Each of the three bars gets a third of the width left after 50 pixels are
				    // set aside, for example (1080-50)/3 = 343.
				    int finalwidth=(width-50)/3;
				    RelativeLayout.LayoutParams rahu=(RelativeLayout.LayoutParams)imgrahu.getLayoutParams();
				    RelativeLayout.LayoutParams shubh=(RelativeLayout.LayoutParams)imgsubh.getLayoutParams();
				    RelativeLayout.LayoutParams puja=(RelativeLayout.LayoutParams)imgpuja.getLayoutParams();
				    RelativeLayout.LayoutParams time=(RelativeLayout.LayoutParams)imgtim.getLayoutParams();
				    RelativeLayout.LayoutParams btnmargin=(RelativeLayout.LayoutParams)btn.getLayoutParams();
				    rahu.width=finalwidth;
				    shubh.width=finalwidth;
				    puja.width=finalwidth;
				    final Calendar calendar=Calendar.getInstance();
					int hour=calendar.get(Calendar.HOUR_OF_DAY);
					int minute=calendar.get(Calendar.MINUTE);
					
					// getActivity() is used here, inside a callback that runs after the fragment
					// is attached and laid out.
					final SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);

		            // Creating an Editor object to edit(write to the file)
					final SharedPreferences.Editor editor = preferences.edit();

		            // Each time the timeline is laid out, this key is overwritten with
		            // "secondtime", and commit() writes it synchronously before the values are
		            // read back.
		            editor.putString("DefaultLocation", "secondtime");
		            editor.commit();
		            
					// The keys are read with a null default, and the rahu and abhi values are used
					// below without a null check, so they must already be stored before this view
					// is shown.
					final String valuerahustart = preferences.getString("KeyRS1", null);
					final String valuerahuend = preferences.getString("KeyRE1", null);
					final String valueabhistart = preferences.getString("KeyAS1", null);
					final String valueabhiend = preferences.getString("KeyAE1", null);
					final String valuepujastart = preferences.getString("KeyPS1", null);
					final String valuepujaend = preferences.getString("KeyPE1", null);
					final String cityInShared = preferences.getString("CityValue1", null);
					final LocationManager lcnMgr = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					// Both branches set the same text, so the stored city is shown whatever the
					// provider state is.
					if(lcnMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)&& lcnMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					{
						txtplace.setText(cityInShared);
					}
					else
					{
						txtplace.setText(cityInShared);
					}
					
					// The marker's top margin is the current minute of the day less 10, so at
					// 14:05 it is 14*60+5-10 = 835 pixels.
					int timeMargin=(hour*60+minute)-10;
					time.topMargin=timeMargin;
					// The button sits 200 pixels below the marker with a fixed 40-pixel height,
					// and giving it focus lets the enclosing ScrollView bring that area into view.
					btnmargin.topMargin=timeMargin+200;
					btnmargin.height=40;
					btn.requestFocus();
					

					// Force the overflow menu to show even on devices with a hardware menu key
					try {
						ViewConfiguration config = ViewConfiguration.get(getActivity());
						Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
						if(menuKeyField != null) {
							menuKeyField.setAccessible(true);
							menuKeyField.setBoolean(config, false);
						}
					} catch (Exception ex) {
						// If the reflective lookup or the write fails, the error is only logged
						// and the screen continues as usual.
						Log.e(KalchakraFragmentForDefaultLocation.class.getSimpleName(), ex.getMessage());
					}
					
					
					// The three bars and the three tags below each start KaalDescription the same
					// way, and only the view id placed in the extra differs.
					imgrahu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent in1=new Intent(getActivity(),KaalDescription.class);
							in1.putExtra(KAAL, v.getId());
							startActivity(in1);
						}
					});
					imgsubh.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent in2=new Intent(getActivity(),KaalDescription.class);
							in2.putExtra(KAAL, v.getId());
							startActivity(in2);
						}
					});
					imgpuja.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent in3=new Intent(getActivity(),KaalDescription.class);
							in3.putExtra(KAAL, v.getId());
							startActivity(in3);
						}
					});
					

					imgRahuTag.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent in1=new Intent(getActivity(),KaalDescription.class);
							in1.putExtra(KAAL, v.getId());
							startActivity(in1);
						}
					});
					imgSubhTag.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent in2=new Intent(getActivity(),KaalDescription.class);
							in2.putExtra(KAAL, v.getId());
							startActivity(in2);
						}
					});
					imgPoojaTag.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent in3=new Intent(getActivity(),KaalDescription.class);
							in3.putExtra(KAAL, v.getId());
							startActivity(in3);
						}
					});
					
					// Times are stored as "5 PM", "10 PM", "5:30 PM" or "10:30 PM"
					int rahustartmin=0;
					int rahustarthr=0;
					int rahuendmin=0;
					int rahuendhr=0;
					switch(valuerahustart.length()) {
					    case 4 :
					    	// For "5 PM" the hour is '5'-48 = 5, and charAt(2) is 'P', so the hour
					    	// becomes 17.
					    	rahustarthr=valuerahustart.charAt(0)-48;
					    	rahustartmin=0;
							if(valuerahustart.charAt(2)=='P'&& rahustarthr!=12)
							{
									// Only PM hours other than 12 get 12 added, so "12 PM" stays
									// 12, and in this parser "12 AM" also stays 12.
									rahustarthr+=12;
							}
					        break;
					    case 5 :
					    	rahustarthr=(valuerahustart.charAt(0)-48)*10+valuerahustart.charAt(1)-48;
					    	rahustartmin=0;
							if(valuerahustart.charAt(3)=='P'&& rahustarthr!=12)
							{
									rahustarthr+=12;
							}
					        break;
					    case 7 :
					    	rahustarthr=valuerahustart.charAt(0)-48;
					    	rahustartmin=(valuerahustart.charAt(2)-48)*10+valuerahustart.charAt(3)-48;
					    	if(valuerahustart.charAt(5)=='P'&& rahustarthr!=12)
							{
									rahustarthr+=12;
							}
					        break;
					    case 8 :
					    	// For "10:30 PM" the hour is 1*10+0 = 10 and the minutes are 3*10+0 =
					    	// 30, and charAt(6) is 'P', so the result is 22:30.
					    	rahustarthr=(valuerahustart.charAt(0)-48)*10+valuerahustart.charAt(1)-48;
					    	rahustartmin=(valuerahustart.charAt(3)-48)*10+valuerahustart.charAt(4)-48;
					    	if(valuerahustart.charAt(6)=='P'&& rahustarthr!=12)
					    	{
					    		rahustarthr+=12;
					    	}
					        break;
					    // Any other length leaves the hour and minutes at 0, so the bar is placed
					    // at midnight.
					    default : 
					}
					
					switch(valuerahuend.length()) {
				    case 4 :
				    	rahuendhr=valuerahuend.charAt(0)-48;
				    	rahuendmin=0;
						if(valuerahuend.charAt(2)=='P'&& rahuendhr!=12)
						{
								rahuendhr+=12;
						}
				        break;
				    case 5 :
				    	rahuendhr=(valuerahuend.charAt(0)-48)*10+valuerahuend.charAt(1)-48;
				    	rahuendmin=0;
						if(valuerahuend.charAt(3)=='P'&& rahuendhr!=12)
						{
								rahuendhr+=12;
						}
				        break;
				    case 7 :
				    	rahuendhr=valuerahuend.charAt(0)-48;
				    	rahuendmin=(valuerahuend.charAt(2)-48)*10+valuerahuend.charAt(3)-48;
						if(valuerahuend.charAt(5)=='P'&& rahuendhr!=12)
						{
							rahuendhr+=12;
						}
				        break;
				    case 8 :
				    	rahuendhr=(valuerahuend.charAt(0)-48)*10+valuerahuend.charAt(1)-48;
				    	rahuendmin=(valuerahuend.charAt(3)-48)*10+valuerahuend.charAt(4)-48;
				    	if(valuerahuend.charAt(6)=='P'&& rahuendhr!=12)
				    	{
				    		rahuendhr+=12;
				    	}
				        break;
				    default : 
				}
					// The duration borrows an hour when the end minutes are smaller, so 17:30 to
					// 19:15 gives 2 hours, then 1 hour and 45 minutes, which is 105 pixels.
					int rahuhr=rahuendhr-rahustarthr;
					int rahumin=0;
					if(rahustartmin>rahuendmin)
					{
						rahumin=60-(rahustartmin-rahuendmin);
						rahuhr--;
					}
					else
					{
						rahumin=rahuendmin-rahustartmin;
					}
					// The height is in pixels at one per minute, and the top margin is the start
					// time in minutes, so 17:30 sits at 1050 pixels.
					rahu.height=rahuhr*60+rahumin;
					rahu.topMargin=(rahustarthr*60)+rahustartmin;
					// Very short periods are stretched to 15 pixels so the bar stays visible and
					// can be tapped, and a negative duration is also clamped here.
					if(rahu.height<15)
					{
						rahu.height=15;
					}
					txtrahu.setText(valuerahustart+"~"+valuerahuend);
					
					// Requesting the options menu here means the menu is only enabled after the
					// first layout pass has run this callback.
					setHasOptionsMenu(true);

					
					// The second period is parsed and drawn the same way as the one above, with
					// the same length cases and the same 12 PM and 12 AM handling.
					int abhistartmin=0;
					int abhistarthr=0;
					int abhiendmin=0;
					int abhiendhr=0;
					switch(valueabhistart.length()) {
					    case 4 :
					    	abhistarthr=valueabhistart.charAt(0)-48;
					    	abhistartmin=0;
							if(valueabhistart.charAt(2)=='P'&& abhistarthr!=12)
							{
									abhistarthr+=12;
							}
					        break;
					    case 5 :
					    	abhistarthr=(valueabhistart.charAt(0)-48)*10+valueabhistart.charAt(1)-48;
					    	abhistartmin=0;
							if(valueabhistart.charAt(3)=='P'&& abhistarthr!=12)
							{
									abhistarthr+=12;
							}
					        break;
					    case 7 :
					    	abhistarthr=valueabhistart.charAt(0)-48;
					    	abhistartmin=(valueabhistart.charAt(2)-48)*10+valueabhistart.charAt(3)-48;
					    	if(valueabhistart.charAt(5)=='P'&& abhistarthr!=12)
							{
									abhistarthr+=12;
							}
					        break;
					    case 8 :
					    	abhistarthr=(valueabhistart.charAt(0)-48)*10+valueabhistart.charAt(1)-48;
					    	abhistartmin=(valueabhistart.charAt(3)-48)*10+valueabhistart.charAt(4)-48;
					    	if(valueabhistart.charAt(6)=='P'&& abhistarthr!=12)
					    	{
					    		abhistarthr+=12;
					    	}
					        break;
					    default : 
					}
					
					switch(valueabhiend.length()) {
				    case 4 :
				    	abhiendhr=valueabhiend.charAt(0)-48;
				    	abhiendmin=0;
						if(valueabhiend.charAt(2)=='P'&& abhiendhr!=12)
						{
								abhiendhr+=12;
						}
				        break;
				    case 5 :
				    	abhiendhr=(valueabhiend.charAt(0)-48)*10+valueabhiend.charAt(1)-48;
				    	abhiendmin=0;
						if(valueabhiend.charAt(3)=='P'&& abhiendhr!=12)
						{
								abhiendhr+=12;
						}
				        break;
				    case 7 :
				    	abhiendhr=valueabhiend.charAt(0)-48;
				    	abhiendmin=(valueabhiend.charAt(2)-48)*10+valueabhiend.charAt(3)-48;
						if(valueabhiend.charAt(5)=='P'&& abhiendhr!=12)
						{
							abhiendhr+=12;
						}
				        break;
				    case 8 :
				    	abhiendhr=(valueabhiend.charAt(0)-48)*10+valueabhiend.charAt(1)-48;
				    	abhiendmin=(valueabhiend.charAt(3)-48)*10+valueabhiend.charAt(4)-48;
				    	if(valueabhiend.charAt(6)=='P'&& abhiendhr!=12)
				    	{
				    		abhiendhr+=12;
				    	}
				        break;
				    default : 
				}
					int abhihr=abhiendhr-abhistarthr;
					int abhimin=0;
					if(abhistartmin>abhiendmin)
					{
						abhimin=60-(abhistartmin-abhiendmin);
						abhihr--;
					}
					else
					{
						abhimin=abhiendmin-abhistartmin;
					}
					shubh.height=abhihr*60+abhimin;
					shubh.topMargin=(abhistarthr*60)+abhistartmin;
					if(shubh.height<15)
					{
						shubh.height=15;
					}
					txtsubh.setText(valueabhistart+"~"+valueabhiend);

					// The third period is optional, and only when both its stored start and end
					// exist is its bar sized and placed.
					if(valuepujastart!=null&& valuepujaend!=null) {
						int pujastartmin = 0;
						int pujastarthr = 0;
						int pujaendmin = 0;
						int pujaendhr = 0;
						switch (valuepujastart.length()) {
							case 4:
								pujastarthr = valuepujastart.charAt(0) - 48;
								pujastartmin = 0;
								if (valuepujastart.charAt(2) == 'P' && pujastarthr != 12) {
									pujastarthr += 12;
								}
								break;
							case 5:
								pujastarthr = (valuepujastart.charAt(0) - 48) * 10 + valuepujastart.charAt(1) - 48;
								pujastartmin = 0;
								if (valuepujastart.charAt(3) == 'P' && pujastarthr != 12) {
									pujastarthr += 12;
								} else if (valuepujastart.charAt(3) == 'A' && pujastarthr == 12) {
									pujastarthr = 0;
								}
								break;
							case 7:
								pujastarthr = valuepujastart.charAt(0) - 48;
								pujastartmin = (valuepujastart.charAt(2) - 48) * 10 + valuepujastart.charAt(3) - 48;
								if (valuepujastart.charAt(5) == 'P' && pujastarthr != 12) {
									pujastarthr += 12;
								}
								break;
							case 8:
								pujastarthr = (valuepujastart.charAt(0) - 48) * 10 + valuepujastart.charAt(1) - 48;
								pujastartmin = (valuepujastart.charAt(3) - 48) * 10 + valuepujastart.charAt(4) - 48;
								if (valuepujastart.charAt(6) == 'P' && pujastarthr != 12) {
									pujastarthr += 12;
								} else if (valuepujastart.charAt(6) == 'A' && pujastarthr == 12) {
									pujastarthr = 0;
								}
								break;
							default:
						}

						switch (valuepujaend.length()) {
							case 4:
								pujaendhr = valuepujaend.charAt(0) - 48;
								pujaendmin = 0;
								if (valuepujaend.charAt(2) == 'P' && pujaendhr != 12) {
									pujaendhr += 12;
								}
								break;
							case 5:
								pujaendhr = (valuepujaend.charAt(0) - 48) * 10 + valuepujaend.charAt(1) - 48;
								pujaendmin = 0;
								if (valuepujaend.charAt(3) == 'P' && pujaendhr != 12) {
									pujaendhr += 12;
								} else if (valuepujaend.charAt(3) == 'A' && pujaendhr == 12) {
									pujaendhr = 0;
								}
								break;
							case 7:
								pujaendhr = valuepujaend.charAt(0) - 48;
								pujaendmin = (valuepujaend.charAt(2) - 48) * 10 + valuepujaend.charAt(3) - 48;
								if (valuepujaend.charAt(5) == 'P' && pujaendhr != 12) {
									pujaendhr += 12;
								}
								break;
							case 8:
								pujaendhr = (valuepujaend.charAt(0) - 48) * 10 + valuepujaend.charAt(1) - 48;
								pujaendmin = (valuepujaend.charAt(3) - 48) * 10 + valuepujaend.charAt(4) - 48;
								if (valuepujaend.charAt(6) == 'P' && pujaendhr != 12) {
									pujaendhr += 12;
								} else if (valuepujaend.charAt(6) == 'A' && pujaendhr == 12) {
									pujaendhr = 0;
								}
								break;
							default:
						}
						// The duration, the placement and the 15-pixel minimum follow the same
						// arithmetic as the other two bars.
						int pujahr = pujaendhr - pujastarthr;
						int pujamin = 0;
						if (pujastartmin > pujaendmin) {
							pujamin = 60 - (pujastartmin - pujaendmin);
							pujahr--;
						} else {
							pujamin = pujaendmin - pujastartmin;
						}
						puja.height = pujahr * 60 + pujamin;
						puja.topMargin = (pujastarthr * 60) + pujastartmin;
						if (puja.height < 15) {
							puja.height = 15;
						}
						txtpuja.setText(valuepujastart + "~" + valuepujaend);
					}
					else
					{
						// With no stored third period, a long toast in Hindi or English says so,
						// and its bar, time text and tag are removed from the layout with GONE so
						// they take no space.
						if("h".equals(SettingsFragment.language)) {
							Toast.makeText(getActivity(), "आज के लिए कोई पूजा काल नहीं है।", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(getActivity(), "No pooja kaal for today.", Toast.LENGTH_LONG).show();
						}
						txtpuja.setVisibility(View.GONE);
						imgpuja.setVisibility(View.GONE);
						imgPoojaTag.setVisibility(View.GONE);
					}


	}
	});

		// This view is returned before the listener has run, so the bars first appear with the
		// layout's own sizes until the first layout pass adjusts them.
		return rootView;
	}


	/**
	 * This is called only because setHasOptionsMenu(true) was requested inside the layout
	 * callback, and it adds the menu_button items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_button, menu);
	}

	/**
	 * The settings item opens DefaultLocation and reports the event as handled, and any other item
	 * is passed on to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected;

		if (R.id.action_settings==item.getItemId())
		{
			Intent intent = new Intent (getActivity(),DefaultLocation.class);
			startActivity(intent);

			selected=true;
		}
		else {
			selected = super.onOptionsItemSelected(item);
		}
		return selected;
	}
}
