/*
 * Builds the monthly horoscope screen for one sign. onCreateView inflates the layout and fills a
 * looping pager of sign names and times. It then reads the sign named by the "rashiName" argument
 * through Constants.getRashiResponse to fill the date, text, lucky colour and lucky number. The
 * pager's page listener keeps a four-image indicator in step and rebinds both arrow buttons, so
 * what an arrow does depends on the last selected page. Saved preferences give the place and the
 * start and end times and may pick the opening page, while the share, menu and top-bar taps start
 * other activities.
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
import android.view.View.OnClickListener;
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

public class MaasikTab extends Fragment {
	private ImageView imgindctr;
	private TextView tvda,tvgone,txtRashiName;
	private ImageView rtarw;
	private ImageView lftarw;
	private ViewPager viewPager;
	/**
	 * Starts at 5; the creation-time arrow listeners act only while it is 5 and set it to 0, so
	 * together they can move the pager once.
	 */
	private int counter=5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {

		// Inflate the layout for this fragment

		View rootView = inflater.inflate(R.layout.fragment_top_rated, container,

				false);

		// The six arrays line up by index: index 0 groups the Mesh, Vrishabh and Mithun entries,
		// and each time array follows the order of the name array beside it.
		final String[] firstNameArr={getResources().getString(R.string.rashi_Mesh), getResources().getString(R.string.rashi_kark),
		             			getResources().getString(R.string.rashi_tula), getResources().getString(R.string.rashi_Makar)};
		final String[] secondNameArr={getResources().getString(R.string.rashi_vrisabh),getResources().getString(R.string.rashi_singh),
           			    getResources().getString(R.string.rashi_vrishchik),getResources().getString(R.string.rashi_kumbh)};
        final String[] thirdNameArr={getResources().getString(R.string.rashi_mithun),getResources().getString(R.string.rashi_kanya),
           				getResources().getString(R.string.rashi_dhanu),getResources().getString(R.string.rashi_Meen)};
         final String[] firstTimeArr={getResources().getString(R.string.mesh_time),getResources().getString(R.string.kark_time),
           				getResources().getString(R.string.tula_time),getResources().getString(R.string.makar_time)};
		final String[] secondTimeArr={getResources().getString(R.string.vrishabh_time),getResources().getString(R.string.singh_time),
                      getResources().getString(R.string.vrishchik_time),getResources().getString(R.string.kumbh_time)};
		final String[] thirdTimeArr={getResources().getString(R.string.mithun_time),getResources().getString(R.string.kanya_time),
                  getResources().getString(R.string.dhanu_time),getResources().getString(R.string.meen_time)};
	
		// Wrapping in InfinitePagerAdapter lets page positions run well past 3, which is why the
		// listener reduces them with pos % 4 and checks for values of 401 and above.
		InfinitePagerAdapter adapter = new InfinitePagerAdapter(

				new ViewPagerAdapter(getActivity(),Constants.RANK,Constants.FIRST_SCROLL,Constants.SECOND_SCROLL,Constants.THIRD_SCROLL
						,firstNameArr,secondNameArr,thirdNameArr,firstTimeArr,secondTimeArr,thirdTimeArr));

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);

		viewPager.setAdapter(adapter);
		
	
		imgindctr=(ImageView)rootView.findViewById(R.id.imageViewindictr);
		tvda=(TextView)rootView.findViewById(R.id.textViewDainik);
		TextView txtDate=(TextView)rootView.findViewById(R.id.textView3);
		TextView txtcolor=(TextView)rootView.findViewById(R.id.textView6);
		TextView txtno =(TextView)rootView.findViewById(R.id.textView8);
	    txtRashiName=(TextView)rootView.findViewById(R.id.textView2);
		TextView txtRashiDesc=(TextView)rootView.findViewById(R.id.textView4);
		TextView tvColorDesc=(TextView)rootView.findViewById(R.id.textColordesc);
		TextView tvNumDesc=(TextView)rootView.findViewById(R.id.textView10);
		final ImageView rashiImage=(ImageView)rootView.findViewById(R.id.imageViewlogo);
		ImageView share = (ImageView)rootView.findViewById(R.id.button1);
		lftarw=(ImageView)rootView.findViewById(R.id.imageView1);
		rtarw=(ImageView)rootView.findViewById(R.id.imageView4);
		tvgone=(TextView)rootView.findViewById(R.id.textViewgone);
		TextView txtPlace=(TextView)rootView.findViewById(R.id.textView17);
		TextView txtStartTime=(TextView)rootView.findViewById(R.id.textView15);
		TextView txtEndTime=(TextView)rootView.findViewById(R.id.textView16);
		TextView place=(TextView)rootView.findViewById(R.id.textView12);
		final ImageView menuImage2= (ImageView)rootView.findViewById(R.id.imageView5);
		TextView tvendtime =(TextView)rootView.findViewById(R.id.textView14);
		TextView tvstarttime=(TextView)rootView.findViewById(R.id.textView13);
		 
		 if ("h".equals(SettingsFragment.language)){
			txtcolor.setText("शुभ रंग ");
			txtno.setText("शुभ अंक");
		}
		else{
		     place.setText("Place:");
		     tvendtime.setText("Ending Time");
		     tvstarttime.setText("Starting Time  -");
			txtcolor.setText("Lucky Color");
			txtno.setText("Lucky No.");}
		viewPager.setOnPageChangeListener(

		new ViewPager.OnPageChangeListener() {
			int n ;

			@Override

			public void onPageScrolled(int pos, float positionOffset,

					int positionOffsetPixels) {}

			@Override

			public void onPageScrollStateChanged(int state) {}


			@Override

			public void onPageSelected(int pos) {
				// Example: page 405 gives 405 % 4 = 1, so the second indicator image is shown.
				switch (pos % 4) {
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
				
				// From 401 on, n starts at pos, and the arrows move n by one and jump there. Below
				// 401 they move one page from pos; left from the first page goes round to 3.
				if(pos>=401)
				{
					if(pos>=410)
					 n=pos;
					else if(pos>=401&&pos<=409)
						 n=pos;
					
						// Every page selection installs new arrow listeners and drops the previous
						// ones, including those set at creation; these two share the listener's
						// field n.
						rtarw.setOnClickListener(new View.OnClickListener() {
						
							public void onClick(View arg0) {
								++n;
								viewPager.setCurrentItem(n, true);
								
							}
						});
						lftarw.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View arg0) {
								
								--n;
								viewPager.setCurrentItem(n, true);
							}
						});}
				else
				{
					// Example: on page 7 the right arrow goes to page 8 and the left arrow to page
					// 6.
					rtarw.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View arg0) {
							viewPager.setCurrentItem(pos+1,true);
							
						}
					});
					lftarw.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View arg0) {
							
						
							viewPager.setCurrentItem(pos==0 ? 3 : pos-1,true);
						}
					});
				}				
			}

		});
		// These listeners apply only until the first page selection replaces them. With counter at
		// 5, a right tap goes to page 1 and a left tap to page 3, and counter then drops to 0, so
		// further taps on them do nothing.
		rtarw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if(counter==5){
				viewPager.setCurrentItem(1,true);
				counter=0;}
			}
		});
		
		
		lftarw.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(counter==5){
					viewPager.setCurrentItem(3,true);
				
				counter=0;
				}
			}
		});
		// The share action later splits this label at "/" and keeps the first part as the
		// horoscope type.
		tvda.setText(getResources().getString(R.string.hindi_maasik_rashi));
		
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shares at most 19 words of the monthly text, split on runs of whitespace: 30
				// words keep the first 19, and 5 words keep all 5. Each kept word is followed by
				// one space.
				int length=19;
				StringBuilder final_string = new StringBuilder();
				final_string.setLength(0);

		        String str =tvgone.getText().toString();
		        String[] words = str.split( "\\s+" );
		        if(words.length<19)
		        	length=words.length;
		        for ( int i = 0; i < length; i++ ){
		        	final_string.append(words[i]+" ");
		        }
		     		      
		        String rashiname= txtRashiName.getText().toString();
				 // Keeps only the text before the first "(", so a name such as "X (Y)" becomes "X
				 // " before the fixed suffix is added.
				 rashiname= rashiname.split("\\(")[0];
				rashiname=rashiname+"राशि ";
				String rashifaltype=tvda.getText().toString().split("/")[0];
				String result = final_string.toString();
				// The shared text is the name, then the type in parentheses, then the shortened
				// text ending in "...", then a fixed closing message.
				String finalresult=rashiname+"("+ rashifaltype.trim()+")"+": "+result+"..."+"\n\n\u0930\u095e\u094d\u0924\u093e\u0930 \u091c\u094d\u092f\u094b\u0924\u093f\u0937 \u0938\u0947 \u091c\u093e\u0928\u0947\u0902 \u0905\u092a\u0928\u093e \u0930\u093e\u0936\u093f\u092b\u0932 \u0914\u0930 \u0915\u093e\u0932 \u091a\u0915\u094d\u0930\u0964  \n\u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\u0902  https://play.google.com/store/apps/details?id=com.renrenia.jyotish";
				// ShareVia receives the whole text in the "rashifal" extra.
				Intent share = new Intent(getActivity(), ShareVia.class);
				share.putExtra("rashifal", finalresult);
			    startActivity(share);
			    getActivity().overridePendingTransition (R.anim.push_right_in, 0);
			    
				
			}
		});
		
		  
		  menuImage2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						Intent myIntent1 = new Intent(getActivity(), MenuToActivity.class);
				    	startActivity(myIntent1);
					
				}
			});

	    // Loads a banner ad with a default request that has no options set.
	    PublisherAdView adView = (PublisherAdView) rootView.findViewById(R.id.adView);
	        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
	        
	        .build();
	        
	        adView.loadAd(adRequest);
	        
	        //action bar kaalchakra on click listener
	        RelativeLayout rlvKaal = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);
			// Starts KaalchakraActivity and finishes the host activity. The transition override
			// comes after both calls so that it applies to this switch.
			rlvKaal.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),KaalchakraActivity.class));
					getActivity().finish();
			        getActivity().overridePendingTransition(R.anim.myanimation1, R.anim.myanimation);
					
				}
			});
	 
	        
	    // Two stores are read. The private "MyPrefs" file holds the place and the KeyAS and KeyAE
	    // times, and the default preferences hold frgmnt1 and key2.
	    SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefs",getActivity(). MODE_PRIVATE);  
	    SharedPreferences sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    String frgm1=sharedPreferences.getString("frgmnt1", null);
		String abhistart = preferences.getString("KeyAS", ""); // getting String
		String abhiend = preferences.getString("KeyAE", ""); // getting String
		 // This place is only a first value; it is replaced below by the city name from the kaal
		 // response.
		 txtPlace.setText(preferences.getString("cityByLocation", ""));
		 txtStartTime.setText(abhistart);
		 txtEndTime.setText(abhiend);
		 RashiResponse data =(RashiResponse) RaftarDataController.getInstance(getActivity()).getRashiBasedOnDate().getData();
		 // Unless frgmnt1 is missing or "no", the pager opens on the page of the sign whose
		 // English name equals key2, ignoring case. If no sign matches, the pager keeps its
		 // current page.
		 if(frgm1!=null && !frgm1.equals("no"))
		 {
			 String indicator=sharedPreferences.getString("key2", null);
			 for(Constants.Rashi rshi:Constants.Rashi.values()){
					
				if(rshi.getEnglishName().equalsIgnoreCase(indicator)){
					 viewPager.setCurrentItem(rshi.getPageNumber());
					break;
				     }
				}
		 }
		 

		// Requires arguments carrying "rashiName"; a null getArguments() throws here.
		String rashiName=getArguments().getString("rashiName");
		RashiResponse rashi  = Constants.getRashiResponse(rashiName,getActivity());
		
		 GetKaalResponse getKaalResponse =(GetKaalResponse) RaftarDataController.getInstance(getActivity()).getKaalBasedOnState().getData();
	  if ("h".equals(SettingsFragment.language))
	   {
	   	txtPlace.setText(getKaalResponse.getCityNameH());
	   }
	   else
	   {
		   txtPlace.setText(getKaalResponse.getCityNameE());
	   }
	 	
       //setting up the values
		txtDate.setText(rashi.getMonthlyDate());
		// The same monthly HTML fills tvgone, which the share action reads, and txtRashiDesc
		// below.
		tvgone.setText(Html.fromHtml(rashi.getMonthlyRashi()));
		txtRashiName.setText(rashi.getRashiName());
		tvNumDesc.setText(rashi.getMonthlyNumberDesc());
		tvColorDesc.setText(rashi.getMonthlyColorDesc());	
        // The justification values depend on the tag of the mainrlv view. "600dp" uses text size
        // 18 and word space 7, "normal" uses 25 and 8, and any other tag uses 25 and 11. Line
        // height 60 and line space 8 are the same in all three, and only "600dp" sets the colour
        // description to 18.
        float textSize,lineHeight,wordSpace,lineSpace;
        //justify text
     if("600dp".equals(rootView.findViewById(R.id.mainrlv).getTag()))
	 {
		 textSize=18f;
		 lineHeight=60f;
		 wordSpace=7f;
		 lineSpace=8f;
		 tvNumDesc.setTextSize(16);
		 tvColorDesc.setTextSize(18);
		 txtcolor.setTextSize(16);
		 txtno.setTextSize(16);
		
	 }
	 else if("normal".equals(rootView.findViewById(R.id.mainrlv).getTag()))
	 {
		 textSize=25f;
		 lineHeight=60f;
		 wordSpace=8f;
		 lineSpace=8f;
		 tvNumDesc.setTextSize(16);
		 tvColorDesc.setTextSize(16);
		 txtcolor.setTextSize(16);
		 txtno.setTextSize(16);
	 
	 }
	 else
	 {
	  textSize=25f;
      lineHeight=60f;
      wordSpace=11f;
      lineSpace=8f;
      txtcolor.setTextSize(16);
	  txtno.setTextSize(16);
	  tvNumDesc.setTextSize(16);
	  tvColorDesc.setTextSize(16);
	  
	 }
	 JustifiedTextView justifiedTextView = new JustifiedTextView(getActivity(), rashi.getMonthlyRashi(), textSize, lineHeight, wordSpace, lineSpace);
	 txtRashiDesc.setText(Html.fromHtml(rashi.getMonthlyRashi()));
	
		
	// Matches the response's sign name to a Rashi constant, ignoring case. On a match the icon is
	// set and the display name replaces the raw name set earlier; with no match both stay as they
	// were.
	for(Constants.Rashi rshi:Constants.Rashi.values()){
		
		if(rshi.getEnglishName().equalsIgnoreCase(rashi.getRashiName())){
			rashiImage.setBackgroundResource(rshi.getDisplayIcon());
			txtRashiName.setText(rshi.getDisplayName());
			break;
		     }
		}
		return rootView;

	}
	
	 
  
}
