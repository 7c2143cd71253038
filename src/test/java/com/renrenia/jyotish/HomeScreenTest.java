package com.renrenia.jyotish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.fragments.SettingsFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends AppTestBase {

	/**
	 * Mode 0 is Context.MODE_PRIVATE: the same file AppTestBase clears and the app stores the
	 * birth data in.
	 */
	private static SharedPreferences prefs() {
		return context().getSharedPreferences("MyPrefs", 0);
	}

	private static HomeScreen home() {
		// Starts HomeScreen directly, without the splash.
		return Robolectric.buildActivity(HomeScreen.class).setup().get();
	}

	/**
	 * The toast must appear during the click; only the latest toast is compared.
	 */
	private static void submitShows(HomeScreen home, String toast) {
		home.findViewById(R.id.buttonconti).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunFormLoadsStatesAndCitiesAndStoresTheBirthData() throws Exception {
		// With nothing picked, submitting must first ask for the birth date.
		final HomeScreen home = follow(launch(launcherIntent()), HomeScreen.class);
		submitShows(home, "अपनी जन्म तिथि दर्ज करें।");

		final View state = home.findViewById(R.id.buttonState);
		final TextView city = (TextView) home.findViewById(R.id.buttoncity);
		waitFor(() -> state.hasOnClickListeners());
		assertEquals(String.valueOf(ZonedDateTime.now(ZoneOffset.UTC).getYear()), prefs().getString("currentYear", null));
		pick(state, "उत्तर प्रदेश");
		// Picking a state loads its cities, and the city button shows its placeholder text again
		// when they arrive.
		waitFor(() -> "आपका शहर".equals(city.getText().toString()));
		pick(city, "लखनऊ");

		// 31 February must be refused as an invalid date.
		pick(home.findViewById(R.id.buttondate), "31");
		pick(home.findViewById(R.id.buttonmonth), "February");
		submitShows(home, "दर्ज किया गया जन्म तिथि मान्य नहीं है।");
		pick(home.findViewById(R.id.buttonmonth), "December");
		pick(home.findViewById(R.id.buttonyear), prefs().getString("currentYear", null));
		submitShows(home, "जन्म तिथि भविष्य की तारीख नहीं हो सकती।");

		pick(home.findViewById(R.id.buttondate), "5");
		pick(home.findViewById(R.id.buttonmonth), "March");
		pick(home.findViewById(R.id.buttonyear), "1990");
		// another state drops the city picked for the first
		pick(state, "मध्य प्रदेश");
		waitFor(() -> "आपका शहर".equals(city.getText().toString()));
		// The city was dropped when the state changed, so submitting asks for one.
		submitShows(home, "अपना शहर दर्ज करें।");
		pick(city, "भोपाल");
		home.findViewById(R.id.buttonconti).performClick();
		// All five values are stored as the picked text, the month by its English name.
		assertEquals("5 March 1990 मध्य प्रदेश भोपाल", prefs().getString("DateKey", "") + " " + prefs().getString("Monthkey", "")
				+ " " + prefs().getString("YearKey", "") + " " + prefs().getString("Statekey", "") + " " + prefs().getString("CityValue", ""));
		assertEquals(UserRashiActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void languageCheckboxSwitchesToEnglishThroughTheSplash() {
		HomeScreen home = home();
		// The checkbox saves "e" as the language, finishes HomeScreen and starts the splash again.
		home.findViewById(R.id.homescreen_language).performClick();
		assertEquals("e", prefs().getString("lang", null));
		assertTrue(home.isFinishing());

		SplashForRenrenia splash = follow(home, SplashForRenrenia.class);
		// The splash loads the saved language into SettingsFragment.language when it is created.
		assertEquals("e", SettingsFragment.language);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		home = follow(splash, HomeScreen.class);
		assertEquals("Submit", ((TextView) home.findViewById(R.id.buttonconti)).getText().toString());
		assertEquals(home.getString(R.string.heading_en), ((TextView) home.findViewById(R.id.heading)).getText().toString());
	}

	@Test
	public void registersThePushTokenWithTheAccountsEmailThenClearsIt() throws Exception {
		// The account lets UserEmailFetcher find an email for the registration.
		prefs().edit().putString("devicetoken", "push-token-t1").commit();
		shadowOf(AccountManager.get(context())).addAccount(new Account("reader@example.com", "com.google"));
		home();
		final String line = "regId=push-token-t1 email=reader@example.com version=" + Build.VERSION.SDK_INT;
		// The app blanks the stored token once it has registered it.
		waitFor(() -> "".equals(prefs().getString("devicetoken", null))
				&& new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8).contains(line));
	}

	@Test
	public void noNetworkOrNoStateListOffersTryAgainWhichLoadsTheStates() throws Exception {
		// Being offline when HomeScreen is created shows the no-connectivity alert at once.
		setOnline(false);
		final HomeScreen home = home();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("आपके मोबाइल पर कोई इंटरनेट कनेक्टिविटी नहीं है।", shadowOf(alert).getMessage().toString());
		assertEquals("रद्द करें", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		setOnline(true);
		// a state list that does not come is not cached
		setServerDown(true);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Button tryAgain = noDataTryAgain();
		assertNull(RaftarDataController.getInstance(home).getStateBasedOnDate());
		setServerDown(false);
		tryAgain.performClick();
		waitFor(() -> home.findViewById(R.id.buttonState).hasOnClickListeners());
	}
}
