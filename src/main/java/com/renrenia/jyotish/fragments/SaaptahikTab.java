/*
 * Builds the weekly rashifal screen: it inflates a layout, puts a four-page sign carousel in a
 * ViewPager, and fills the text, timing and place views for the sign named in the fragment's
 * "rashiName" argument. An InfinitePagerAdapter wraps a ViewPagerAdapter built from three name
 * arrays and three time arrays, each with four entries. A page-change listener swaps the indicator
 * image and replaces the arrow click listeners for each selected page. The arrow listeners set in
 * onCreateView only act until the first page selection. The Abhijit times and city are first taken
 * from "MyPrefs", then overwritten from the kaal response held by RaftarDataController.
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

public class SaaptahikTab extends Fragment {
    private ViewPager viewPager;
    private TextView tvRashiName, tvgone, tvda;
    private ImageView lftarw, rtarw, imgindctr;
    /**
     * Starts at 5 and acts as a one-shot guard for the first arrow listeners. The first click on
     * either arrow moves the pager and sets it to 0, so neither of those listeners acts again.
     */
    private int counter = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_top_rated, container, false);
        // This "MyPrefs" store supplies the Abhijit start and end times (KeyAS, KeyAE) and the
        // city found by location; the default preferences read later are a separate store.
        SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Index i of the three name arrays gives three consecutive signs, e.g. index 0 holds Mesh,
        // Vrishabh and Mithun. The time arrays use the same order, so a name and its time share an
        // index across all six arrays.
        String[] firstNameArr = {getResources().getString(R.string.rashi_Mesh), getResources().getString(R.string.rashi_kark), getResources().getString(R.string.rashi_tula), getResources().getString(R.string.rashi_Makar)};
        String[] secondNameArr = {getResources().getString(R.string.rashi_vrisabh), getResources().getString(R.string.rashi_singh), getResources().getString(R.string.rashi_vrishchik), getResources().getString(R.string.rashi_kumbh)};
        String[] thirdNameArr = {getResources().getString(R.string.rashi_mithun), getResources().getString(R.string.rashi_kanya), getResources().getString(R.string.rashi_dhanu), getResources().getString(R.string.rashi_Meen)};
        String[] firstTimeArr = {getResources().getString(R.string.mesh_time), getResources().getString(R.string.kark_time), getResources().getString(R.string.tula_time), getResources().getString(R.string.makar_time)};
        String[] secondTimeArr = {getResources().getString(R.string.vrishabh_time), getResources().getString(R.string.singh_time), getResources().getString(R.string.vrishchik_time), getResources().getString(R.string.kumbh_time)};
        String[] thirdTimeArr = {getResources().getString(R.string.mithun_time), getResources().getString(R.string.kanya_time), getResources().getString(R.string.dhanu_time), getResources().getString(R.string.meen_time)};

        InfinitePagerAdapter adapter = new InfinitePagerAdapter(new ViewPagerAdapter(getActivity(), Constants.RANK, Constants.FIRST_SCROLL, Constants.SECOND_SCROLL, Constants.THIRD_SCROLL, firstNameArr, secondNameArr, thirdNameArr,
                firstTimeArr, secondTimeArr, thirdTimeArr));
        // Assigning ViewPager View and setting the adapter
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        imgindctr = (ImageView) rootView.findViewById(R.id.imageViewindictr);
        tvda = (TextView) rootView.findViewById(R.id.textViewDainik);
        TextView txtDate = (TextView) rootView.findViewById(R.id.textView3);
        TextView txtcolor = (TextView) rootView.findViewById(R.id.textView6);
        TextView txtno = (TextView) rootView.findViewById(R.id.textView8);
        tvRashiName = (TextView) rootView.findViewById(R.id.textView2);
        TextView txtRashiDesc = (TextView) rootView.findViewById(R.id.textView4);
        TextView tvColorDesc = (TextView) rootView.findViewById(R.id.textColordesc);
        TextView tvNumDesc = (TextView) rootView.findViewById(R.id.textView10);
        ImageView rashiImage = (ImageView) rootView.findViewById(R.id.imageViewlogo);
        ImageView share = (ImageView) rootView.findViewById(R.id.button1);
        lftarw = (ImageView) rootView.findViewById(R.id.imageView1);
        rtarw = (ImageView) rootView.findViewById(R.id.imageView4);
        tvgone = (TextView) rootView.findViewById(R.id.textViewgone);
        TextView txtPlace = ((TextView) rootView.findViewById(R.id.textView17));
        TextView txtStartTime = ((TextView) rootView.findViewById(R.id.textView15));
        TextView tvEndTime = ((TextView) rootView.findViewById(R.id.textView16));
        TextView place = (TextView) rootView.findViewById(R.id.textView12);
        ImageView menuImage2 = (ImageView) rootView.findViewById(R.id.imageView5);
        TextView tvendtime = (TextView) rootView.findViewById(R.id.textView14);
        TextView tvstarttime = (TextView) rootView.findViewById(R.id.textView13);

        // Only a language value of exactly "h" takes the Hindi branch, which relabels just the
        // colour and number captions; the place and time captions keep the layout's text. Any
        // other value, including null, gets English labels.
        if ("h".equals(SettingsFragment.language)) {
            txtcolor.setText("शुभ रंग ");
            txtno.setText("शुभ अंक");
        } else {
            place.setText("Place:");
            tvendtime.setText("Ending Time");
            tvstarttime.setText("Starting Time  -");
            txtcolor.setText("Lucky Color");
            txtno.setText("Lucky No.");
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Field of the listener instance, so it outlives a single selection and is shared by
            // the arrow listeners created in the high-page branch.
            int pageIndex;

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Folding the position by 4 maps any adapter position onto one of four indicators.
                // For example, position 405 gives 405 % 4 = 1, so indicator2 is shown.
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

                // At page 401 and above the arrows move relative to pageIndex, which starts at the
                // position; each click steps one from that value and updates it. Page 400 and
                // below takes the else branch.
                if (position >= 401) {
                    // Both ranges store the selected position, so at 401 and above, clicks step
                    // from the page just shown. For example, after selecting 405, a right click
                    // asks for 406.
                    if (position >= 410) {
                        pageIndex = position;
                    } else if (position >= 401 && position <= 409) {
                        pageIndex = position;
                    }

                    rtarw.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The index is changed before the move. setCurrentItem then fires
                            // onPageSelected again, which resets pageIndex and replaces these
                            // listeners.
                            ++pageIndex;
                            viewPager.setCurrentItem(pageIndex, true);

                        }
                    });
                    lftarw.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            --pageIndex;
                            viewPager.setCurrentItem(pageIndex, true);

                        }
                    });
                } else {
                    // At or below page 400 the arrows move one page from the current one; left
                    // from the first page goes round to the last, 3.
                    rtarw.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Uses the position captured when this page was selected. For example,
                            // selecting 2 makes the right arrow ask for 3.
                            viewPager.setCurrentItem(position + 1, true);

                        }
                    });
                    lftarw.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Left from 2 asks for 1, while left from 0 asks for 3.
                            viewPager.setCurrentItem(position == 0 ? 3 : position - 1, true);

                        }
                    });
                }


            }

        });

        // These listeners are in place before any page has been selected. Once onPageSelected
        // runs, it installs its own arrow listeners over them.
        rtarw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right arrow first goes to page 1, and the left arrow first goes to page 3,
                // the last of the four pages.
                if (counter == 5) {

                    viewPager.setCurrentItem(1, true);
                    counter = 0;
                }
            }
        });


        lftarw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (counter == 5) {

                    viewPager.setCurrentItem(3, true);
                    counter = 0;
                }
            }
        });


        tvda.setText(getResources().getString(R.string.hindi_sptahik_rashi));

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StringBuilder builder = new StringBuilder();
                builder.setLength(0);

                // Reads the rendered weekly text from tvgone, which is filled later in this method
                // from HTML. The shared excerpt therefore carries no markup.
                String str = tvgone.getText().toString();

                String[] words = str.split("\\s+");

                // share at most the first 19 words of the weekly text
                int lastElement = 0;
                // For example, 25 words give 19, and 10 words give all 10. Each word is followed
                // by a space, so the excerpt ends with a space before the "..." suffix.
                if (words.length < 19) {
                    lastElement = words.length;
                } else {
                    lastElement = 19;
                }

                for (int i = 0; i < lastElement; i++) {
                    builder.append(words[i] + " ");
                }

                String excerpt = builder.toString();
                // Keeps only the text before the first "(" in the displayed sign name, or the
                // whole name when there is none.
                String[] rashiStr = tvRashiName.getText().toString().split("\\(");
                String rashiName = rashiStr[0];
                rashiName = rashiName + "राशि ";
                // Takes the text of tvda before its first "/", trims it and wraps it in
                // parentheses as the rashifal type label.
                String rashifalType = "(" + tvda.getText().toString().split("/")[0].trim() + ")";
                String shareText = rashiName + rashifalType + ": " + excerpt + "..." + "\n\n" + "रफ़्तार ज्योतिष से जानें अपना राशिफल और काल चक्र।  \n" + "क्लिक करें  https://play.google.com/store/apps/details?id=com.renrenia.jyotish";

                // ShareVia receives the composed message under the "rashifal" extra. The new
                // screen slides in with push_right_in, and no exit animation is given.
                Intent myIntent2 = new Intent(getActivity(), ShareVia.class);
                myIntent2.putExtra("rashifal", shareText);

                startActivity(myIntent2);
                getActivity().overridePendingTransition(R.anim.push_right_in, 0);
            }
        });

        menuImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent1 = new Intent(getActivity(), MenuToActivity.class);
                startActivity(myIntent1);
            }
        });

        PublisherAdView adView = (PublisherAdView) rootView.findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);

        RelativeLayout rlvKaal = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);
        rlvKaal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the menu button, this also finishes the host activity, so Back does not
                // return to this screen.
                Intent myIntent12 = new Intent(getActivity(), KaalchakraActivity.class);
                startActivity(myIntent12);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.myanimation1, R.anim.myanimation);
            }
        });

        // The jump to a saved sign uses the default preference store. It happens only when
        // "frgmnt1" is present and not "no".
        SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String frgm1 = preferences1.getString("frgmnt1", null);

        String abhistart = preferences.getString("KeyAS", "");
        String abhiend = preferences.getString("KeyAE", "");


        String city = preferences.getString("cityByLocation", "");
        txtPlace.setText(city);

        txtStartTime.setText(abhistart);
        tvEndTime.setText(abhiend);


        RashiResponse data = (RashiResponse) RaftarDataController.getInstance(getActivity()).getRashiBasedOnDate().getData();

        if (frgm1 != null && !frgm1.equals("no")) {
            String indicator = preferences1.getString("key2", null);
            // Matches the saved "key2" value against each sign's English name, ignoring case. On a
            // match the pager jumps to that sign's page without animation, and that jump installs
            // the page-based arrow listeners. With no match, the pager stays where it is.
            for (Constants.Rashi rshi : Constants.Rashi.values()) {
                if (rshi.getEnglishName().equalsIgnoreCase(indicator)) {
                    viewPager.setCurrentItem(rshi.getPageNumber());
                    break;
                }
            }
        }

        // Requires the fragment to have been created with an arguments bundle. The "rashiName"
        // entry picks which sign's weekly data is shown.
        String rashiName = getArguments().getString("rashiName");
        RashiResponse rashi = Constants.getRashiResponse(rashiName, getActivity());
        GetKaalResponse getKaalResponse = (GetKaalResponse) RaftarDataController.getInstance(getActivity()).getKaalBasedOnState().getData();
        // The kaal response's city, in Hindi or English by the language flag, replaces the city
        // read from preferences above.
        if ("h".equals(SettingsFragment.language)) {
            txtPlace.setText(getKaalResponse.getCityNameH());
        } else {
            txtPlace.setText(getKaalResponse.getCityNameE());

        }
        txtDate.setText(rashi.getWeeklyDate());
        tvRashiName.setText(rashi.getRashiName());
        // The weekly text is parsed as HTML here. The share button later reads this view's text.
        tvgone.setText(Html.fromHtml(rashi.getWeeklyRashi()));
        tvNumDesc.setText(rashi.getWeeklyNumberDesc());
        tvColorDesc.setText(rashi.getWeeklyColorDesc());

        // The layout variant is identified by the tag on mainrlv. "600dp" and "normal" get their
        // own sizes, and any other tag keeps the defaults for everything except the four fixed
        // 16sp captions.
        Object tag = rootView.findViewById(R.id.mainrlv).getTag();


        // These four values are passed to JustifiedTextView. The "600dp" variant lowers the text
        // size to 18 and the word spacing to 7; "normal" keeps a text size of 25 and uses a word
        // spacing of 8.
        float textSize=25.f;
        float lineHeight=60.f;
        float wordSpace=11.f;
        float lineSpace=8.f;
        if("600dp".equals(tag)){
            textSize=18.f;
            tvNumDesc.setTextSize(16.0f);
            tvColorDesc.setTextSize(18.0f);
            wordSpace=7.f;
            lineSpace=8.f;
            txtcolor.setTextSize(16.0f);
            txtno.setTextSize(16.0f);
        }else if("normal".equals(tag)){
            tvNumDesc.setTextSize(16.0f);
            tvColorDesc.setTextSize(16.0f);
            wordSpace=8.f;
            txtcolor.setTextSize(16.0f);
            txtno.setTextSize(16.0f);
        }else{
            txtcolor.setTextSize(16.0f);
            txtno.setTextSize(16.0f);
            tvNumDesc.setTextSize(16.0f);
            tvColorDesc.setTextSize(16.0f);
        }

        new JustifiedTextView(getActivity(),rashi.getWeeklyRashi(),textSize,lineHeight,wordSpace,lineSpace);
        txtRashiDesc.setText(Html.fromHtml(rashi.getWeeklyRashi()));

        // When the response's sign name matches an English name, ignoring case, it swaps in that
        // sign's icon and display name. Otherwise the name set from the response stays and no icon
        // is set.
        for (Constants.Rashi rshi : Constants.Rashi.values()) {
            if (rshi.getEnglishName().equalsIgnoreCase(rashi.getRashiName())) {
                rashiImage.setBackgroundResource(rshi.getDisplayIcon());
                tvRashiName.setText(rshi.getDisplayName());
                break;
            }
        }

        // The kaal data is fetched again and the same three views are looked up by id. The Abhijit
        // start and end times and the city therefore end up with the kaal response's values, not
        // the preference values set earlier.
        GetKaalResponse kaalResponse = (GetKaalResponse) RaftarDataController.getInstance(getActivity()).getKaalBasedOnState().getData();
        String cityName;
        if ("h".equals(SettingsFragment.language)) {
            cityName = kaalResponse.getCityNameH();
        } else {
            cityName = kaalResponse.getCityNameE();
        }


        ((TextView) rootView.findViewById(R.id.textView15)).setText(kaalResponse.getAbhijitkalStartTime());
        ((TextView) rootView.findViewById(R.id.textView16)).setText(kaalResponse.getAbhijitkalEndTime());
        ((TextView) rootView.findViewById(R.id.textView17)).setText(cityName);


        return rootView;
    }

}
