/*
 * Builds the yearly horoscope screen for one sign. It inflates the layout and fills a
 * ViewPagerAdapter with three parallel groups of four sign names and times, wrapped in an
 * InfinitePagerAdapter. The arrow buttons page through it: the first listeners are one-shot, and
 * onPageSelected replaces them on every page change. Text comes from SharedPreferences, the
 * "rashiName" argument via Constants.getRashiResponse, and RaftarDataController. Colour and number
 * sections are hidden, text metrics follow the root layout's tag, and the share, menu and kaal
 * controls start other activities.
 */
package com.renrenia.jyotish.fragments;

import android.content.Context;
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

public class VaarshikTab extends Fragment {
	private ViewPager viewPager;
	private ImageView rtarw, lftarw, imgindctr;
	/**
	 * Starts at 5. Both initial arrow listeners act only while it is 5 and set it to 0, so the
	 * first click on either arrow disables both until onPageSelected installs new ones.
	 */
	private int counter = 5;
	private TextView tvda;
	/**
	 * Hidden view that holds the yearly text as parsed HTML; the share action takes its words from
	 * here.
	 */
	private TextView tvgone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {

		View rootView = inflater.inflate(R.layout.fragment_top_rated, container,
				false);

		// Index i of each name array goes with index i of the other two name arrays and of the
		// matching time array, giving four entries per group.
		String[] firstNameArr = {
				getResources().getString(R.string.rashi_Mesh),
				getResources().getString(R.string.rashi_kark),
				getResources().getString(R.string.rashi_tula),
				getResources().getString(R.string.rashi_Makar) };
		String[] secondNameArr = {
				getResources().getString(R.string.rashi_vrisabh),
				getResources().getString(R.string.rashi_singh),
				getResources().getString(R.string.rashi_vrishchik),
				getResources().getString(R.string.rashi_kumbh) };
		String[] thirdNameArr = {
				getResources().getString(R.string.rashi_mithun),
				getResources().getString(R.string.rashi_kanya),
				getResources().getString(R.string.rashi_dhanu),
				getResources().getString(R.string.rashi_Meen) };

		// Time arrays are ordered to match the name arrays by index, so firstTimeArr[i] belongs to
		// firstNameArr[i].
		String[] firstTimeArr = { getResources().getString(R.string.mesh_time),
				getResources().getString(R.string.kark_time),
				getResources().getString(R.string.tula_time),
				getResources().getString(R.string.makar_time) };

		String[] secondTimeArr = {
				getResources().getString(R.string.vrishabh_time),
				getResources().getString(R.string.singh_time),
				getResources().getString(R.string.vrishchik_time),
				getResources().getString(R.string.kumbh_time) };

		String[] thirdTimeArr = {
				getResources().getString(R.string.mithun_time),
				getResources().getString(R.string.kanya_time),
				getResources().getString(R.string.dhanu_time),
				getResources().getString(R.string.meen_time) };

		ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity(),
				Constants.RANK, Constants.FIRST_SCROLL, Constants.SECOND_SCROLL,
				Constants.THIRD_SCROLL, firstNameArr, secondNameArr,
				thirdNameArr, firstTimeArr, secondTimeArr, thirdTimeArr);

		// The infinite wrapper lets pager positions run past 3, which is why onPageSelected
		// reduces the position with % 4.
		InfinitePagerAdapter infiniteAdapter = new InfinitePagerAdapter(adapter);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(infiniteAdapter);

		imgindctr = (ImageView) rootView.findViewById(R.id.imageViewindictr);
		tvda = (TextView) rootView.findViewById(R.id.textViewDainik);
		final TextView txtDate = (TextView) rootView.findViewById(R.id.textView3);
		final TextView txtRashiName = (TextView) rootView
				.findViewById(R.id.textView2);
		final TextView txtRashiDesc = (TextView) rootView
				.findViewById(R.id.textView4);

		final TextView tvColor = (TextView) rootView.findViewById(R.id.textView7);
		final TextView tvColorDesc = (TextView) rootView
				.findViewById(R.id.textColordesc);

		final TextView tvNum = (TextView) rootView.findViewById(R.id.textView5);
		final TextView tvNumDesc = (TextView) rootView
				.findViewById(R.id.textView10);

		ImageView rashiImage = (ImageView) rootView
				.findViewById(R.id.imageViewlogo);
		ImageView share = (ImageView) rootView.findViewById(R.id.button1);
		final TextView txtLc = (TextView) rootView.findViewById(R.id.textView6);
		final TextView txtLN = (TextView) rootView.findViewById(R.id.textView8);
		ImageView line = (ImageView) rootView.findViewById(R.id.imageView2);
		ImageView line1 = (ImageView) rootView.findViewById(R.id.imageView3);
		lftarw = (ImageView) rootView.findViewById(R.id.imageView1);
		rtarw = (ImageView) rootView.findViewById(R.id.imageView4);
		tvgone = (TextView) rootView.findViewById(R.id.textViewgone);
		final TextView txtPlace = (TextView) rootView.findViewById(R.id.textView17);
		final TextView txtStartTime = (TextView) rootView
				.findViewById(R.id.textView15);
		final TextView txtEndTime = (TextView) rootView
				.findViewById(R.id.textView16);

