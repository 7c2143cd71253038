/*
 * Shows a help screen with a list of FAQ entries read from the asset faq.json, plus two feedback
 * texts whose linked span opens a mail chooser. onCreateView picks text metrics from the display
 * width and places the expand indicator, then calls prepareListData, which fills the question list
 * and question-to-answer map through loadJSONFromAsset before both go to ExpandableListAdapter.
 */
package com.renrenia.jyotish.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.renrenia.jyotish.R;
import com.renrenia.jyotish.adapter.ExpandableListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFaqFragment extends Fragment {
	private List<String> listDataHeader;
	/**
	 * Keyed by question text, so two FAQ entries with the same question keep only the later answer
	 * while the header list holds both.
	 */
	private Map<String, String> listDataChild;

	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View rootView = inflater.inflate(R.layout.halp_faqs, container, false);

		ExpandableListView expListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

		PublisherAdView adView = (PublisherAdView) rootView.findViewById(R.id.adView);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);

		TextView feedbackHindi = (TextView) rootView.findViewById(R.id.hindi);
		TextView feedbackEnglish = (TextView) rootView.findViewById(R.id.english);

		SpannableStringBuilder hindi = new SpannableStringBuilder(getResources().getString(R.string.help_in_hindi));
		SpannableStringBuilder english = new SpannableStringBuilder(getResources().getString(R.string.help_in_english));

		// One span instance serves both texts. A tap on either opens a mail chooser with a
		// percent-encoded subject.
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View textView) {
				// The subject is percent-encoded with Uri.encode so its non-ASCII text survives
				// inside the mailto URI.
				String mailto = "mailto:feedback@app.example?subject="
						+Uri.encode("\u0930\u095e\u094d\u0924\u093e\u0930 \u091c\u094d\u092f\u094b\u0924\u093f\u0937");
				Uri uri = Uri.parse(mailto);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);
				startActivity(Intent.createChooser(sendIntent, "Send email"));
			}
		};

		// Offsets are character positions in the resource strings: 43 to 62 in the Hindi text and
		// 22 to 42 in the English one. If a string is shorter than its end offset, setSpan throws,
		// so changing either resource means checking these numbers.
		hindi.setSpan(clickableSpan, 43, 62,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		english.setSpan(clickableSpan, 22, 42,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		feedbackHindi.setText(hindi);
		// LinkMovementMethod is needed for taps on the span to reach its onClick.
		feedbackHindi.setMovementMethod(LinkMovementMethod.getInstance());
		feedbackEnglish.setText(english);
		feedbackEnglish.setMovementMethod(LinkMovementMethod.getInstance());

		float textSize = 0;
		float lineHeight = 0,wordSpace = 0,lineSpace = 0;
		// Width is in pixels; only exactly 600 or 480 pick the smaller metrics, and every other
		// width uses the largest set.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();//gives width of display

		if(600 == width){

			textSize = 22.0f;
			lineHeight = 10;
			wordSpace = 7.0f;
			lineSpace = 8f;
			
		}else if(480 == width){

			textSize = 23.0f;
			lineHeight = 40;
			wordSpace = 8.0f;
			lineSpace = 5f;
			
		}else{

			textSize =32.0f;
			lineHeight = 55;
			wordSpace = 11.0f;
			lineSpace = 10f;

		}
		// The indicator sits in the rightmost 100 pixels, e.g. a width of 1080 gives 980 to 1080;
		// the relative form exists only from API 18, hence the version check.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			expListView.setIndicatorBounds(width-100, width);
		}else{
			expListView.setIndicatorBoundsRelative(width-100, width);
		}

		// preparing list data
		prepareListData();

		// prepareListData must have run first, since it creates the two collections passed here.
		ExpandableListAdapter listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild,textSize,lineHeight,wordSpace,lineSpace);
		expListView.setAdapter(listAdapter);
		return rootView;
	}

	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, String>();

		try {

			JSONObject json = new JSONObject(loadJSONFromAsset());
			JSONArray faqArray = json.getJSONArray("FAQ");
			// Each element of the "FAQ" array must hold string fields "Q" and "A"; the question
			// goes both into the header list and as the map key for its answer.
			for (int i = 0; i < faqArray.length(); i++) {
				JSONObject faq = faqArray.getJSONObject(i);
				listDataHeader.add(faq.getString("Q"));
				listDataChild.put(faq.getString("Q"),faq.getString("A"));
			}
		} catch (JSONException e) {
			// On a parse error the entries read so far are kept and the error is only logged.
			Log.e(HelpFaqFragment.class.getSimpleName(), e.getMessage());
		}
	}

	private String loadJSONFromAsset() {
		String json = null;
		try {

			InputStream is = getActivity().getAssets().open("faq.json");

			// The buffer is sized by available() and filled with a single read(), then decoded as
			// UTF-8.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			// On an I/O error this logs and returns null to prepareListData.
			Log.e(HelpFaqFragment.class.getSimpleName(), ex.getMessage());
			return null;
		}
		return json;

	}

}
