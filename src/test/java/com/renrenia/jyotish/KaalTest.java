/*
 * Robolectric tests of the kaal chakra screens, which draw each kaal as a column whose top margin
 * is its start in minutes from midnight and whose height is its length in minutes. Tests open
 * KaalchakraActivity through the splash with birth data saved, or open DefaultLocation and
 * KaalchakraActivityForDefaultLocation directly. Kaal data is seeded in RaftarDataController under
 * today's date in Constants.DATE_FORMAT, or in MyPrefs keys for the default-location screen.
 * assertDrawn parses a shown "start~end" label back to minutes and compares it with the column's
 * layout params. Network, server and error-page states are set through the base class before a
 * screen opens.
 */
package com.renrenia.jyotish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.GetKaalResponse;
import com.renrenia.jyotish.model.SaveDateBasedOnDate;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KaalTest extends AppTestBase {

	/** The splash started without an action, with birth data saved, opens the kaal chakra. */
	private static KaalchakraActivity openKaalChakra() {
		return openKaalChakra("लखनऊ");
	}

	private static KaalchakraActivity openKaalChakra(String city) {
		saveBirthData("5", "March", "1990", "उत्तर प्रदेश", city);
		// Started by an explicit intent with no action, the splash is expected to start
		// KaalchakraActivity. Idling the looper lets that activity's first posted work run.
		KaalchakraActivity kaal = follow(launch(new Intent(context(), SplashForRenrenia.class)), KaalchakraActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return kaal;
	}

	private static void cacheKaal(GetKaalResponse kaal) {
		// The cache is keyed by today's date; a cache keyed by yesterday's date is fetched again,
		// as kaalCachedYesterdayIsFetchedAgain checks.
		RaftarDataController.getInstance(context()).setKaalBasedOnDate(
				new SaveDateBasedOnDate(Constants.DATE_FORMAT.format(new Date()), kaal));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static RelativeLayout.LayoutParams column(Activity activity, int id) {
		return (RelativeLayout.LayoutParams) activity.findViewById(id).getLayoutParams();
	}

	private static int minutes(String time) throws Exception {
		Calendar c = Calendar.getInstance();
		// Parses a 12-hour time into minutes from midnight: "9:30 PM" gives 21*60+30 = 1290, and
		// "12:05 AM" gives 5.
		c.setTime(new SimpleDateFormat("h:mm a", Locale.US).parse(time));
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	private static int minutesNow() {
		Calendar c = Calendar.getInstance();
		// Used to bracket the current minute around the screen's opening.
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** The column spans its shown "start~end" times, one px per minute from midnight. */
	private static void assertDrawn(Activity activity, int column, int times) throws Exception {
		// For example, "1:30 PM~3:00 PM" must give a top margin of 810 and a height of 900 - 810 =
		// 90.
		String[] span = text(activity, times).split("~");
		assertEquals(minutes(span[0]), column(activity, column).topMargin);
		assertEquals(minutes(span[1]) - minutes(span[0]), column(activity, column).height);
	}

	/** Picks an entry of the list popup that DefaultLocation shows once its data has come. */
	private static void pick(final String entry) throws Exception {
		// Polls because the popup appears only once its data arrives. Returning true only after
		// the entry is found and clicked keeps waitFor polling while the entry is missing.
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			ListView list = dialog == null ? null : (ListView) dialog.findViewById(R.id.listView1);
			for (int i = 0; list != null && i < list.getCount(); i++) {
				if (entry.equals(list.getItemAtPosition(i))) {
					list.performItemClick(null, i, i);
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void kaalChakraDrawsTheKaalOfTheLastKnownLocation() throws Exception {
		Location kanpur = new Location(LocationManager.GPS_PROVIDER);
		kanpur.setLatitude(26.45);
		kanpur.setLongitude(80.33);
		// The screen is expected to name its place from this last known GPS fix.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, kanpur);

		int before = minutesNow();
		final KaalchakraActivity kaal = openKaalChakra();
		waitFor(() -> text(kaal, R.id.textView28).length() > 0);
		// The marker for the current time sits 10 px above its minute, so 10 is added back to get
		// that minute.
		int now = column(kaal, R.id.imageView8).topMargin + 10;
		int after = minutesNow();

		assertEquals("कानपुर", text(kaal, R.id.textView29));
		assertDrawn(kaal, R.id.imageView2, R.id.textView26);
		assertDrawn(kaal, R.id.imageView3, R.id.textView27);
		assertDrawn(kaal, R.id.imageView4, R.id.textView28);
		// The clock may pass midnight between the two readings. In that case the marker need only
		// lie after "before" or before "after".
		assertTrue(before <= after ? now >= before && now <= after : now >= before || now <= after);

		shadowOf(kaal).clickMenuItem(R.id.action_settings);
		// The settings menu item must start DefaultLocation.
		assertEquals(DefaultLocation.class.getName(), shadowOf(kaal).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void kaalOfTodayDrawsTenPmInTheEveningAndTellsOfNoPujaKaal() throws Exception {
		// The third and fourth times are shown in textView26 and drawn as imageView2. The null
		// fifth and sixth times mean no puja kaal, so a toast appears and imageView4 is gone.
		cacheKaal(new GetKaalResponse("11:45 AM", "12:30 PM", "9:30 PM", "10 PM", null, null, "लखनऊ", "Lucknow", "लखनऊ"));
		KaalchakraActivity kaal = openKaalChakra();

		assertEquals("9:30 PM~10 PM", text(kaal, R.id.textView26));
		// From 9:30 PM to 10 PM: the top margin is 21*60+30 = 1290 and the height is 30.
		assertEquals(21 * 60 + 30, column(kaal, R.id.imageView2).topMargin);
		assertEquals(30, column(kaal, R.id.imageView2).height);
		assertEquals("आज के लिए कोई पूजा काल नहीं है।", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, kaal.findViewById(R.id.imageView4).getVisibility());
	}

	@Test
	public void kaalCachedYesterdayIsFetchedAgain() throws Exception {
		// The cache is dated 24 hours back, so the screen must fetch again and show a rahu span
		// different from the cached one.
		RaftarDataController.getInstance(context()).setKaalBasedOnDate(new SaveDateBasedOnDate(
				Constants.DATE_FORMAT.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)),
				new GetKaalResponse("11:45 AM", "12:30 PM", "9:30 PM", "10 PM", null, null, "लखनऊ", "Lucknow", "लखनऊ")));
		final KaalchakraActivity kaal = openKaalChakra();
		waitFor(() -> text(kaal, R.id.textView28).length() > 0);
		assertTrue(!"9:30 PM~10 PM".equals(text(kaal, R.id.textView26)));
		assertDrawn(kaal, R.id.imageView2, R.id.textView26);
	}

	@Test
	public void aPujaKaalJustAfterMidnightIsDrawnAtTheDaysStart() throws Exception {
		// A puja kaal from 12:05 AM to 12:50 AM must be drawn at 5 px with a height of 45, not
		// twelve hours later.
		cacheKaal(new GetKaalResponse("11:45 AM", "12:30 PM", "1:30 PM", "3:00 PM", "12:05 AM", "12:50 AM", "लखनऊ", "Lucknow", "लखनऊ"));
		assertDrawn(openKaalChakra(), R.id.imageView4, R.id.textView28);

		// The default-location screen reads its times from these MyPrefs keys, and the same
		// after-midnight span must be drawn correctly there too.
		context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("KeyRS1", "1:30 PM").putString("KeyRE1", "3:00 PM")
				.putString("KeyAS1", "11:45 AM").putString("KeyAE1", "12:30 PM").putString("KeyPS1", "12:05 AM").putString("KeyPE1", "12:50 AM").commit();
		KaalchakraActivityForDefaultLocation kaal = Robolectric.buildActivity(KaalchakraActivityForDefaultLocation.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertDrawn(kaal, R.id.imageView4, R.id.textView28);
	}

	@Test
	public void tapOnAColumnOrItsLabelDescribesThatKaal() throws Exception {
		cacheKaal(new GetKaalResponse("11:45 AM", "12:30 PM", "1:30 PM", "3:00 PM", "6:00 AM", "8:24 AM", "लखनऊ", "Lucknow", "लखनऊ"));
		KaalchakraActivity kaal = openKaalChakra();

		// Tapping the imageView2 column must open KaalDescription with the rahu name and text.
		kaal.findViewById(R.id.imageView2).performClick();
		KaalDescription description = follow(kaal, KaalDescription.class);
		assertEquals(context().getString(R.string.act_rahu), text(description, R.id.act_kaal_name));
		assertEquals(context().getString(R.string.act_rahu_desc), text(description, R.id.act_kaal_text));

		// Tapping a label also works: tetxviewshubh opens the abhijit description.
		kaal.findViewById(R.id.tetxviewshubh).performClick();
		description = follow(kaal, KaalDescription.class);
		assertEquals(context().getString(R.string.act_abhijit), text(description, R.id.act_kaal_name));
	}

	@Test
	public void tryAgainOnceTheNetworkIsBackFetchesTheKaalOfTheSavedPlace() throws Exception {
		setOnline(false);
		cacheStateListForToday();

		final KaalchakraActivity kaal = openKaalChakra();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The offline dialog's title is the first internet message, and the chakra layout stays
		// hidden until data arrives.
		assertEquals(Constants.INTERNET_MESSAGE_HINDI[0], shadowOf(alert).getTitle().toString());
		assertEquals(View.GONE, kaal.findViewById(R.id.rlvlyout).getVisibility());

		setOnline(true);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the retry, waits until the layout shows, then checks that the saved city and its
		// rahu span are drawn.
		waitFor(() -> kaal.findViewById(R.id.rlvlyout).getVisibility() == View.VISIBLE);
		assertEquals("लखनऊ", text(kaal, R.id.textView29));
		assertDrawn(kaal, R.id.imageView2, R.id.textView26);
	}

	@Test
	public void kaalThatCannotBeFetchedLeavesTheChakraHidden() throws Exception {
		// a place the server does not know gets no data
		KaalchakraActivity kaal = openKaalChakra("अलकापुरी");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, kaal.findViewById(R.id.rlvlyout).getVisibility());

		// an error page is no JSON
		serveErrorPage();
		kaal = openKaalChakra("लखनऊ");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// An error page leaves the controller's by-state kaal cache null.
		assertNull(RaftarDataController.getInstance(context()).getKaalBasedOnState());
		assertEquals(View.GONE, kaal.findViewById(R.id.rlvlyout).getVisibility());
	}

	@Test
	public void defaultLocationFetchesTheKaalOfThePickedPlace() throws Exception {
		DefaultLocation place = Robolectric.buildActivity(DefaultLocation.class).setup().get();
		// Saving with no state and city picked gives a toast. Both button3 and a tap on the outer
		// layout close the screen.
		place.findViewById(R.id.button4).performClick();
		assertEquals("राज्य और शहर का चयन करें।", ShadowToast.getTextOfLatestToast());
		place.findViewById(R.id.button3).performClick();
		assertTrue(place.isFinishing());
		place = Robolectric.buildActivity(DefaultLocation.class).setup().get();
		place.findViewById(R.id.fullrelative).performClick();
		assertTrue(place.isFinishing());

		final DefaultLocation picker = Robolectric.buildActivity(DefaultLocation.class).setup().get();
		// button1 opens the state list and button2 opens the city list of the picked state.
		picker.findViewById(R.id.button1).performClick();
		pick("उत्तर प्रदेश");
		picker.findViewById(R.id.button2).performClick();
		pick("लखनऊ");
		picker.findViewById(R.id.button4).performClick();
		waitFor(() -> picker.isFinishing());

		SharedPreferences prefs = context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// The pick is stored under Statekey1 and CityValue1, and the rahu label is built from
		// KeyRS1 and KeyRE1.
		assertEquals("उत्तर प्रदेश", prefs.getString("Statekey1", null));
		assertEquals("लखनऊ", prefs.getString("CityValue1", null));
		KaalchakraActivityForDefaultLocation kaal = follow(picker, KaalchakraActivityForDefaultLocation.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("लखनऊ", text(kaal, R.id.textView29));
		assertEquals(prefs.getString("KeyRS1", null) + "~" + prefs.getString("KeyRE1", null), text(kaal, R.id.textView26));
		assertDrawn(kaal, R.id.imageView2, R.id.textView26);
		assertDrawn(kaal, R.id.imageView4, R.id.textView28);
	}

	@Test
	public void defaultLocationStoresNeitherACityOfAnotherStateNorTimesThatDidNotCome() throws Exception {
		final DefaultLocation picker = Robolectric.buildActivity(DefaultLocation.class).setup().get();
		picker.findViewById(R.id.button1).performClick();
		pick("उत्तर प्रदेश");
		picker.findViewById(R.id.button2).performClick();
		pick("लखनऊ");
		// Picking another state after a city must drop that city, so the next save asks for both
		// again.
		picker.findViewById(R.id.button1).performClick();
		pick("मध्य प्रदेश");
		picker.findViewById(R.id.button4).performClick();
		assertEquals("राज्य और शहर का चयन करें।", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.button2).performClick();
		pick("भोपाल");

		// no reply, then one that is no JSON, then the times
		SharedPreferences prefs = context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		setServerDown(true);
		picker.findViewById(R.id.button4).performClick();
		Button tryAgain = noDataTryAgain();
		// Neither a missing reply nor an error page may store the place; it is saved only once the
		// times arrive.
		assertNull(prefs.getString("Statekey1", null));
		serveErrorPage();
		tryAgain.performClick();
		tryAgain = noDataTryAgain();
		assertNull(prefs.getString("Statekey1", null));
		setServerDown(false);
		tryAgain.performClick();
		waitFor(() -> picker.isFinishing());
		// Only after a successful fetch is the new state and city pair saved.
		assertEquals("मध्य प्रदेश भोपाल", prefs.getString("Statekey1", null) + " " + prefs.getString("CityValue1", null));
	}

	@Test
	public void theSplashsDailyAlarmPostsTodaysHoroscopeOnceTheBirthDataIsSaved() throws Exception {
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		Robolectric.buildActivity(SplashForRenrenia.class, new Intent(context(), SplashForRenrenia.class)).setup();
		// Without birth data, the splash schedules no alarm.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		saveBirthData("5", "March", "1990", "उत्तर प्रदेश", "लखनऊ");
		Robolectric.buildActivity(SplashForRenrenia.class, new Intent(context(), SplashForRenrenia.class)).setup();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// With birth data, the splash schedules a daily repeating alarm whose operation is a
		// broadcast.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());

		// Sending the broadcast and idling posts notification 0. Its text starts with "Today's
		// Horoscope" and its tap opens UserRashiActivity.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("Today's Horoscope"));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UserRashiActivity.class.getName(), opens.getComponent().getClassName());
	}
}
