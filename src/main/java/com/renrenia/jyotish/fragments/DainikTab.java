/*
 * Builds the daily horoscope screen for one rashi: an endlessly scrolling pager of rashi name and
 * time groups, the day's prediction, lucky colour and number, and kaal start and end times for a
 * city. onCreateView does all the work, first wiring the pager and its arrow buttons, then filling
 * text from Constants.getRashiResponse for the "rashiName" argument and from
 * RaftarDataController's kaal data. The arrow buttons are rebound on every page selection, so what
 * a tap does depends on the last selected position. Share, menu and kaal-panel taps start other
 * activities, and text sizes follow the tag on the layout's root view.
 */
package com.renrenia.jyotish.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.renrenia.jyotish.KaalchakraActivity;
import com.renrenia.jyotish.MenuToActivity;
import com.renrenia.jyotish.R;
import com.renrenia.jyotish.ShareVia;
import com.renrenia.jyotish.adapter.InfinitePagerAdapter;
import com.renrenia.jyotish.adapter.JustifiedTextView;
import com.renrenia.jyotish.adapter.ViewPagerAdapter;
import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.GetKaalResponse;
import com.renrenia.jyotish.model.RashiResponse;

public class DainikTab extends Fragment {
	private TextView tvRashiName;
	private TextView txtcolor;
	private TextView tvColorDesc;
	private TextView tvNumDesc;
	private TextView txtno;
	private TextView tvda;
	private TextView txtRashiDesc;
	private ImageView rashiImage;
	private ImageView lftarw;
	private ImageView rtarw;
	private TextView tvgone;
	private TextView tvsthan;
	private ViewPager viewPager;
	private ImageView imgindctr;
	private ImageView menuImage2;
	private TextView tvendtime;
	private TextView tvstarttime;

	/**
	 * Gate for the first pair of arrow listeners: they act only while this is 5, and each sets it
	 * to 0 after one jump; nothing in this class sets it back to 5.
	 */
	private int counter = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewPagerAdapter adapter;
		View rootView = inflater.inflate(R.layout.fragment_top_rated, container, false);

		// Three groups of four names and three matching groups of times; index i of a name array
		// and of its time array come from the same rashi, e.g. firstNameArr[0] and firstTimeArr[0]
		// both use the Mesh resources.
		final String[] firstNameArr = new String[4];
		final String[] secondNameArr = new String[4];
		final String[] thirdNameArr = new String[4];
		final String[] firstTimeArr = new String[4];
		final String[] secondTimeArr = new String[4];
		final String[] thirdTimeArr = new String[4];

		firstNameArr[0] = this.getResources().getString(R.string.rashi_Mesh);
		firstNameArr[1] = this.getResources().getString(R.string.rashi_kark);
		firstNameArr[2] = this.getResources().getString(R.string.rashi_tula);
		firstNameArr[3] = this.getResources().getString(R.string.rashi_Makar);

		secondNameArr[0] = this.getResources().getString(R.string.rashi_vrisabh);
		secondNameArr[1] = this.getResources().getString(R.string.rashi_singh);
		secondNameArr[2] = this.getResources().getString(R.string.rashi_vrishchik);
		secondNameArr[3] = this.getResources().getString(R.string.rashi_kumbh);

		thirdNameArr[0] = this.getResources().getString(R.string.rashi_mithun);
		thirdNameArr[1] = this.getResources().getString(R.string.rashi_kanya);
		thirdNameArr[2] = this.getResources().getString(R.string.rashi_dhanu);
		thirdNameArr[3] = this.getResources().getString(R.string.rashi_Meen);

		// timings of each rashi

		firstTimeArr[0] = this.getResources().getString(R.string.mesh_time);
		firstTimeArr[1] = this.getResources().getString(R.string.kark_time);
		firstTimeArr[2] = this.getResources().getString(R.string.tula_time);
		firstTimeArr[3] = this.getResources().getString(R.string.makar_time);

		secondTimeArr[0] = this.getResources().getString(R.string.vrishabh_time);
		secondTimeArr[1] = this.getResources().getString(R.string.singh_time);
		secondTimeArr[2] = this.getResources().getString(R.string.vrishchik_time);
		secondTimeArr[3] = this.getResources().getString(R.string.kumbh_time);

