/*
 * Robolectric tests that drive the horoscope screens end to end and compare what their views show
 * with the replies of the same query endpoint the app reads. Each test saves birth data or changes
 * network and server state through the base class's helpers, then launches the app. It waits on
 * the main looper until the fragment tabs exist before reading their views. Tab lookups go through
 * the fragment in act_container and its child fragment manager, so they return null until that
 * fragment and its tabs are built, which is why callers poll with waitFor. The menu, sign and
 * share screens are each reached by following the intent the previous activity started.
 */
package com.renrenia.jyotish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.fragments.DainikTab;
import com.renrenia.jyotish.fragments.MaasikTab;
import com.renrenia.jyotish.fragments.MainFragment1;
import com.renrenia.jyotish.fragments.RashifalFragment;
import com.renrenia.jyotish.fragments.SaaptahikTab;
import com.renrenia.jyotish.fragments.VaarshikTab;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.RashiResponse;
import com.renrenia.jyotish.model.RashiName;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class HoroscopeTest extends AppTestBase {

	/** The splash, launched from the home screen with birth data saved (5 March: Meen, Lucknow). */
	private UserRashiActivity launch() {
		// The default city is the one whose kaal and place label the Daily tab assertions expect;
		// tests that need a place the server does not know call the one-argument overload.
		return launch("लखनऊ");
	}

	private UserRashiActivity launch(String city) {
		// Birth data is saved before launching, because the launched splash is then expected to
		// start UserRashiActivity, which follow returns.
		saveBirthData("5", "March", "1990", "उत्तर प्रदेश", city);
		return follow(launch(launcherIntent()), UserRashiActivity.class);
	}

	private UserRashiActivity openMyHoroscope() throws Exception {
		final UserRashiActivity activity = launch();
		// Returns only once the Daily tab has a view, so callers can read its fields at once. Each
		// poll advances the looper, because dailyTab idles it for 50 ms per call.
		waitFor(() -> dailyTab(activity) != null);
		return activity;
	}

	/** The Daily tab's view, once the horoscope screen has made it. */
	private static View dailyTab(FragmentActivity activity) {
		return tab(activity, DainikTab.class);
	}

	/** The view of the tab of that class, once the horoscope screen has made it. */
	private static View tab(FragmentActivity activity, Class<? extends Fragment> kind) {
		// Runs 50 ms of the paused main looper so that pending fragment transactions and posted
		// work finish before the lookup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The tabs are children of the fragment in act_container, so its child manager holds them,
		// not the activity's manager.
		Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.act_container);
		List<Fragment> tabs = host.getChildFragmentManager().getFragments();
		// The null guard covers a child manager with no fragment list yet. Tabs without a created
		// view are skipped, so a null result means the tab is not built yet.
		for (int i = 0; tabs != null && i < tabs.size(); i++) {
			if (kind.isInstance(tabs.get(i)) && tabs.get(i).getView() != null) {
				return tabs.get(i).getView();
			}
		}
		return null;
	}

	/** The views of the Daily, Weekly, Monthly and Yearly tabs, each made by selecting it. */
	private static View[] tabs(FragmentActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		List<Class<? extends Fragment>> kinds = Arrays.asList(DainikTab.class, SaaptahikTab.class, MaasikTab.class, VaarshikTab.class);
		// A ViewPager builds pages only near its current item, so each tab is selected before its
		// view is looked up. The kinds are listed in pager order, positions 0 to 3.
		View[] views = new View[4];
		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(i);
			views[i] = tab(activity, kinds.get(i));
		}
		return views;
	}

	/** MenuToActivity, as the Daily tab's menu icon opens it. */
	private MenuToActivity openMenu() throws Exception {
		UserRashiActivity activity = openMyHoroscope();
		// imageView5 is the Daily tab's menu icon. Its click starts MenuToActivity, which follow
		// picks up.
		dailyTab(activity).findViewById(R.id.imageView5).performClick();
		return follow(activity, MenuToActivity.class);
	}

	/** The horoscope screen that the activity opens for a tapped sign, once its Daily tab is made. */
	private static UserRashiActivity openedSign(Activity from) throws Exception {
		// Waits for the tap's start request first, because the sign screen may be started only
		// after a fetch completes.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		UserRashiActivity sign = follow(from, UserRashiActivity.class);
		waitFor(() -> dailyTab(sign) != null);
		return sign;
	}

	/** The carousel page in view: the one the pager is scrolled to. */
	private static View shownPage(ViewPager carousel) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (int i = 0; i < carousel.getChildCount(); i++) {
			// A ViewPager moves by its own scrollX, so the child whose left edge equals scrollX is
			// the page fully in view. With several pages kept alive, child order alone does not
			// tell which one is shown.
			if (carousel.getChildAt(i).getLeft() == carousel.getScrollX()) {
				return carousel.getChildAt(i);
			}
		}
		return null;
	}

	/** What the API stand-in answers to the query, with a fresh token. */
	private static JSONObject api(String query) throws Exception {
		// Every query needs a token, which comes from a separate mid/key request first. Each call
		// therefore makes two requests and never reuses a token.
		String token = new JSONObject(get("mid=m&key=k")).getString("token");
		return new JSONObject(get(query + "&token=" + token));
	}

	private static String get(String query) throws Exception {
		URL url = new URL("http://api.example/astrologyapi_new/values?" + query);
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token.
		return new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int background(View view) {
		// Backgrounds are compared by the resource id they were created from, which Robolectric's
		// drawable shadow records.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void myHoroscopeShowsTheDailyReadingAndTabsFollowTapsAndSwipes() throws Exception {
		UserRashiActivity activity = openMyHoroscope();
		View daily = dailyTab(activity);
		// Reads the same replies the app gets, so the assertions do not depend on fixed reading
		// text: the rashi is looked up by birth day and month, and the kaal by state and city.
		JSONObject rashi = api("date=5/March");
		JSONObject kaal = api("state=Uttar%20Pradesh&city=Lucknow");
		assertEquals(rashi.getString("DailyRashiDate"), text(daily, R.id.textView3));
		assertEquals(activity.getString(R.string.rashi_Meen), text(daily, R.id.textView2));
		assertEquals(R.drawable.meen_rashi, background(daily.findViewById(R.id.imageViewlogo)));
		assertEquals(rashi.getString("DailyRashi"), text(daily, R.id.textView4));
		assertEquals(rashi.getString("DailyRashiLuckyColorDesc"), text(daily, R.id.textColordesc));
		assertEquals(rashi.getString("DailyRashiLuckyNumberDesc"), text(daily, R.id.textView10));
		assertEquals(kaal.getString("abhijitkalStartTime"), text(daily, R.id.textView15));
		assertEquals(kaal.getString("abhijitkalEndTime"), text(daily, R.id.textView16));
		// The place label shows the saved city exactly as it was entered.
		assertEquals("लखनऊ", text(daily, R.id.textView17));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		int[] tabs = {R.id.Imgdainik, R.id.ImgSaaptahik, R.id.ImgMaasik, R.id.ImgVaarshik};
		int[] selected = {R.drawable.dainik_rashifal_tab_selected, R.drawable.saaptahik_rashifal_tab_selected,
				R.drawable.maasik_rashifal_tab_selected, R.drawable.vaarshik_rashifal_tab_selected};
		// Tabs 1 to 3 are tapped in turn. Each tap must move the pager and switch the tapped icon
		// to its selected drawable, while the Daily icon stays unselected.
		for (int i = 1; i < 4; i++) {
			activity.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(selected[i], background(activity.findViewById(tabs[i])));
			assertEquals(R.drawable.dainik_rashifal_tab_unselected, background(activity.findViewById(tabs[0])));
		}
		// Moving the pager directly rather than by a tap must also update the icons, so the
		// selection follows swipes as well as taps.
		pager.setCurrentItem(0);
		assertEquals(selected[0], background(activity.findViewById(tabs[0])));
		assertEquals(R.drawable.vaarshik_rashifal_tab_unselected, background(activity.findViewById(tabs[3])));
	}

	@Test
	public void signCarouselShowsTwelveSignsOnFourPagesAndATapOpensThatSign() throws Exception {
		final UserRashiActivity activity = openMyHoroscope();
		View daily = dailyTab(activity);
		ViewPager carousel = (ViewPager) daily.findViewById(R.id.pager);
		int[] names = {R.id.textViewmesh, R.id.textviewVrisb, R.id.textViewmithun};
		int[] ranges = {R.id.textViewmeshtime, R.id.textviewVrisbtime, R.id.textViewmithuntime};
		// Ranges are printed as the day and the abbreviated English month; for example, 5 March
		// formats as "5 Mar".
		DateFormat day = new SimpleDateFormat("d MMM", Locale.ENGLISH);
		Set<String> signs = new HashSet<String>();
		for (int page = 0; page < 4; page++) {
			carousel.setCurrentItem(page, false);
			for (int i = 0; i < 3; i++) {
				String name = text(shownPage(carousel), names[i]);
				signs.add(name);
				// each sign shows the dates that make a user's sign
				RashiName sign = RashiName.valueOf(name.replaceAll(".*\\((.*)\\)", "$1").toUpperCase());
				assertEquals(day.format(sign.getStartingDate()) + " - " + day.format(sign.getEndingDate()),
						text(shownPage(carousel), ranges[i]));
			}
		}
		// Page 4 must show Mesh first again, so the carousel repeats its four pages past the end.
		carousel.setCurrentItem(4, false);
		assertEquals(activity.getString(R.string.rashi_Mesh), text(shownPage(carousel), R.id.textViewmesh));
		// Twelve distinct labels from 4 pages of 3 tiles prove that no sign is repeated or
		// missing.
		assertEquals(12, signs.size());
		assertTrue(signs.contains(activity.getString(R.string.rashi_Meen)));

		// in every tab the arrows step one page, whichever page shows; left from the first goes round to the last
		for (View tab : tabs(activity)) {
			ViewPager pages = (ViewPager) tab.findViewById(R.id.pager);
			pages.setCurrentItem(0, false);
			int[] arrows = {R.id.imageView4, R.id.imageView4, R.id.imageView1, R.id.imageView1, R.id.imageView1};
			// Two right taps from 0 reach 2. Three left taps then go to 1, to 0 and round to 3.
			int[] steps = {1, 2, 1, 0, 3};
			for (int i = 0; i < arrows.length; i++) {
				tab.findViewById(arrows[i]).performClick();
				assertEquals(steps[i], pages.getCurrentItem());
			}
			// Ending on page 3 must show the fourth indicator image.
			assertEquals(R.drawable.indicator4, shadowOf(((ImageView) tab.findViewById(R.id.imageViewindictr)).getDrawable()).getCreatedFromResId());
			// Far from the start the arrows still step by exactly one: 415 goes to 416, and two
			// left taps bring it to 414.
			pages.setCurrentItem(415, false);
			tab.findViewById(R.id.imageView4).performClick();
			assertEquals(416, pages.getCurrentItem());
			tab.findViewById(R.id.imageView1).performClick();
			tab.findViewById(R.id.imageView1).performClick();
			assertEquals(414, pages.getCurrentItem());
		}
		// Returns to the Daily tab so that the carousel read below belongs to the Daily tab.
		activity.findViewById(R.id.Imgdainik).performClick();
		carousel.setCurrentItem(3, false);

		// page 3: Makar, Kumbh, Meen; Makar is fetched, and a failed fetch leaves the screen as it is
		final View makarTile = shownPage(carousel).findViewById(R.id.position3);
		assertEquals(activity.getString(R.string.rashi_Makar), text(shownPage(carousel), R.id.textViewmesh));
		// A tap made while fetches fail must neither start a sign screen nor close this one.
		whileTheServerIsDown(() -> makarTile.performClick());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		// offline, with today's state list cached: Try again fetches Makar once the network is back
		setOnline(false);
		cacheStateListForToday();
		makarTile.performClick();
		// The dialog is taken while still offline, because the offline tap shows a retry dialog
		// instead of fetching.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		setOnline(true);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		UserRashiActivity makar = openedSign(activity);
		// The sign screen learns which sign to show from the rashiName extra.
		assertEquals("Makar", makar.getIntent().getStringExtra("rashiName"));
		assertTrue(makar.getSupportFragmentManager().findFragmentById(R.id.act_container) instanceof MainFragment1);
		assertEquals(activity.getString(R.string.rashi_Makar), text(dailyTab(makar), R.id.textView2));
		// The shown reading must equal the one the endpoint returns for 25 December.
		assertEquals(api("date=25/December").getString("DailyRashi"), text(dailyTab(makar), R.id.textView4));
	}

	@Test
	public void menuIconOpensTheMenuWithAllSignsFirst() throws Exception {
		MenuToActivity menu = openMenu();
		// The menu must open on RashifalFragment, the screen with all signs.
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.act_menu_container) instanceof RashifalFragment);
	}

	@Test
	public void aRefusedSettingsSaveKeepsTheCachesThatASignFromAllSignsReads() throws Exception {
		final MenuToActivity menu = openMenu();
		menu.findViewById(R.id.act_tab_settings).performClick();
		// Waits until the controller holds state data before the date and month are picked.
		waitFor(() -> RaftarDataController.getInstance(menu).getStateBasedOnDate() != null);
		// 31 November does not exist, so the save must be refused with a toast. The cached data
		// must stay in place for the sign opened next.
		pick(menu.findViewById(R.id.buttonDate), "31");
		pick(menu.findViewById(R.id.buttonMonth), "November");
		menu.findViewById(R.id.buttonSave).performClick();
		assertEquals("दर्ज किया गया जन्म तिथि मान्य नहीं है।", ShadowToast.getTextOfLatestToast());

		menu.findViewById(R.id.act_tab_rashifal).performClick();
		// Switching tabs commits a fragment transaction that runs only when the looper idles, and
		// the Kark tile cannot be found before that.
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.imageKark).performClick();
		// The Kark screen must still build its Daily tab from the caches that the refused save
		// left alone.
		assertEquals(menu.getString(R.string.rashi_kark), text(dailyTab(openedSign(menu)), R.id.textView2));
	}

	@Test
	public void withoutNetworkTryAgainFetchesTheHoroscopeOnceTheNetworkIsBack() throws Exception {
		setOnline(false);
		cacheStateListForToday();
		final UserRashiActivity activity = launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The offline launch shows the second internet message and keeps dainikLayout hidden.
		assertEquals(Constants.INTERNET_MESSAGE_HINDI[1], shadowOf(alert).getMessage().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.dainikLayout).getVisibility());

		setOnline(true);
		// The alert was taken before going online, so its positive button retries the fetch.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dailyTab(activity) != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dainikLayout).getVisibility());
		// After the retry, the layout must be visible and the Daily tab must show the fetched
		// reading.
		assertEquals(api("date=5/March").getString("DailyRashi"), text(dailyTab(activity), R.id.textView4));
	}

	@Test
	public void aReadingWithoutItsKaalLeavesTheTabsHiddenAlsoWhenOpenedAgain() throws Exception {
		// a place the server does not know gets no kaal; an error page is no JSON at all
		for (int i = 0; i < 3; i++) {
			// Only the third round serves an error page, and it uses a known city, so the reply
			// body alone makes that round fail.
			if (i == 2) {
				serveErrorPage();
			}
			UserRashiActivity activity = launch(i < 2 ? "अलकापुरी" : "लखनऊ");
			// Waits for the progress dialog to close, so the fetch has ended before the test
			// checks that nothing was cached.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// Without kaal the rashi is not kept either: the controller's rashi cache stays null
			// and the tabs stay hidden.
			assertNull(RaftarDataController.getInstance(activity).getRashiBasedOnDate());
			assertEquals(View.GONE, activity.findViewById(R.id.dainikLayout).getVisibility());
		}
	}

	@Test
	public void shareButtonSendsTheReadingToEachTarget() throws Exception {
		UserRashiActivity activity = openMyHoroscope();
		dailyTab(activity).findViewById(R.id.button1).performClick();
		ShareVia share = follow(activity, ShareVia.class);
		// The expected share text is the sign and tab prefix, then the reading's first 19 words
		// joined by single spaces, then " ..." and a blank line; for example, a 25-word reading
		// keeps words 0 to 18.
		String[] words = api("date=5/March").getString("DailyRashi").split("\\s+");
		String text = share.getIntent().getStringExtra("rashifal");
		assertTrue(text, text.startsWith("मीन राशि (दैनिक राशिफल): "
				+ String.join(" ", Arrays.asList(words).subList(0, Math.min(19, words.length))) + " ...\n\n"));

		// nothing installed: Facebook and the chat apps only give a notice
		share.findViewById(R.id.rl_facebook).performClick();
		assertEquals("Facebook not Installed.", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.rl_chatapps).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("कोई चैट एप्लीकेशन  स्थापित नहीं है !", ShadowToast.getTextOfLatestToast());
		// fragobj is a static field on ShareVia. Without any chat app, its dialog fragment is
		// never added and no activity starts.
		assertFalse(ShareVia.fragobj.isAdded());
		assertNull(shadowOf(share).getNextStartedActivity());

		ShadowPackageManager packages = shadowOf(share.getPackageManager());
		// Installs the three target packages, so their share options start intents instead of
		// showing a notice.
		for (String app : new String[] {"com.facebook.katana", "com.whatsapp", "com.viber.voip"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			packages.installPackage(info);
		}
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "com.google.android.apps.plus";
		handler.activityInfo.name = "Share";
		// One resolve entry makes ACTION_SEND for that package resolvable, and the other makes an
		// smsto: view resolvable.
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.google.android.apps.plus"), handler);
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:")), handler);

		share.findViewById(R.id.rl_facebook).performClick();
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals("com.facebook.katana", sent.getPackage());
		// This option shares the app's store page rather than the reading.
		assertEquals("https://play.google.com/store/apps/details?id=com.renrenia.jyotish", sent.getStringExtra(Intent.EXTRA_TEXT));

		share.findViewById(R.id.rl_whatsapp).performClick();
		// These options wrap the real intent in a chooser, so chosen unwraps it.
		sent = chosen(share);
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));

		share.findViewById(R.id.rl_email).performClick();
		sent = chosen(share);
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		String mail = sent.getDataString();
		// Subject and body are encoded query parts. The subject runs from index 16, just after
		// "mailto:?subject=", up to "&body=", and the body starts six characters after "&body=".
		assertTrue(mail.startsWith("mailto:?subject="));
		assertEquals("\u0930\u095e\u094d\u0924\u093e\u0930 \u091c\u094d\u092f\u094b\u0924\u093f\u0937",
				Uri.decode(mail.substring(16, mail.indexOf("&body="))));
		assertEquals(text, Uri.decode(mail.substring(mail.indexOf("&body=") + 6)));

		share.findViewById(R.id.rl_twitter).performClick();
		sent = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// This option needs no installed app: it opens a view intent on a web URI.
		assertEquals("twitter.com", sent.getData().getHost());
		assertEquals("/intent/tweet", sent.getData().getPath());

		share.findViewById(R.id.rl_sms).performClick();
		sent = shadowOf(share).getNextStartedActivity();
		assertEquals("smsto:", sent.getDataString());
		// The SMS text travels in the sms_body extra of the smsto: view intent.
		assertEquals(text, sent.getStringExtra("sms_body"));

		share.findViewById(R.id.rl_googleplus).performClick();
		sent = shadowOf(share).getNextStartedActivity();
		assertEquals("com.google.android.apps.plus", sent.getPackage());
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));

		// the chat apps dialog offers only Viber, and sends to it
		share.findViewById(R.id.rl_chatapps).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View chats = ShareVia.fragobj.getView();
		assertEquals(View.VISIBLE, chats.findViewById(R.id.rl_viber).getVisibility());
		// Only the installed chat app's row is shown; the other row stays gone.
		assertEquals(View.GONE, chats.findViewById(R.id.rl_hike).getVisibility());
		chats.findViewById(R.id.rl_viber).performClick();
		sent = chosen(share);
		assertEquals("com.viber.voip", sent.getPackage());
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));

		// A tap on the outer layout closes the share screen.
		share.findViewById(R.id.mainlayout).performClick();
		assertTrue(share.isFinishing());
	}

	@Test
	public void everyTabsShareTextIsItsReadingWithoutTheMarkup() throws Exception {
		openMyHoroscope();
		// Takes the RashiResponse that the first launch cached and wraps each of its four readings
		// in paragraph and bold tags by reflection, writing to the very object the controller
		// holds.
		RashiResponse rashi = (RashiResponse) RaftarDataController.getInstance(context()).getRashiBasedOnDate().getData();
		for (String reading : new String[] {"dailyRashi", "weeklyRashi", "monthlyRashi", "yearlyRashi"}) {
			Field field = RashiResponse.class.getDeclaredField(reading);
			field.setAccessible(true);
			field.set(rashi, "<p><b>" + field.get(rashi) + "</b></p>");
		}
		// opened again, the horoscope shows today's cached readings
		UserRashiActivity activity = Robolectric.buildActivity(UserRashiActivity.class).setup().get();
		waitFor(() -> dailyTab(activity) != null);
		for (View tab : tabs(activity)) {
			// button1 is each tab's share button. The intent it starts carries the text in the
			// rashifal extra, and that text must have the tags stripped.
			tab.findViewById(R.id.button1).performClick();
			String text = shadowOf(activity).getNextStartedActivity().getStringExtra("rashifal");
			assertFalse(text, text.contains("<"));
		}
	}

	/** The intent a chooser the activity opened offers. */
	private static Intent chosen(Activity activity) {
		// Asserts that the next started intent is a chooser and returns the intent it wraps under
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
