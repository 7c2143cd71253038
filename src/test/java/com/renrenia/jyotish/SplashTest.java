/*
 * Runs the splash three times in one clean app and checks which screen it opens from the saved
 * data and the starting intent. launch lets its 2 s delay pass, and the started intent is then
 * read from the splash's shadow.
 */
package com.renrenia.jyotish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrenia.jyotish.fragments.SettingsFragment;


import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SplashTest extends AppTestBase {

	@Test
	public void firstRunOpensHomeScreenAndLaterRunsTheSavedHoroscope() {
		// With MyPrefs empty, as on a first run, the splash opens HomeScreen.
		SplashForRenrenia splash = launch(launcherIntent());
		assertEquals(HomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// its screen view and session reach the analytics stand-ins
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("Splash"));
		assertEquals("session start: SplashForRenrenia", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);

		saveBirthData("5", "March", "1990", "uttar pradesh", "lucknow");
		context().getSharedPreferences("MyPrefs", 0).edit().putString("lang", "e").commit();
		// With birth data and "lang" saved, it opens the saved horoscope, takes the language from
		// MyPrefs over the "h" set before each test, and finishes itself.
		splash = launch(launcherIntent());
		assertEquals(UserRashiActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals("e", SettingsFragment.language);
		assertEquals(true, splash.isFinishing());

		// started without an action (as from the Kaal bar), it opens the Kaal chakra
		splash = launch(new Intent(context(), SplashForRenrenia.class));
		assertEquals(KaalchakraActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
