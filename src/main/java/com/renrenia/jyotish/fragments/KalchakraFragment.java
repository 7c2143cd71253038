/*
 * Shows today's Rahu kaal, Abhijit (shubh) kaal and puja kaal as bars on a vertical 24-hour
 * timeline, with a marker at the current time. onCreateView first looks for a cached entry dated
 * today; if there is one it draws at once, and if not it fetches the data, or offers a retry
 * dialog when there is no network. Fetching is a chain of AsyncTasks: GetToken gets a token, then
 * starts GetKaal (saved state and city) or GetKaalByLatLong (last known position). Either of those
 * saves the parsed times under today's date and redraws. The tasks hand data to each other through
 * fields (tokenValue, the two URLs, the time strings and pDialog), so each step relies on the one
 * before it having set them.
 */
package com.renrenia.jyotish.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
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

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.renrenia.jyotish.DefaultLocation;
import com.renrenia.jyotish.Handler.ServiceHandler;
import com.renrenia.jyotish.KaalDescription;
import com.renrenia.jyotish.R;
import com.renrenia.jyotish.controlers.ConnectivityController;
import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.GetKaalResponse;
import com.renrenia.jyotish.model.SaveDateBasedOnDate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws the timeline at one pixel per minute of the day, so any layout margin or height set here
 * is a count of minutes, with midnight at zero.
 */
public class KalchakraFragment extends Fragment {

	/**
	 * The three txt views show each period's "start~end" text and the place name; the three Tag
	 * views are clickable labels that open the same description screen as their bar images.
	 */
	private TextView txtrahu,txtsubh,txtpuja,txtplace,imgPoojaTag,imgRahuTag,imgSubhTag;
	/**
	 * Bars for Rahu, Abhijit and puja kaal, plus imgtim, the current-time marker whose top margin
	 * is set from the clock.
	 */
	private ImageView imgrahu,imgsubh,imgpuja,imgtim;
	private View rootView;
	/**
	 * Layout params of the bars and marker. They are captured inside the layout listener in
	 * setKaalChakraData and changed in place, so the views pick up the new sizes on their next
	 * layout pass.
	 */
	private RelativeLayout.LayoutParams rahu,shubh,puja,time;
	/**
	 * Params of the invisible focus button that is placed just below the time marker.
	 */
	private RelativeLayout.LayoutParams btnmargin;
	private Button btn;
	/**
	 * Intent extra key under which the clicked view's id is sent to KaalDescription.
	 */
	private static final String KAAL = "kaal";

	// Parsing the JSon Kaal

	private String abhijitkalStartTime;
	/**
	 * Written by GetKaal or GetKaalByLatLong on a background thread, then copied into a
	 * GetKaalResponse for the cache. setKaalChakraData reads from that cache, not from these
	 * fields.
	 */
	private String abhijitkalEndTime;
	private String rahukalStartTime;
	private String rahukalEndTime;
	private String pujakalStartTime;
	private String pujakalEndTime;

	/**
	 * JSON keys of the kaal response. The parsers and the cached GetKaalResponse expect these
	 * exact names.
	 */
	private static final String ABHIJIT_START = "abhijitkalStartTime";
	private static final String ABHIJIT_END = "abhijitkalEndTime";

	private static final String RAHU_START = "rahukalStartTime";
	private static final String RAHU_END = "rahukalEndTime";

	private static final String POOJA_START = "pujakalStartTime";
	private static final String POOJA_END = "pujakalEndTime";

	/**
	 * CITY_NAME_ENGLISH and CITY_NAME_HINDI are also exposed through the public static getters
	 * further down.
	 */
	private static final String CITY_NAME = "cityname";
	private static final String CITY_NAME_ENGLISH = "citynameE";
	private static final String CITY_NAME_HINDI = "citynameH";
	/**
	 * Keys of the token response read by GetToken.
	 */
	private static final String TOKEN = "token";
	private static final String TTL = "Ttl";
	/**
	 * Created in GetToken.onPreExecute and dismissed by whichever kaal task runs next, so it stays
	 * on screen through both network calls.
	 */
	private ProgressDialog pDialog;
	/**
	 * Container of the timeline content. It is hidden while a fetch is pending and shown again
	 * once cached data has been drawn.
	 */
	private RelativeLayout rlv;

	// variable to get the state by shared pref
	private String statebyShared, tokenValue, cityNameE, cityNameH, cityName;
	private String citybyShared;
	/**
	 * Request URLs built in GetToken.onPostExecute. Only the one matching the chosen task is set
	 * before that task runs.
	 */
	private String finalkaalurl, finalKaalByLatLong;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		// Every view lookup below depends on this layout having been inflated first.
		rootView = inflater.inflate(R.layout.kaal_chakra, container, false);