		TextView place = (TextView) rootView.findViewById(R.id.textView12);
		final ImageView menuImage2 = (ImageView) rootView
				.findViewById(R.id.imageView5);
		TextView tvendtime = (TextView) rootView.findViewById(R.id.textView14);
		TextView tvstarttime = (TextView) rootView.findViewById(R.id.textView13);
		// The layout's default labels stay unless the language setting is something other than
		// "h", in which case English labels replace them.
		if (!"h".equals(SettingsFragment.language)) {
			place.setText("Place:");
			tvendtime.setText("Ending Time");
			tvstarttime.setText("Starting Time  -");
		}

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// page the arrow buttons move from
					int n;

					@Override
					public void onPageSelected(int position) {
						// Maps any position onto one of four indicator images, for example
						// position 6 gives 6 % 4 = 2, which selects indicator3.
						switch (position % 4) {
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
						// From 401 on, arrow targets come from n, which starts at the position:
						// 412 gives n = 412, so right goes to 413. At 400 and below the arrows
						// move one page from the position; left from the first page goes to 3.
						if (position >= 401) {
							// Both inner branches assign the same value, so for every position
							// from 401 up n equals position.
							if (position >= 410) {
								n = position;
							} else if (position >= 401 && position <= 409) {
								n = position;
							}
							// The click changes the shared field n before using it, so repeated
							// clicks keep stepping from the last target rather than from the
							// selected position.
							rtarw.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									 viewPager.setCurrentItem(++n, true);

								}
							});
							lftarw.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									 viewPager.setCurrentItem(--n, true);
								}
							});
						} else {
						   // These listeners capture this call's position, and each page change
						   // replaces them, so a click always moves one page from the page last
						   // selected.
						   rtarw.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									 viewPager.setCurrentItem(position + 1, true);

								}
							});
						   lftarw.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
		      	                    viewPager.setCurrentItem(position == 0 ? 3 : position - 1, true);
								}
							});
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		// Before any page change, right jumps to page 1 and left to page 3, the last of the four
		// base pages.
		rtarw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (counter == 5) {
					viewPager.setCurrentItem(1, true);
					counter = 0;
				}
			}
		});

		lftarw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (counter == 5) {
					viewPager.setCurrentItem(3, true);
					counter = 0;
				}
			}
		});
		// Sets the screen title; the share action later uses the part of it before the first "/".
		tvda.setText(getResources().getString(R.string.hindi_vaarshik_rashi));
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// share at most the first 19 words
				int length = 19;
				StringBuilder rashifaldetails = new StringBuilder();
				rashifaldetails.setLength(0);
				String textRashifal = tvgone.getText().toString();
				// Splitting on runs of whitespace means empty text still yields one empty word, so
				// the loop below then appends a single space.
				String[] words = textRashifal.split("\\s+");
				// Clamps the count to the available words, for example 7 words give length 7 while
				// 40 give 19.
				if (words.length < 19) {
					length = words.length;
				}
				for (int i = 0; i < length; i++) {
					rashifaldetails.append(words[i] + " ");
				}
				// Keeps the sign name up to the first "("; without one, split returns the whole
				// name as the only element.
				String textRashiName[] = txtRashiName.getText().toString()
						.split("\\(");
				String rashiname = textRashiName[0];
				rashiname += "राशि ";
				String rashifaltype = tvda.getText().toString();
				// Only the title's part before the first "/" is kept, trimmed and wrapped in
				// parentheses in the shared text.
				String rashifaltyperesult[] = rashifaltype.split("/");
				String rashifaltyperesult1 = rashifaltyperesult[0];
				String result = rashifaldetails.toString();

				// Shared text is the sign name with its suffix, the title part in parentheses, the
				// first words followed by "...", and then a fixed promotional line.
				String finalresult = rashiname + "(" + rashifaltyperesult1.trim()
						+ ")" + ": " + result + "..." + "\n\n"
						+ "नक्षत्र दर्पण से जानें अपना राशिफल और काल चक्र।  "
						+ "\nक्लिक करें  https://play.google.com/store/apps/details?id=com.example.darpan";

				// ShareVia receives the composed text under the extra "rashifal" and does the
				// actual sharing.
				Intent share = new Intent(getActivity(), ShareVia.class);
				share.putExtra("rashifal", finalresult);
				startActivity(share);
				getActivity().overridePendingTransition(R.anim.push_right_in, 0);
			}
		});

		menuImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent1 = new Intent(getActivity(), MenuToActivity.class);
				startActivity(myIntent1);
			}
		});

		// Loads an ad with a default request built with no extra options.
		PublisherAdView adView = (PublisherAdView) rootView
				.findViewById(R.id.adView);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);

		RelativeLayout rlvKaal = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout2);
		// Opens KaalchakraActivity and finishes the host activity, so back does not return to this
		// screen.
		rlvKaal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), KaalchakraActivity.class));
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.myanimation1,
						R.anim.myanimation);
			}
		});
		// Place and times come from the "MyPrefs" store; the page preselection keys are read from
		// the default preferences.
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences defaultPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String frgm1 = defaultPreferences.getString("frgmnt1", null);
		// This place value is replaced further down by the city name from the kaal response.
		txtPlace.setText(preferences.getString("cityByLocation", ""));
		txtStartTime.setText(preferences.getString("KeyAS", ""));
		txtEndTime.setText(preferences.getString("KeyAE", ""));
		// Only when "frgmnt1" is set and not "no" does the saved "key2" pick a starting page. It
		// is matched case-insensitively against each Rashi's English name; a null or unmatched key
		// leaves the pager where it is.
		if (frgm1 != null) {
			if (!frgm1.equals("no")) {
				String indicator = defaultPreferences.getString("key2", null);
				for (Constants.Rashi rshi : Constants.Rashi.values()) {
					if (rshi.getEnglishName().equalsIgnoreCase(indicator)) {
						viewPager.setCurrentItem(rshi.getPageNumber());
						break;
					}
				}
			}
		}

		// The fragment expects an arguments bundle whose "rashiName" selects the RashiResponse
		// shown below.
		String rashiName = getArguments().getString("rashiName");
		RashiResponse rashi = Constants.getRashiResponse(rashiName,
				getActivity());
		// The controller's kaal data is cast to GetKaalResponse; its city name overrides the place
		// read from preferences.
		GetKaalResponse kaalResponse = (GetKaalResponse) RaftarDataController
				.getInstance(getActivity()).getKaalBasedOnState().getData();
		txtPlace.setText(kaalResponse.getCityName());
		txtRashiName.setText(rashi.getRashiName());
		// The yearly text is parsed as HTML twice: into the hidden tvgone for sharing and, further
		// down, into the visible description.
		tvgone.setText(Html.fromHtml(rashi.getYearlyRashi()));
		txtDate.setText(rashi.getYearlyDate());

		// Hides the colour and number rows, their labels and descriptions, and both divider lines.
		RelativeLayout lc = (RelativeLayout) rootView.findViewById(R.id.lc);
		RelativeLayout ln = (RelativeLayout) rootView.findViewById(R.id.ln);
		lc.setVisibility(View.GONE);
		ln.setVisibility(View.GONE);
		tvColor.setVisibility(View.GONE);
		tvNum.setVisibility(View.GONE);
		tvColorDesc.setVisibility(View.GONE);
		tvNumDesc.setVisibility(View.GONE);
		txtLc.setVisibility(View.GONE);
		txtLN.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
		float textSize;
		float lineHeight;
		float wordSpacing;
		float lineSpacing;
		// The root layout's tag selects the metrics. "600dp" uses text size 18 with word spacing
		// 7, "normal" uses 25 with spacing 8, and any other tag uses 25 with spacing 11; line
		// height and line spacing are the same in all three cases.
		if ("600dp".equals(rootView.findViewById(R.id.mainrlv).getTag())) {
			textSize = 18.0f;
			tvNumDesc.setTextSize(18);
			tvColorDesc.setTextSize(18);
			lineHeight = 60.0f;
			wordSpacing = 7.0f;
			lineSpacing = 8.0f;
		} else if ("normal".equals(rootView.findViewById(R.id.mainrlv).getTag())) {
			tvNumDesc.setTextSize(16);
			tvColorDesc.setTextSize(16);
			textSize = 25.0f;
			lineHeight = 60.0f;
			wordSpacing = 8.0f;
			lineSpacing = 8.0f;
		} else {
			tvNumDesc.setTextSize(16);
			tvColorDesc.setTextSize(16);
			textSize = 25.0f;
			lineHeight = 60.0f;
			wordSpacing = 11.0f;
			lineSpacing = 8.0f;
		}

		new JustifiedTextView(getActivity(), rashi.getYearlyRashi(),
				textSize, lineHeight, wordSpacing, lineSpacing);
		txtRashiDesc.setText(Html.fromHtml(rashi.getYearlyRashi()));

		// Replaces the raw sign name with the matching Rashi's display name and sets its icon; if
		// no English name matches, the raw name stays and no icon is set.
		for (Constants.Rashi rshi : Constants.Rashi.values()) {
			if (rshi.getEnglishName().equalsIgnoreCase(rashi.getRashiName())) {
				rashiImage.setBackgroundResource(rshi.getDisplayIcon());
				txtRashiName.setText(rshi.getDisplayName());
				break;
			}
		}
		return rootView;
	}
}
