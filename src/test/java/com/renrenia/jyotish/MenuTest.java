/*
 * Robolectric tests of MenuToActivity's tabs: the all-signs grid, the settings form and the help
 * list. Each test opens the menu on one tab, taps through it, and lets background calls finish by
 * idling the main looper through waitFor. They then check what the menu asked to open, what was
 * cached in RaftarDataController, and what was saved in MyPrefs. Network loss and an unreachable
 * API are switched on and off inside a test with setOnline and setServerDown, so the same flow
 * covers the failure alert and its Try again.
 */
package com.renrenia.jyotish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.fragments.SettingsFragment;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

	/**
	 * The twelve sign tiles, each of which the first test requires to be shown and to have a click
	 * listener.
	 */
	private static final int[] TILES = { R.id.imagemesh, R.id.imageVrish, R.id.imageMithun, R.id.imageKark,
			R.id.imageSingh, R.id.imageKanya, R.id.imageTula, R.id.imageVrischik, R.id.imageDhanu,
			R.id.imagemakar, R.id.imageKumbh, R.id.imageMeen };

	/** MenuToActivity as a tab's menu icon opens it, on the given tab. */
	private static MenuToActivity openMenu(int tab) {
		// Built fresh on each call; idling after the tab click lets the tab's content be put in
		// place before the caller looks up its views.
		MenuToActivity menu = Robolectric.buildActivity(MenuToActivity.class,
				new Intent(context(), MenuToActivity.class)).setup().get();
		menu.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	private static void assertStartedSign(MenuToActivity menu, String sign) throws Exception {
		// A tile tap starts a fetch in the background, so this waits until an activity start is
		// queued; peeking leaves it queued for the get below. The menu must also finish itself
		// once it has opened the sign.
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(UserRashiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(sign, next.getStringExtra("rashiName"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void allSignsTileFetchesThatSignAndOpensItsHoroscope() throws Exception {
		MenuToActivity menu = openMenu(R.id.act_tab_rashifal);
		for (int tile : TILES) {
			assertTrue(menu.findViewById(tile).isShown() && menu.findViewById(tile).hasOnClickListeners());
		}
		// The started horoscope gets the sign's Latin-letter name as its "rashiName" extra.
		menu.findViewById(R.id.imageKark).performClick();
		assertStartedSign(menu, "Kark");
	}

	@Test
	public void allSignsStaysWhenTheFetchFailsOrEndsAfterTheScreenIsTurned() throws Exception {
		MenuToActivity menu = openMenu(R.id.act_tab_rashifal);
		// whileTheServerIsDown returns only after the progress dialog has closed, so the failed
		// fetch is over before the menu is checked for not moving on.
		whileTheServerIsDown(() -> menu.findViewById(R.id.imageKark).performClick());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());

		// A second menu, recreated below as on rotation while its Singh fetch is running.
		ActivityController<MenuToActivity> turned = Robolectric.buildActivity(MenuToActivity.class,
				new Intent(context(), MenuToActivity.class)).setup();
		turned.get().findViewById(R.id.act_tab_rashifal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		turned.get().findViewById(R.id.imageSingh).performClick();
		// Taken before recreate, since the dialog to wait on is the one shown by the activity that
		// started the fetch.
		Dialog progress = ShadowDialog.getLatestDialog();
		turned.recreate();
		waitFor(() -> !progress.isShowing());
		// The fetched sign still reaches the shared cache after its activity was replaced.
		assertNotNull(RaftarDataController.getInstance(menu).getAnyRashiBasedOnDate(RaftarDataController.key.SINGH));
	}

	@Test
	public void allSignsTryAgainFetchesTheTappedSignOnceTheNetworkIsBack() throws Exception {
		// the Settings tab caches today's state list
		MenuToActivity menu = openMenu(R.id.act_tab_settings);
		waitFor(() -> RaftarDataController.getInstance(menu).getStateBasedOnDate() != null);
		menu.findViewById(R.id.act_tab_rashifal).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Offline, the tap shows the retry alert at once, so it is read without waiting.
		setOnline(false);
		menu.findViewById(R.id.imageTula).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		Button tryAgain = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("पुन: प्रयास करें", tryAgain.getText().toString());

		setOnline(true);
		// Try again repeats the fetch for the sign tapped, Tula, not any other.
		tryAgain.performClick();
		assertStartedSign(menu, "Tula");
	}

	@Test
	public void settingsRefuseBadInputAndSaveTheNewData() throws Exception {
		// Saved before the tab opens, so the form's buttons show these values, as checked below.
		saveBirthData("5", "March", "1990", "उत्तर प्रदेश", "लखनऊ");
		setOnline(false);
		MenuToActivity menu = openMenu(R.id.act_tab_settings);
		Button tryAgain = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("पुन: प्रयास करें", tryAgain.getText().toString());
		setOnline(true);
		// a state list that does not come is not cached
		setServerDown(true);
		tryAgain.performClick();
		// The failed retry shows the no-data alert; its own Try again button replaces the earlier
		// one.
		tryAgain = noDataTryAgain();
		assertNull(RaftarDataController.getInstance(menu).getStateBasedOnDate());
		setServerDown(false);
		tryAgain.performClick();
		waitFor(() -> RaftarDataController.getInstance(menu).getStateBasedOnDate() != null);

		Button date = (Button) menu.findViewById(R.id.buttonDate), month = (Button) menu.findViewById(R.id.buttonMonth),
				year = (Button) menu.findViewById(R.id.buttonYear), state = (Button) menu.findViewById(R.id.buttonState),
				city = (Button) menu.findViewById(R.id.buttonCity);
		View save = menu.findViewById(R.id.buttonSave);
		assertEquals("5 March 1990 उत्तर प्रदेश लखनऊ", date.getText() + " " + month.getText() + " " + year.getText()
				+ " " + state.getText() + " " + city.getText());

		// The 30th of February makes the save refuse the date with a toast.
		pick(date, "30");
		pick(month, "February");
		save.performClick();
		assertEquals("दर्ज किया गया जन्म तिथि मान्य नहीं है।", ShadowToast.getTextOfLatestToast());

		// the year picker ends at the server's year, so a later one is set directly
		pick(month, "December");
		year.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
		save.performClick();
		assertEquals("जन्म तिथि भविष्य की तारीख नहीं हो सकती।", ShadowToast.getTextOfLatestToast());

		pick(year, "1985");
		pick(state, "उत्तर प्रदेश");
		// Picking a state puts the city button back to its placeholder once that state's cities
		// are in, so saving then asks for a city.
		waitFor(() -> "आपका शहर".equals(city.getText().toString()));
		save.performClick();
		assertEquals("अपना शहर दर्ज करें।", ShadowToast.getTextOfLatestToast());

		pick(city, "कानपुर");
		// a state picked offline has its cities fetched by Try again
		setOnline(false);
		pick(state, "मध्य प्रदेश");
		setOnline(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "आपका शहर".equals(city.getText().toString()));
		pick(city, "भोपाल");
		((CheckBox) menu.findViewById(R.id.buttonLang)).performClick();
		save.performClick();
		SharedPreferences prefs = context().getSharedPreferences("MyPrefs", 0);
		assertEquals("30 December 1985 मध्य प्रदेश भोपाल e", prefs.getString("DateKey", "") + " "
				+ prefs.getString("Monthkey", "") + " " + prefs.getString("YearKey", "") + " "
				+ prefs.getString("Statekey", "") + " " + prefs.getString("CityValue", "") + " " + prefs.getString("lang", ""));
		assertEquals("e", SettingsFragment.language);
		// A successful save empties the cache and opens the user's own horoscope, finishing the
		// menu.
		assertTrue(RaftarDataController.mCache.isEmpty());
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(UserRashiActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void helpShowsTheFaqAndItsFeedbackLinksOpenAnEmailChooser() throws Exception {
		MenuToActivity menu = openMenu(R.id.act_tab_help);
		InputStream in = menu.getAssets().open("faq.json");
		JSONArray faq = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("FAQ");
		in.close();
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.expandableListView);
		assertEquals(faq.length(), list.getExpandableListAdapter().getGroupCount());
		// Before expanding, list child 1 is the second question's row.
		assertEquals(faq.getJSONObject(1).getString("Q"), ((TextView) list.getChildAt(1)).getText().toString());

		// Tapping the group expands it, so its answer becomes the row right after it, child 2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(faq.getJSONObject(1).getString("A"), ((TextView) list.getChildAt(2)).getText().toString());

		for (int id : new int[] { R.id.hindi, R.id.english }) {
			TextView help = (TextView) menu.findViewById(id);
			Spanned text = (Spanned) help.getText();
			// The first link in each help text is used; the space checks on both sides need it to
			// sit neither at the text's start nor at its end.
			ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
			// the link covers whole words
			assertEquals(' ', text.charAt(text.getSpanStart(link) - 1));
			assertEquals(' ', text.charAt(text.getSpanEnd(link)));
			link.onClick(help);
			Intent chooser = shadowOf(menu).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The mail intent travels inside the chooser's EXTRA_INTENT.
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			assertTrue(mail.getData().toString().startsWith("mailto:feedback@app.example"));
		}
	}
}