		imgrahu = (ImageView) rootView.findViewById(R.id.imageView2);

		imgsubh = (ImageView) rootView.findViewById(R.id.imageView3);

		imgpuja = (ImageView) rootView.findViewById(R.id.imageView4);

		txtrahu = (TextView) rootView.findViewById(R.id.textView26);

		txtsubh = (TextView) rootView.findViewById(R.id.textView27);

		txtpuja = (TextView) rootView.findViewById(R.id.textView28);

		txtplace = (TextView) rootView.findViewById(R.id.textView29);
		
		TextView txtsthan = (TextView) rootView.findViewById(R.id.textView25);

		imgtim = (ImageView) rootView.findViewById(R.id.imageView8);
		
		imgPoojaTag = (TextView) rootView.findViewById(R.id.tetxviewpuja);
		
		imgRahuTag = (TextView) rootView.findViewById(R.id.tetxviewrahu);
		
		imgSubhTag = (TextView) rootView.findViewById(R.id.tetxviewshubh);
		
		btn = (Button) rootView.findViewById(R.id.buttonfocus);
		
		rlv = (RelativeLayout) rootView.findViewById(R.id.rlvlyout);

		
		// The layout's own label is only replaced when the language is not Hindi.
		if(!"h".equals(SettingsFragment.language)){
			txtsthan.setText("Place:");
		}

		// Requesting the Ads for the layout and loading it
		PublisherAdView adView = (PublisherAdView) rootView.findViewById(R.id.adView);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey flag to false.
		// The system then behaves as if the device had no hardware menu key, so the action bar
		// shows its overflow menu. Any failure is only logged.
		try {
			ViewConfiguration config = ViewConfiguration.get(getActivity());
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			Log.e(KalchakraFragment.class.getSimpleName(), ex.getMessage());
		}

		// The cached entry counts as fresh only when its stored date string matches today
		// formatted with the same Constants.DATE_FORMAT used when saving.
		SaveDateBasedOnDate kaalchakra = RaftarDataController.getInstance(getActivity())
				.getKaalBasedOnState();