		thirdTimeArr[0] = this.getResources().getString(R.string.mithun_time);
		thirdTimeArr[1] = this.getResources().getString(R.string.kanya_time);
		thirdTimeArr[2] = this.getResources().getString(R.string.dhanu_time);
		thirdTimeArr[3] = this.getResources().getString(R.string.meen_time);
		adapter = new ViewPagerAdapter(getActivity(),
				Constants.RANK,Constants.FIRST_SCROLL,Constants.SECOND_SCROLL,Constants.THIRD_SCROLL,
				firstNameArr,secondNameArr,thirdNameArr,firstTimeArr,secondTimeArr,thirdTimeArr);
		// The wrapper lets the pager scroll without end, so positions can run past 3, which is why
		// onPageSelected reduces them modulo 4.
		InfinitePagerAdapter myFragmentPagerAdapter = new InfinitePagerAdapter(adapter);

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(myFragmentPagerAdapter);
		imgindctr=(ImageView)rootView.findViewById(R.id.imageViewindictr);	
		tvda = (TextView) rootView.findViewById(R.id.textViewDainik);
		TextView txtDate= (TextView) rootView.findViewById(R.id.textView3);
		txtcolor=(TextView) rootView.findViewById(R.id.textView6);		
		txtno=(TextView) rootView.findViewById(R.id.textView8);	
		tvRashiName= (TextView) rootView.findViewById(R.id.textView2);
		txtRashiDesc = (TextView) rootView.findViewById(R.id.textView4);		
		tvColorDesc = (TextView) rootView.findViewById(R.id.textColordesc);
		
		tvNumDesc = (TextView) rootView.findViewById(R.id.textView10);
		rashiImage= (ImageView) rootView.findViewById(R.id.imageViewlogo);
		ImageView share = (ImageView)rootView.findViewById(R.id.button1);

		lftarw=(ImageView)rootView.findViewById(R.id.imageView1);
		rtarw=(ImageView)rootView.findViewById(R.id.imageView4);
		tvgone=(TextView)rootView.findViewById(R.id.textViewgone);
		menuImage2 = (ImageView)rootView.findViewById(R.id.imageView5);
		tvsthan =(TextView) 	rootView.findViewById(R.id.textView12);
		tvendtime =(TextView) 	rootView.findViewById(R.id.textView14);
		tvstarttime = (TextView) rootView.findViewById(R.id.textView13);
		
		// The layout's own label text stays only when the language is "h"; any other value,
		// including null, switches these five labels to English.
		if(!"h".equals(SettingsFragment.language)){

			tvsthan.setText("Place:");
			tvendtime.setText("Ending Time");
			tvstarttime.setText("Starting Time  -");
			txtcolor.setText("Lucky Color");
			txtno.setText("Lucky No.");
		}
		
