// Stand-in for the Facebook SDK 3.x FacebookDialog (not served): the share dialog is available
// only when the Facebook app (com.facebook.katana) is installed, and presenting it sends the link
// to that app with a plain ACTION_SEND intent.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class FacebookDialog {
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
		private PendingCall() {
		}
	}

	private final Activity mActivity;
	private final String mLink;

	private FacebookDialog(Activity activity, String link) {
		mActivity = activity;
		mLink = link;
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public PendingCall present() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(FACEBOOK_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, mLink);
		mActivity.startActivity(intent);
		return new PendingCall();
	}

	public static class ShareDialogBuilder {
		private final Activity mActivity;
		private String mLink;

		public ShareDialogBuilder(Activity activity) {
			mActivity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			mLink = link;
			return this;
		}

		// Facebook's own dialog would show the description; only the link is sent here.
		public ShareDialogBuilder setDescription(String description) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(mActivity, mLink);
		}
	}
}