		// When the cache is missing or from another day, the content is hidden until a fetch
		// finishes. With a network the fetch chain starts; without one the user gets a dialog that
		// can retry.
		if (kaalchakra == null || !kaalchakra.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {
			rlv.setVisibility(View.GONE);
			if(!ConnectivityController.isNetworkAvailable(getActivity())){					
				if ("h".equals(SettingsFragment.language)) {	
					showAlartDialog(getActivity(),
							Constants.INTERNET_MESSAGE_HINDI[0],
							Constants.INTERNET_MESSAGE_HINDI[1]);
				} else {
					showAlartDialog(getActivity(),
							Constants.INTERNET_MESSAGE[0],
							Constants.INTERNET_MESSAGE[1]);
				}						
			}else{
				// Starts the chain GetToken, then GetKaal or GetKaalByLatLong. The last task draws
				// the data and shows rlv.
				new GetToken().execute();
			}
		}else{
			// The cache already holds today's data, so it is drawn with no network call.
			setKaalChakraData();
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is only shown after setHasOptionsMenu(true), which is called in
		// setKaalChakraData once the data has been drawn.
		inflater.inflate(R.menu.menu_button, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (R.id.action_settings == item.getItemId()) {
			// Opens the location settings screen. A different place is picked up on the next
			// fetch, which happens when the cache is stale.
			startActivity(new Intent(getActivity(), DefaultLocation.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Defers all sizing until the scroll view has been measured, because bar widths come from its
	 * measured width. Reads the cached entry again, so callers must make sure a cached entry
	 * exists before calling.
	 */
	private void setKaalChakraData() {
		final ScrollView scrollView= (ScrollView) rootView.findViewById(R.id.scrollView1);
		ViewTreeObserver vto = scrollView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				// Removes the listener on its first call so the bars are laid out once, not on
				// every later layout pass.
				scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				int width = scrollView.getMeasuredWidth();
				// Splits the width less a 50 px allowance evenly among the three bars. For
				// example, 1080 px gives (1080 - 50) / 3 = 343 px each.
				int finalwidth=((width-50)/3);

				rahu = (RelativeLayout.LayoutParams) imgrahu.getLayoutParams();
				shubh = (RelativeLayout.LayoutParams) imgsubh.getLayoutParams();
				puja = (RelativeLayout.LayoutParams) imgpuja.getLayoutParams();
				time = (RelativeLayout.LayoutParams) imgtim.getLayoutParams();
				btnmargin = (RelativeLayout.LayoutParams) btn.getLayoutParams();

				rahu.width = finalwidth;
				shubh.width = finalwidth;
				puja.width = finalwidth;
				Calendar calendar = Calendar.getInstance();
				int hour = calendar.get(Calendar.HOUR_OF_DAY); 
				int minute = calendar.get(Calendar.MINUTE);

				//Read the saved kaal data
				SaveDateBasedOnDate kaalchakra = RaftarDataController.getInstance(getActivity())
						.getKaalBasedOnState();
				// Assumes the cache holds a GetKaalResponse. Both fetch tasks store that type.
				GetKaalResponse kaalResponse = (GetKaalResponse) kaalchakra.getData();				
				String valuerahustart=kaalResponse.getRahukalStartTime();
				String valuerahuend= kaalResponse.getRahukalEndTime();
				String valueabhistart= kaalResponse.getAbhijitkalStartTime();
				String valueabhiend= kaalResponse.getAbhijitkalEndTime();

				final String valuepujastart= kaalResponse.getPujakalStartTime();
				final String valuepujaend= kaalResponse.getPujakalEndTime();
				String cityInShared;
				// Get the CityName in the selected language
				if("h".equals(SettingsFragment.language)){
					cityInShared = kaalResponse.getCityNameH();
				}else{
					cityInShared = kaalResponse.getCityNameE();
				}

				LocationManager lcnMgr = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
				if (lcnMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && lcnMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					txtplace.setText(cityInShared);
				}else{
					txtplace.setText(cityInShared);
				}

				//Calculate Margin for the Current time 

				int timeMargin= hour*60+minute-10;

				time.topMargin=timeMargin;

				// Places the focus button 200 px below the marker, so that giving it focus makes
				// the scroll view bring the current time into view.
				btnmargin.topMargin=timeMargin+200;
				
				btnmargin.height=40;
				
				btn.requestFocus();
				
				// Each bar and each label sends its own view id as the "kaal" extra, so
				// KaalDescription must recognise the ids of both the images and the Tag text
				// views.
				imgrahu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent in1 = new Intent(getActivity(),
								KaalDescription.class);

						in1.putExtra(KAAL, view.getId());

						startActivity(in1);

					}
				});

				imgsubh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent in2 = new Intent(getActivity(),
								KaalDescription.class);

						in2.putExtra(KAAL, view.getId());

						startActivity(in2);

					}
				});

				imgpuja.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent in3 = new Intent(getActivity(),
								KaalDescription.class);

						in3.putExtra(KAAL, view.getId());

						startActivity(in3);

					}
				});

				imgRahuTag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent in1 = new Intent(getActivity(),
								KaalDescription.class);

						in1.putExtra(KAAL, view.getId());

						startActivity(in1);

					}
				});

				imgSubhTag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent in2 = new Intent(getActivity(),
								KaalDescription.class);

						in2.putExtra(KAAL, view.getId());

						startActivity(in2);

					}
				});

				imgPoojaTag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent in3 = new Intent(getActivity(),
								KaalDescription.class);

						in3.putExtra(KAAL, view.getId());

						startActivity(in3);

					}
				});


				//Rahukaal length and end timings

				int rahustarthr=0,rahustartmin=0,rahuendhr=0,rahuendmin=0;

				// Converts a 12-hour time string to 24-hour parts by its length, taking digits as
				// char minus 48 ('0'). Length 4 is "H AM", 5 is "HH AM", 7 is "H:MM AM" and 8 is
				// "HH:MM AM"; the letter after the space decides PM. Any other length leaves hour
				// and minute at zero. For example, "3:45 PM" has length 7, so hour 3 becomes 15
				// and minute is 45.
				switch (valuerahustart.length()){

				case 4:rahustarthr=(valuerahustart.charAt(0)-48);
				rahustartmin=0;
				// 12 PM is already noon, so 12 is only added to PM hours other than 12.
				if((valuerahustart.charAt(2)=='P')&&(rahustarthr!=12)){
					rahustarthr=rahustarthr+12;
				}
				break;
				case 5:rahustarthr=10*(valuerahustart.charAt(0)-48)+(valuerahustart.charAt(1)-48);
				rahustartmin=0;
				if((valuerahustart.charAt(3)=='P')&&(rahustarthr!=12)){
					rahustarthr=rahustarthr+12;
				}
				break;
				case 7:rahustarthr=(valuerahustart.charAt(0)-48);
				rahustartmin=10*(valuerahustart.charAt(2)-48)+(valuerahustart.charAt(3)-48);
				if((valuerahustart.charAt(5)=='P')&&(rahustarthr!=12)){
					rahustarthr=rahustarthr+12;
				}
				break;
				case 8:rahustarthr=10*(valuerahustart.charAt(0)-48)+(valuerahustart.charAt(1)-48);
				rahustartmin=10*(valuerahustart.charAt(3)-48)+(valuerahustart.charAt(4)-48);
				if((valuerahustart.charAt(6)=='P')&&(rahustarthr!=12)){
					rahustarthr=rahustarthr+12;
				}
				break;
				}

				switch (valuerahuend.length()){

				case 4:rahuendhr=(valuerahuend.charAt(0)-48);
				rahuendmin=0;
				if((valuerahuend.charAt(2)=='P')&&(rahuendhr!=12)){
					rahuendhr=rahuendhr+12;
				}
				break;
				case 5:rahuendhr=10*(valuerahuend.charAt(0)-48)+(valuerahuend.charAt(1)-48);
				rahuendmin=0;
				if((valuerahuend.charAt(3)=='P')&&(rahuendhr!=12)){
					rahuendhr=rahuendhr+12;
				}
				break;
				case 7:rahuendhr=(valuerahuend.charAt(0)-48);
				rahuendmin=10*(valuerahuend.charAt(2)-48)+(valuerahuend.charAt(3)-48);
				if((valuerahuend.charAt(5)=='P')&&(rahuendhr!=12)){
					rahuendhr=rahuendhr+12;
				}
				break;
				case 8:rahuendhr=10*(valuerahuend.charAt(0)-48)+(valuerahuend.charAt(1)-48);
				rahuendmin=10*(valuerahuend.charAt(3)-48)+(valuerahuend.charAt(4)-48);
				if((valuerahuend.charAt(6)=='P')&&(rahuendhr!=12)){
					rahuendhr=rahuendhr+12;
				}
				break;

				}

				// Duration as end minus start, borrowing an hour when the start minute is larger.
				// For example, 10:30 to 12:00 gives 2 hours, then 1 hour and 60 - 30 = 30 minutes,
				// so the bar is 90 px tall and its top margin is 630 px.
				int rahuhr=rahuendhr-rahustarthr;
				int rahumin=0;
				if(rahustartmin>rahuendmin){
					rahumin=60-(rahustartmin-rahuendmin);
					rahuhr=rahuhr-1;
				}else{
					rahumin=rahuendmin-rahustartmin;
				}

				rahu.height=(rahuhr*60+rahumin);
				rahu.topMargin=rahustarthr*60+rahustartmin;
				// Very short periods still get a visible 15 px bar.
				if (rahu.height<15){rahu.height=15;}
				txtrahu.setText(valuerahustart+"~"+valuerahuend);
				// Enables the options menu only now, after data has actually been drawn.
				setHasOptionsMenu(true);

				///Abhikaal startime and endtime

				int abhistarthr=0,abhistartmin=0,abhiendhr=0,abhiendmin=0;

				// Same length-based parsing as for Rahu kaal, applied to the Abhijit start time.
				// The result drives the shubh bar.
				switch (valueabhistart.length()){

				case 4:abhistarthr=(valueabhistart.charAt(0)-48);
				abhistartmin=0;
				if((valueabhistart.charAt(2)=='P')&&(abhistarthr!=12)){
					abhistarthr=abhistarthr+12;
				}
				break;
				case 5:abhistarthr=10*(valueabhistart.charAt(0)-48)+(valueabhistart.charAt(1)-48);
				abhistartmin=0;
				if((valueabhistart.charAt(3)=='P')&&(abhistarthr!=12)){
					abhistarthr=abhistarthr+12;
				}
				break;
				case 7:abhistarthr=(valueabhistart.charAt(0)-48);
				abhistartmin=10*(valueabhistart.charAt(2)-48)+(valueabhistart.charAt(3)-48);
				if((valueabhistart.charAt(5)=='P')&&(abhistarthr!=12)){
					abhistarthr=abhistarthr+12;
				}
				break;
				case 8:abhistarthr=10*(valueabhistart.charAt(0)-48)+(valueabhistart.charAt(1)-48);
				abhistartmin=10*(valueabhistart.charAt(3)-48)+(valueabhistart.charAt(4)-48);
				if((valueabhistart.charAt(6)=='P')&&(abhistarthr!=12)){
					abhistarthr=abhistarthr+12;
				}
				break;
				}

				// Parses the Abhijit end time by the same length rules.
				switch (valueabhiend.length()){

				case 4:abhiendhr=(valueabhiend.charAt(0)-48);
				abhiendmin=0;
				if((valueabhiend.charAt(2)=='P')&&(abhiendhr!=12)){
					abhiendhr=abhiendhr+12;
				}
				break;
				case 5:abhiendhr=10*(valueabhiend.charAt(0)-48)+(valueabhiend.charAt(1)-48);
				abhiendmin=0;
				if((valueabhiend.charAt(3)=='P')&&(abhiendhr!=12)){
					abhiendhr=abhiendhr+12;
				}
				break;
				case 7:abhiendhr=(valueabhiend.charAt(0)-48);
				abhiendmin=10*(valueabhiend.charAt(2)-48)+(valueabhiend.charAt(3)-48);
				if((valueabhiend.charAt(5)=='P')&&(abhiendhr!=12)){
					abhiendhr=abhiendhr+12;
				}
				break;
				case 8:abhiendhr=10*(valueabhiend.charAt(0)-48)+(valueabhiend.charAt(1)-48);
				abhiendmin=10*(valueabhiend.charAt(3)-48)+(valueabhiend.charAt(4)-48);
				if((valueabhiend.charAt(6)=='P')&&(abhiendhr!=12)){
					abhiendhr=abhiendhr+12;
				}
				break;

				}

				// The same borrow-an-hour duration sum as for Rahu kaal sets the shubh bar's
				// height.
				int abhihr=abhiendhr-abhistarthr;
				int abhimin=0;
				if(abhistartmin>abhiendmin){
					abhimin=60-(abhistartmin-abhiendmin);
					abhihr=abhihr-1;
				}else{
					abhimin=abhiendmin-abhistartmin;
				}

				shubh.height=(abhihr*60+abhimin);
				shubh.topMargin=abhistarthr*60+abhistartmin;
				if (shubh.height<15){shubh.height=15;}
				txtsubh.setText(valueabhistart+"~"+valueabhiend);


				//Pooja starttime and endtime

				if(valuepujastart!=null && valuepujaend!=null){

					// The puja times come from final locals, so they can be null when the server
					// gave none. Both must be present for the bar to be drawn.
					int pujastarthr=0,pujastartmin=0,pujaendhr=0,pujaendmin=0;

					// Unlike the Rahu and Abhijit parsing, the 5- and 8-character forms here also
					// map 12 AM to hour 0, so a midnight puja start sits at the top of the
					// timeline.
					switch (valuepujastart.length()){

					case 4:pujastarthr=(valuepujastart.charAt(0)-48);
					pujastartmin=0;
					if((valuepujastart.charAt(2)=='P')&&(pujastarthr!=12)){
						pujastarthr=pujastarthr+12;
					}
					break;
					case 5:pujastarthr=10*(valuepujastart.charAt(0)-48)+(valuepujastart.charAt(1)-48);
					pujastartmin=0;
					if((valuepujastart.charAt(3)=='P')&&(pujastarthr!=12)){
						pujastarthr=pujastarthr+12;
					}else if((valuepujastart.charAt(3)=='A')&&(pujastarthr==12)){
						pujastarthr=0;
					}
					break;
					case 7:pujastarthr=(valuepujastart.charAt(0)-48);
					pujastartmin=10*(valuepujastart.charAt(2)-48)+(valuepujastart.charAt(3)-48);
					if((valuepujastart.charAt(5)=='P')&&(pujastarthr!=12)){
						pujastarthr=pujastarthr+12;
					}
					break;
					case 8:pujastarthr=10*(valuepujastart.charAt(0)-48)+(valuepujastart.charAt(1)-48);
					pujastartmin=10*(valuepujastart.charAt(3)-48)+(valuepujastart.charAt(4)-48);
					if((valuepujastart.charAt(6)=='P')&&(pujastarthr!=12)){
						pujastarthr=pujastarthr+12;
					}else if((valuepujastart.charAt(6)=='A')&&(pujastarthr==12)){
						pujastarthr=0;
					}
					break;
					}

					// Parses the puja end time by the same rules, including the 12 AM case for
					// lengths 5 and 8.
					switch (valuepujaend.length()){

					case 4:pujaendhr=(valuepujaend.charAt(0)-48);
					pujaendmin=0;
					if((valuepujaend.charAt(2)=='P')&&(pujaendhr!=12)){
						pujaendhr=pujaendhr+12;
					}
					break;
					case 5:pujaendhr=10*(valuepujaend.charAt(0)-48)+(valuepujaend.charAt(1)-48);
					pujaendmin=0;
					if((valuepujaend.charAt(3)=='P')&&(pujaendhr!=12)){
						pujaendhr=pujaendhr+12;
					}else if((valuepujaend.charAt(3)=='A')&&(pujaendhr==12)){
						pujaendhr=0;
					}
					break;
					case 7:pujaendhr=(valuepujaend.charAt(0)-48);
					pujaendmin=10*(valuepujaend.charAt(2)-48)+(valuepujaend.charAt(3)-48);
					if((valuepujaend.charAt(5)=='P')&&(pujaendhr!=12)){
						pujaendhr=pujaendhr+12;
					}
					break;
					case 8:pujaendhr=10*(valuepujaend.charAt(0)-48)+(valuepujaend.charAt(1)-48);
					pujaendmin=10*(valuepujaend.charAt(3)-48)+(valuepujaend.charAt(4)-48);
					if((valuepujaend.charAt(6)=='P')&&(pujaendhr!=12)){
						pujaendhr=pujaendhr+12;
					}else if((valuepujaend.charAt(6)=='A')&&(pujaendhr==12)){
						pujaendhr=0;
					}
					break;

					}

					// Puja bar height and margin use the same minute arithmetic as the other two
					// bars, with the same 15 px minimum.
					int pujahr=pujaendhr-pujastarthr;
					int pujamin=0;
					if(pujastartmin>pujaendmin){
						pujamin=60-(pujastartmin-pujaendmin);
						pujahr=pujahr-1;
					}else{
						pujamin=pujaendmin-pujastartmin;
					}

					puja.height=(pujahr*60+pujamin);
					puja.topMargin=pujastarthr*60+pujastartmin;
					if (puja.height<15){puja.height=15;}
					txtpuja.setText(valuepujastart+"~"+valuepujaend);

				}else{
					// When there is no puja period, the user is told so in their language, and the
					// puja bar, its text and its label are all hidden instead of being left at
					// their layout defaults.
					if("h".equals(SettingsFragment.language)){
						Toast.makeText(getActivity(),"आज के लिए कोई पूजा काल नहीं है।", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getActivity(), "No Pooja kal for Today.", Toast.LENGTH_LONG).show();
					}
					txtpuja.setVisibility(View.GONE);
					imgpuja.setVisibility(View.GONE);
					imgPoojaTag.setVisibility(View.GONE);

				}
			}
		});	
	}

	/**
	 * Shows a non-cancelable alert dialog that lets the user retry loading
	 * the data once the network is available.
	 * */
	private void showAlartDialog(final Context context, String title,
			String message) {
		// The builder is final so the Try Again handler can call show() on it again, which opens a
		// new dialog with the same buttons while the device stays offline.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(message);
		// Not cancelable, so the dialog can only be left through Try Again or Cancel.
		alertDialog.setCancelable(false);

		// Setting Positive "Try Again" Button
		if (!"h".equals(SettingsFragment.language)) {
			alertDialog.setPositiveButton("Try Again",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//check Internet
					if(ConnectivityController.isNetworkAvailable(getActivity())){

						// Retries only when the cache is still missing or stale. If today's data
						// has arrived in the meantime, the dialog just closes without a fetch.
						SaveDateBasedOnDate stateBasedOnDate = RaftarDataController.getInstance(getActivity())
								.getKaalBasedOnState();
						
						if (stateBasedOnDate == null) {
							rlv.setVisibility(View.GONE);
							new GetToken().execute();
						}else if(!stateBasedOnDate.getDate().equals(Constants.DATE_FORMAT.format(new Date()))){
							rlv.setVisibility(View.GONE);
							new GetToken().execute();
						}

					}else{
						alertDialog.show();
					}
				}
			});
		} else {
			alertDialog.setPositiveButton("पुन: प्रयास करें",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//check Internet
					if(ConnectivityController.isNetworkAvailable(getActivity())){

						// Hindi variant of the same retry logic, with the button text in Hindi.
						SaveDateBasedOnDate stateBasedOnDate = RaftarDataController.getInstance(getActivity()).getKaalBasedOnState();
						
						if (stateBasedOnDate == null) {
							rlv.setVisibility(View.GONE);
							new GetToken().execute();
						}else if(!stateBasedOnDate.getDate().equals(Constants.DATE_FORMAT.format(new Date()))){
							rlv.setVisibility(View.GONE);
							new GetToken().execute();
						}

					}else{
						alertDialog.show();
					}
				}
			});
		}
		// Setting Negative "Cancel" Button
		if (!"h".equals(SettingsFragment.language)) {
			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel closes the dialog and leaves rlv hidden; nothing is fetched until the
					// fragment's view is created again.
					dialog.cancel();
				}
			});
		} else {
			alertDialog.setNegativeButton("रद्द करें",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Functions to get the static keys
	 * 
	 */
	public static String getCityNameEnglish() {
		// Returns the JSON key name, not a city name.
		return CITY_NAME_ENGLISH;
	}

	public static String getCityNameHindi() {
		return CITY_NAME_HINDI;
	}

	/**
	 * Async task class to get the token by making HTTP call
	 * */
	class GetToken extends AsyncTask<Void, Void, Void> {

		/**
		 * First task in the fetch chain. Its onPostExecute decides which kaal task runs next.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			// This dialog is not dismissed here; the following kaal task's onPostExecute dismisses
			// it.
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String url = "http://api.astroservice.example/astrologyapi_new/values?mid=YOUR_MID&key=YOUR_API_KEY";
			// Method code 1 is passed to ServiceHandler as is; GetKaalByLatLong uses 2.
			String jsonStr = sh.makeServiceCall(url, 1);

			// The response carries the token, so only its presence is logged
			Log.d("Response: ", "> " + (jsonStr != null ? "token response received" : "null"));

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Stores the token in a field so onPostExecute can put it into the next URL.
					// If parsing fails, tokenValue keeps whatever it held before.
					tokenValue = jsonObj.getString(TOKEN);
					String ttl = jsonObj.getString(TTL);

				} catch (JSONException e) {
					Log.e(KalchakraFragment.class.getSimpleName(), e.getMessage());	
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		/** Returns the last known location from GPS or network, or null if none is available. */
		private Location getLastKnownLocation(){

			// Prefers the fix with the smaller accuracy value, which Location reports as an
			// estimated error radius in metres, so smaller is better. Ties go to GPS. If only one
			// provider has a fix, that one is used; if neither does, the result is null.
			Location net_loc=null, gps_loc=null, finalLoc=null;
			LocationManager locManager=(LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if(gpsEnabled)
				gps_loc=locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(networkEnabled)
				net_loc=locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if(gps_loc!=null && net_loc!=null){
				if(gps_loc.getAccuracy()<=net_loc.getAccuracy())
					finalLoc = gps_loc;
				else
					finalLoc = net_loc;

			}else{
				if(gps_loc!=null)
					finalLoc = gps_loc;
				else if(net_loc!=null)
					finalLoc = net_loc;
			}

			return finalLoc;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reads the state and city saved under "Statekey" and "CityValue" in "MyPrefs".
			// Missing values become empty strings in the URL.
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
					"MyPrefs", Context.MODE_PRIVATE);
			statebyShared = sharedPreferences.getString("Statekey", "");
			citybyShared = sharedPreferences.getString("CityValue", "");

			Location location=getLastKnownLocation();

			// No known position, so the request is made by saved state and city.
			if (location==null){
				//Set the URL to hit the server with the State and City Name
				finalkaalurl = "http://api.astroservice.example/astrologyapi_new/values?state="
						+ statebyShared
						+ "&city="+citybyShared
						+ "&token=" +tokenValue;
				// Only spaces are escaped, as %20, which matters for multi-word state or city
				// names. Other characters are sent as they are.
				finalkaalurl = finalkaalurl.replace(" ", "%20");
				new GetKaal().execute();
			}else{

				double lat = location.getLatitude();
				double lng = location.getLongitude();

				// A position of exactly 0,0 is treated like having no position, so the request
				// falls back to state and city.
				if((lat==0.0) && (lng==0.0)){
					//Set the URL to hit the server with the State and City Name
					finalkaalurl = "http://api.astroservice.example/astrologyapi_new/values?state="
							+ statebyShared
							+ "&city="+citybyShared
							+ "&token=" +tokenValue;
					finalkaalurl = finalkaalurl.replace(" ", "%20");
					new GetKaal().execute();
				}else{
					//Set the URL to hit the server with the Lat and Long
					finalKaalByLatLong = "http://api.astroservice.example/astrologyapi_new/values?Latitude="
							+ lat
							+ "&longitude="+lng
							+ "&token=" +tokenValue;
					// Formatted doubles contain no spaces, so this replace normally changes
					// nothing.
					finalKaalByLatLong = finalKaalByLatLong.replace(" ", "%20");
					new GetKaalByLatLong().execute();
				}

			}




		}
	}

	/**
	 * Async task class to get Kaal by making HTTP call
	 * */
	private class GetKaal extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(finalkaalurl, 1);

			Log.d("Response: ", "> " + jsonStr);

			JSONObject jsonObj = null;
			if (jsonStr != null) {
				try {
					// First tries to read every field in one pass. A single missing key throws and
					// sends control to the field-by-field pass below.
					jsonObj = new JSONObject(jsonStr);

					abhijitkalStartTime = jsonObj.getString(ABHIJIT_START);
					abhijitkalEndTime = jsonObj.getString(ABHIJIT_END);
					rahukalStartTime = jsonObj.getString(RAHU_START);
					rahukalEndTime = jsonObj.getString(RAHU_END);
					pujakalStartTime = jsonObj.getString(POOJA_START);
					pujakalEndTime = jsonObj.getString(POOJA_END);
					cityName = jsonObj.getString(CITY_NAME);
					cityNameE = jsonObj.getString(CITY_NAME_ENGLISH);
					cityNameH = jsonObj.getString(CITY_NAME_HINDI);

				} catch (JSONException e) {
					e.printStackTrace();
					// Read the remaining values one by one
					try {
						// The response is parsed again so each field can be read on its own,
						// keeping every field that is present. Only when the text is not valid
						// JSON does the task return without saving.
						jsonObj = new JSONObject(jsonStr);
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
						return null;
					}
					// The puja times are not read in this pass, so they keep whatever the first
					// pass or an earlier request left in the fields.
					try {
						abhijitkalStartTime = jsonObj.getString(ABHIJIT_START);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());
					}
					try {
						abhijitkalEndTime = jsonObj.getString(ABHIJIT_END);					
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());
					}
					try {
						rahukalStartTime = jsonObj.getString(RAHU_START);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
					try {
						rahukalEndTime = jsonObj.getString(RAHU_END);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
					try {
						cityName = jsonObj.getString(CITY_NAME);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
					try {
						cityNameE = jsonObj.getString(CITY_NAME_ENGLISH);					
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
					try {
						cityNameH = jsonObj.getString(CITY_NAME_HINDI);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
				}
				//Saving the response with today's date
				GetKaalResponse getKaalResponse = new GetKaalResponse(abhijitkalStartTime, abhijitkalEndTime, rahukalStartTime, rahukalEndTime,
						pujakalStartTime, pujakalEndTime, cityName, cityNameE, cityNameH);
				// Saves the result under today's date, which is the date onCreateView later checks
				// for freshness. Fields that could not be read go in with whatever values they
				// held.
				SaveDateBasedOnDate kaalTime = new SaveDateBasedOnDate(
						Constants.DATE_FORMAT.format(new Date()), getKaalResponse);
				RaftarDataController.getInstance(getActivity()).setKaalBasedOnDate(kaalTime);
			}
			else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// Draws whatever entry is cached. If this fetch saved nothing, that can be an entry
			// from an earlier day or nothing at all, in which case rlv stays hidden.
			if (RaftarDataController.getInstance(getActivity()).getKaalBasedOnState() != null) {
				setKaalChakraData();
				rlv.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Async task class to get Kaal by Lat and Long by making HTTP call
	 * */
	private class GetKaalByLatLong extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(finalKaalByLatLong, 2);

			Log.d("Response: ", "> " + jsonStr);

			JSONObject jsonObj = null;
			if (jsonStr != null) {
				try {
					// First pass reads every field. On any missing key the field-by-field pass
					// below takes over.
					jsonObj = new JSONObject(jsonStr);

					abhijitkalStartTime = jsonObj.getString(ABHIJIT_START);
					abhijitkalEndTime = jsonObj.getString(ABHIJIT_END);
					rahukalStartTime = jsonObj.getString(RAHU_START);
					rahukalEndTime = jsonObj.getString(RAHU_END);
					pujakalStartTime = jsonObj.getString(POOJA_START);
					pujakalEndTime = jsonObj.getString(POOJA_END);
					cityName = jsonObj.getString(CITY_NAME);
					cityNameE = jsonObj.getString(CITY_NAME_ENGLISH);
					cityNameH = jsonObj.getString(CITY_NAME_HINDI);

				} catch (JSONException e) {
					Log.e(KalchakraFragment.class.getSimpleName(), e.getMessage());
					// Read the remaining values one by one
					try {
						// The field-by-field pass here reads neither cityName nor the puja times,
						// so those keep their current field values.
						jsonObj = new JSONObject(jsonStr);
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
						return null;
					}
					try {
						abhijitkalStartTime = jsonObj.getString(ABHIJIT_START);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());
					}
					try {
						abhijitkalEndTime = jsonObj.getString(ABHIJIT_END);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
					try {
						rahukalStartTime = jsonObj.getString(RAHU_START);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
					try {
						rahukalEndTime = jsonObj.getString(RAHU_END);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
					try {
						cityNameE = jsonObj.getString(CITY_NAME_ENGLISH);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
					try {
						cityNameH = jsonObj.getString(CITY_NAME_HINDI);						
					} catch (JSONException e1) {
						Log.e(KalchakraFragment.class.getSimpleName(), e1.getMessage());	
					}
				}
				//Saving the response with today's date
				GetKaalResponse getKaalResponse = new GetKaalResponse(abhijitkalStartTime, abhijitkalEndTime, rahukalStartTime, rahukalEndTime,
						pujakalStartTime, pujakalEndTime, cityName, cityNameE, cityNameH);
				// Saved with today's date, just as in GetKaal, so the next onCreateView on the
				// same day uses the cache.
				SaveDateBasedOnDate kaalTime = new SaveDateBasedOnDate(
						Constants.DATE_FORMAT.format(new Date()), getKaalResponse);
				RaftarDataController.getInstance(getActivity()).setKaalBasedOnDate(kaalTime);
			}
			else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// Same finish as GetKaal: close the progress dialog, then draw and show the content if
			// any entry is cached.
			if (RaftarDataController.getInstance(getActivity()).getKaalBasedOnState() != null) {
				setKaalChakraData();
				rlv.setVisibility(View.VISIBLE);
			}

		}
	}

}