		PublisherAdView adView = (PublisherAdView) rootView.findViewById(R.id.adView);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Shared by the two arrow listeners installed above position 400; each tap moves it by
			// one and jumps there, and the next selection sets it again from the new position.
			int n;

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Picks the indicator for the position within the four-page cycle, e.g. position
				// 405 gives 1 and the second indicator; the default case is reached only for a
				// negative position.
				switch(position%4) {
				case 0:
					imgindctr.setImageResource(R.drawable.indicator1);
					break;
				case 1:
					imgindctr.setImageResource(R.drawable.indicator2);
					break;
				case 2:
					imgindctr.setImageResource(R.drawable.indicator3);
					break;
				case 3:
					imgindctr.setImageResource(R.drawable.indicator4);
					break;
				default:
					imgindctr.setImageResource(R.drawable.indicator1);
				}
				// Above 400, n starts at the position, and the arrows move to n+1 or n-1 from there.
				if(position>400) {

					// Both branches assign the same value, so any position above 400 becomes the
					// starting n.
					if(position >=410){
						n=position;
					}
					else if(position>=401 &&  position<=409){
						n=position;
					}

					rtarw.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							n= n +1;
							viewPager.setCurrentItem(n,true);

						}
					});
					lftarw.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							n=n-1;
							viewPager.setCurrentItem(n,true);
						}
					});
				}else {
					// At 400 or below, the arrows move one page from the one showing; left from the
					// first page goes round to the last, 3.
					rtarw.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// position is captured when the page is selected, so this listener
							// keeps that page as its base until the next selection replaces it.
							viewPager.setCurrentItem(position+1,true);
						}
					});
					lftarw.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							viewPager.setCurrentItem(position==0 ? 3 : position-1,true);
						}
					});
				}
			}

		});
		// Initial bindings used before any page is selected: right goes to page 1 and left to page
		// 3, once each because of counter. Any page selection then replaces both with the
		// listeners bound in onPageSelected.
		rtarw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(counter == 5){
					viewPager.setCurrentItem(1,true);
					counter = 0;
				}
			}
		});
		lftarw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(counter == 5){
					viewPager.setCurrentItem(3,true);
					counter = 0;
				}
			}
		});

		tvda.setText(this.getResources().getString(R.string.hindi_ajj_ka_rashi));

		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuilder sb= new StringBuilder();
				int len;
				sb.setLength(0);
				// The excerpt is taken from tvgone, which holds the same HTML-rendered prediction
				// as the visible description.
				String textvalue=tvgone.getText().toString();
				String[] words=textvalue.split("\\s+");
				// Keeps at most 19 words: 25 words give 19, 10 words give all 10. Leading
				// whitespace makes the split yield an empty first word that still counts toward
				// the limit.
				if (words.length < 19) {
					len=words.length;
				}else {
					len= 19;
				}

				for (int i=0; i<len ;i++){
					sb.append(words[i]+" ");
				}
				String shownName=tvRashiName.getText().toString();
				// Only the text before the first "(" is kept, so a name shown as "X (Y)" becomes
				// "X " plus the fixed suffix; a name with no "(" is kept whole.
				String[] nameParts = shownName.split("\\(");

				String rashiname=nameParts[0];
				rashiname=rashiname+"\u0930\u093e\u0936\u093f "; 

				String heading=tvda.getText().toString();
				// Only the heading text before the first "/" is used as the rashifal type, trimmed
				// when placed inside the parentheses.
				String[] headingParts = heading.split("/");
				String rashifaltype=headingParts[0];

				String excerpt=sb.toString();

				String finalresult="" +rashiname+"("+rashifaltype.trim()+")"+ ": " +excerpt+"..." +"\n\n" +"\u0930\u095e\u094d\u0924\u093e\u0930 \u091c\u094d\u092f\u094b\u0924\u093f\u0937 \u0938\u0947 \u091c\u093e\u0928\u0947\u0902 \u0905\u092a\u0928\u093e \u0930\u093e\u0936\u093f\u092b\u0932 \u0914\u0930 \u0915\u093e\u0932 \u091a\u0915\u094d\u0930\u0964 " +
						" \n"+"\u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\u0902  https://play.google.com/store/apps/details?id=com.raftaar.jyotish";

				// The full message reaches ShareVia through the "rashifal" extra.
				Intent myIntent = new Intent(getActivity(),ShareVia.class);
				myIntent.putExtra("rashifal", finalresult);
				startActivity(myIntent);

			}
		});

		menuImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getActivity(), MenuToActivity.class);
				startActivity(myIntent);
			}
		});

		SharedPreferences defaultPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
		// When "frgmnt1" exists and is not "no", the pager jumps to the page of the rashi whose
		// English name matches "key2", ignoring case. A missing "key2" matches nothing, since
		// equalsIgnoreCase returns false for null, and the pager stays where it is.
		String frgm1=	defaultPreferences.getString("frgmnt1",null);

		RashiResponse res =(RashiResponse) RaftarDataController.getInstance(getActivity()).getRashiBasedOnDate().getData();

		if(frgm1!=null){
			if(!frgm1.equals("no")){

				String key=defaultPreferences.getString("key2",null);
				for(Constants.Rashi rshi:Constants.Rashi.values()){
					if(rshi.getEnglishName().equalsIgnoreCase(key)) {
						viewPager.setCurrentItem(rshi.getPageNumber());
						break;
					}
				}
			}

		}

		RelativeLayout rlvKaal = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);

		rlvKaal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens KaalchakraActivity and finishes the host activity; the transition override
				// is applied after startActivity and finish, as overridePendingTransition
				// requires.
				startActivity(new Intent(getActivity(),KaalchakraActivity.class));
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.myanimation1,R.anim.myanimation);
			}
		});
		
		// The fragment must be created with arguments carrying "rashiName"; without a Bundle
		// getArguments returns null and this line throws.
		String rashiName = getArguments().getString("rashiName");
		RashiResponse rashi = Constants.getRashiResponse(rashiName,getActivity());

		String rshName = rashi.getRashiName();
		String dailyRashi = rashi.getDailyRashi();
		String dailyColor = rashi.getDailyColorDesc();
		String dailyNum = rashi.getDailyNumberDesc();
		txtDate.setText(rashi.getDailyDate());

		tvgone.setText(Html.fromHtml(dailyRashi));

		// The root view's tag selects text sizes: "600dp", "normal", or anything else including no
		// tag at all.
		Object tag = rootView.findViewById(R.id.mainrlv).getTag();

		float textSize = 0;
		float lineHeight = 0,wordSpace = 0,lineSpace = 0;
		
			if("600dp".equals(tag)){
		//  600 DP device
				tvNumDesc.setTextSize(16.0f);
				tvColorDesc.setTextSize(18.0f);
				txtcolor.setTextSize(16.0f);
				txtno.setTextSize(16.0f);

				textSize = 18.0f;
				lineHeight = 60.0f;
				wordSpace = 7.0f;
				lineSpace = 8.0f;

			}else if("normal".equals(tag)){
		//  normal device
				tvNumDesc.setTextSize(16.0f);
                tvColorDesc.setTextSize(16.0f);
                txtcolor.setTextSize(16.0f);
                txtno.setTextSize(16.0f);

				textSize = 25.0f;
				lineHeight = 60.0f;
				wordSpace = 8.0f;
				lineSpace = 8.0f;

			}else{
		// other
				txtcolor.setTextSize(16.0f);
				txtno.setTextSize(16.0f);
				tvNumDesc.setTextSize(16.0f);
				tvColorDesc.setTextSize(16.0f);

				textSize = 25.0f;
				lineHeight = 60.0f;
				wordSpace = 11.0f;
				lineSpace = 8.0f;

			}

			new JustifiedTextView(getActivity(), dailyRashi, textSize, lineHeight, wordSpace, lineSpace);

		// The description is shown rendered as HTML, as is tvgone, whose text sharing splits into
		// words.
		txtRashiDesc.setText(Html.fromHtml(dailyRashi));
		tvRashiName.setText(rshName);
		tvNumDesc.setText(dailyNum);
		tvColorDesc.setText(dailyColor);

		// This listener consumes any long press, and long clicks are then disabled on the view as
		// well.
		txtRashiDesc.setOnLongClickListener(new View.OnLongClickListener() 	    
		{ 
			@Override
			public boolean onLongClick(View v) 
			{
				return true;
			}
		});
		txtRashiDesc.setLongClickable(false);
		
		// Replaces the raw name with the display name and sets the icon of the rashi whose English
		// name matches, ignoring case; with no match the raw name stays and the icon is left as
		// the layout set it.
		for(Constants.Rashi rsh :Constants.Rashi.values()){
			if(rsh.getEnglishName().equalsIgnoreCase(rshName)){
				rashiImage.setBackgroundResource(rsh.getDisplayIcon());
				tvRashiName.setText(rsh.getDisplayName());
				break;
				}
		}

		// The city name is English unless the language is "h"; the start and end times come from
		// the same response and are shown unchanged.
		GetKaalResponse kaalResponse =(GetKaalResponse)RaftarDataController.getInstance(getActivity()).getKaalBasedOnState().getData();
		
		String cityName = kaalResponse.getCityNameE();
		if("h".equals(SettingsFragment.language)){
			cityName = kaalResponse.getCityNameH();
		}


		TextView txtStartTime = (TextView) rootView.findViewById(R.id.textView15);
		TextView txtEndTime = (TextView) rootView.findViewById(R.id.textView16);
		TextView txtCity= (TextView) rootView.findViewById(R.id.textView17);
		
		txtStartTime.setText(kaalResponse.getAbhijitkalStartTime());
		txtEndTime.setText(kaalResponse.getAbhijitkalEndTime());
		txtCity.setText(cityName);
		
		return rootView;
	}
}
