package com.renrenia.jyotish;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.fragments.SettingsFragment;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.SaveDateBasedOnDate;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the API stand-in of stubs/server once per test JVM, points the app at it through the
 * JVM's proxy settings, and gives each test a clean app: no saved data, empty caches.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/**
	 * android-all holds old copies of some org.apache.http classes; the app brings httpclient 4.5,
	 * so the sandbox takes that package from the class path instead.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http").build();
		}
	}

	private static NetworkInfo network;
	private static HttpServer errorPage;
	private static String apiPort;

	@Before
	public void cleanApp() throws Exception {
		startStubServer();
		if (apiPort == null) {
			apiPort = System.getProperty("http.proxyPort");
		}
		setServerDown(false);
		network = connectivity().getActiveNetworkInfo();
		RaftarDataController.mCache = null;
		RaftarDataController.mCacheList = null;
		SettingsFragment.language = "h";
		signApp();
		context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();
		PreferenceManager.getDefaultSharedPreferences(context()).edit().clear().commit();
	}

	/** Stops the error page of a test that served one; the next test's start puts the stand-in back. */
	@After
	public void stopErrorPage() {
		if (errorPage != null) {
			errorPage.stop(0);
			errorPage = null;
		}
	}

	/** Every request gets an HTML error page, as from a captive portal, until the test ends or the stand-in is back. */
	static void serveErrorPage() throws Exception {
		errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		errorPage.createContext("/", exchange -> {
			byte[] page = "<html><body>Service unavailable</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		errorPage.start();
		System.setProperty("http.proxyPort", String.valueOf(errorPage.getAddress().getPort()));
	}

	static synchronized void startStubServer() throws Exception {
		if (System.getProperty("http.proxyPort") != null) {
			return;
		}
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		new File("target").mkdirs();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process server = new ProcessBuilder(java, "stubs/server/AstroApiStub.java", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.destroy();
			}
		});
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !server.isAlive()) {
					fail("the API stand-in did not start, see target/stub-server.log");
				}
				Thread.sleep(100);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** An installed app is signed; the splash logs its key hash. */
	static void signApp() {
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context(), SplashForRenrenia.class.getName());
	}

	/** Starts the splash with the intent and lets its 2 s delay pass. */
	static SplashForRenrenia launch(Intent intent) {
		SplashForRenrenia splash = Robolectric.buildActivity(SplashForRenrenia.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Takes the phone off the network, or puts it back on. */
	static void setOnline(boolean online) {
		shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
	}

	/** Sends the app's requests to a port where nothing answers, or to the API stand-in again. */
	static void setServerDown(boolean down) throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", down ? String.valueOf(closed.getLocalPort()) : apiPort);
	}

	/** Waits for the alert that no usable reply came, and gives its Try again. */
	static Button noDataTryAgain() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& Constants.NO_DATA_MESSAGE_HINDI[1].equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
	}

	/** Runs the action with the API out of reach, then waits for the app's progress dialog to close. */
	static void whileTheServerIsDown(Runnable action) throws Exception {
		setServerDown(true);
		action.run();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		setServerDown(false);
	}

	/** Caches a state list for today, as the first-run form does. */
	static void cacheStateListForToday() {
		ArrayList<String> states = new ArrayList<String>();
		states.add("उत्तर प्रदेश");
		RaftarDataController.getInstance(context()).setStateBasedOnDate(
				new SaveDateBasedOnDate(Constants.DATE_FORMAT.format(new Date()), states));
	}

	static void saveBirthData(String date, String month, String year, String state, String city) {
		context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putString("DateKey", date).putString("Monthkey", month).putString("YearKey", year)
				.putString("Statekey", state).putString("CityValue", city).commit();
	}

	/** Runs the main looper, letting background calls finish, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Opens a picker with its button and taps the row showing the entry. */
	static void pick(View button, String entry) {
		button.performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		for (int i = 0; i < list.getCount(); i++) {
			if (entry.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail(entry + " is not offered");
	}

	/** Starts the activity that the given one asked for, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to be opened, got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
