package com.renrenia.jyotish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on Robolectric as the phone (not part of the test run): launches the splash as
 * the launcher does, lets its delay and background calls run, follows each activity it opens,
 * then prints the showing screen and saves it as target/screen.png. -Dtap=id1,id2 taps those
 * views (by id name) on the final screen first, printing the screen after each.
 * See the README for the command.
 */
@RunWith(AppTestBase.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestBase.signApp();
		Activity activity = settle(Robolectric.buildActivity(SplashForRenrenia.class, AppTestBase.launcherIntent()).setup().get());
		String taps = System.getProperty("tap", "");
		for (String tap : taps.split(",")) {
			if (tap.length() > 0) {
				print(activity);
				System.out.println("-- tap " + tap);
				View root = showingDialog() != null ? showingDialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
				root.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
				activity = settle(activity);
			}
		}
		print(activity);
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		if (showingDialog() != null) {
			View dialog = showingDialog().getWindow().getDecorView();
			Canvas canvas = new Canvas(bitmap);
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((window.getWidth() - dialog.getWidth()) / 2, (window.getHeight() - dialog.getHeight()) / 2);
			dialog.draw(canvas);
		}
		FileOutputStream png = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("saved target/screen.png");
	}

	/** Runs the app until it has been quiet for a while, starting each activity it asks for. */
	private static Activity settle(Activity activity) throws Exception {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 2000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				quietSince = System.currentTimeMillis();
			} else if (showingDialog() instanceof ProgressDialog) {
				quietSince = System.currentTimeMillis();
			}
		}
		return activity;
	}

	private static Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
		if (showingDialog() != null) {
			System.out.println("== dialog");
			printTexts(showingDialog().getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
