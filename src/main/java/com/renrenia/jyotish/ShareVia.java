/*
 * Shows a panel of share targets for the text that arrives in the "rashifal" intent extra, and
 * sends that text to the chosen app. onCreate reads the extra once into rashifaldata, and each
 * row's click handler reads it from there. Facebook gets a share dialog with a store link,
 * WhatsApp, Google+ and SMS get the text itself, email goes through a mailto URI, and Twitter gets
 * a fixed message instead of the text. onStart and onStop open and close the Google Analytics and
 * Flurry sessions for the screen.
 */
package com.renrenia.jyotish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renrenia.jyotish.fragments.CustomDialogFragment;

import java.util.List;

public class ShareVia extends Activity{
/**
 * The seven rows of the share panel, each bound to one target in onCreate.
 */
private RelativeLayout shareFacebook,shareGooglePlus,shareTwitter,sharechatapps,shareEmail,shareWhatsApp,shareSMS;

/**
 * The text to share, set once in onCreate and used by every target except Twitter.
 */
private String rashifaldata;
/**
 * Created again on each Facebook tap in postShareWithFacebook; postToFacebook needs it to track
 * the dialog it presents.
 */
private UiLifecycleHelper uiHelper;
private Bundle savedInstance;
/**
 * Static, so the most recently opened chat-apps dialog can be reached from outside this activity;
 * each tap replaces it.
 */
public static CustomDialogFragment fragobj;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     	setContentView(R.layout.layout_share);	
     	shareFacebook = (RelativeLayout) findViewById(R.id.rl_facebook);
     	shareGooglePlus=(RelativeLayout) findViewById(R.id.rl_googleplus);
     	shareWhatsApp=(RelativeLayout) findViewById(R.id.rl_whatsapp);
     	shareTwitter=(RelativeLayout) findViewById(R.id.rl_twitter);
     	shareEmail=(RelativeLayout) findViewById(R.id.rl_email);
     	sharechatapps=(RelativeLayout)findViewById(R.id.rl_chatapps);
     	shareSMS=(RelativeLayout) findViewById(R.id.rl_sms);
     	RelativeLayout mainlayout=(RelativeLayout) findViewById(R.id.mainlayout);
     	
     	// Sends one screen view hit named ShareVia each time the activity is created.
     	ParseAllpication application = (ParseAllpication) getApplication();
		Tracker mTracker = application.getTracker(ParseAllpication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("ShareVia");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
     	
     	// A tap on the outer layout closes the screen; the rows have their own listeners, so taps
     	// on them are handled there instead.
     	mainlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
     		
     	});
     	
     	// getExtras() is null when the intent has no extras, so the launching intent must carry
     	// them; a missing "rashifal" key leaves the text null.
     	rashifaldata=getIntent().getExtras().getString("rashifal");
     	shareFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postShareWithFacebook(savedInstance);
			}
		});
     	shareWhatsApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWithWhatsApp();
			}
		});
     	shareEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharewithemail();
				
			}
		});
     	shareTwitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				shareWithTwitter();
				
			}
		});
     	shareSMS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharewithsms();
			}
		});
     	sharechatapps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The chat-apps dialog gets the text under the key "rashifalfromactivtiy", spelled
				// exactly as it stands here.
				Bundle bundle = new Bundle();
				bundle.putString("rashifalfromactivtiy", rashifaldata);
				fragobj = new CustomDialogFragment();
				fragobj.setArguments(bundle);
				fragobj.show(getFragmentManager(), "share");
			}
		});
     	shareGooglePlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharewithgoogleplus();
			}
		});
   }
   /**
    * The helper must exist before postToFacebook runs, because that method hands the presented
    * dialog to it.
    */
   private void postShareWithFacebook(Bundle savedInstanceState) {
	   uiHelper = new UiLifecycleHelper(this, null);
	   uiHelper.onCreate(savedInstanceState);
		Log.i("Blank", "Share via FB");
		postToFacebook();
	}
   private void postToFacebook() {

		// The share dialog is used only when the installed Facebook app supports it; otherwise a
		// toast is shown and nothing is posted.
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			// Posts a link to the store page, with the shared text as its description.
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
					this)
					.setLink(
							"https://play.google.com/store/apps/details?id=com.renrenia.jyotish")
							.setDescription(rashifaldata)
					.build();
			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else {
			Toast.makeText(this, "Facebook not Installed.",Toast.LENGTH_SHORT).show();

		}

	}
   private void shareWithWhatsApp() {
		PackageManager pkgMgr = getPackageManager();
		try {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Throws NameNotFoundException when WhatsApp is absent, which skips straight to the
			// toast before any intent starts.
			pkgMgr.getPackageInfo("com.whatsapp",PackageManager.GET_META_DATA);
			intent.setPackage("com.whatsapp");
			intent.putExtra(Intent.EXTRA_TEXT, rashifaldata);
			// Because the package is set, the chooser offers only WhatsApp activities.
			startActivity(Intent.createChooser(intent, "Share with"));
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, "WhatsApp not Installed.",Toast.LENGTH_SHORT).show();
		}
	}
   private void sharewithemail()
   {			String subject="\u0930\u095e\u094d\u0924\u093e\u0930 \u091c\u094d\u092f\u094b\u0924\u093f\u0937";
	
		// The recipient is left empty for the user to fill in. Subject and body are percent-encoded
		// so that '&', '=' and non-ASCII text cannot break the query, and spaces stay spaces.
		String url="mailto:"+"?subject=" + Uri.encode(subject)+"&body=" +Uri.encode(rashifaldata);
		Uri uri=Uri.parse(url); 
		// ACTION_SENDTO with a mailto URI limits the choice to apps that handle mailto links.
		final Intent intent = new Intent(Intent.ACTION_SENDTO); 
		intent.setData(uri);
		startActivity(Intent.createChooser(intent, "Send email"));

	}
   /**
    * Checks whether the Twitter app is installed; if it is, a fixed text with the store link goes
    * straight to its activity, and if not, the web tweet page opens.
    */
   private void shareWithTwitter() {
		boolean installed;
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getPackageInfo("com.twitter.android",PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
			Log.e(ShareVia.class.getSimpleName(), e.getMessage());
		}
		if (installed) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_TEXT,"\u0930\u095e\u094d\u0924\u093e\u0930 \u091c\u094d\u092f\u094b\u0924\u093f\u0937 \u0938\u0947 \u091c\u093e\u0928\u0947\u0902 \u0905\u092a\u0928\u093e \u0930\u093e\u0936\u093f\u092b\u0932 \u0914\u0930 \u0915\u093e\u0932 \u091a\u0915\u094d\u0930 \u0964 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\u0902  \nhttps://play.google.com/store/apps/details?id=com.renrenia.jyotish");
			i.setType("text/plain");
			List<ResolveInfo> resInfoList = getPackageManager()
					.queryIntentActivities(i,PackageManager.MATCH_DEFAULT_ONLY);
			// launch only the first Twitter activity that can handle the share
			for (ResolveInfo resInfo : resInfoList) {
				if (resInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
					// Naming the exact class starts the Twitter activity directly, without a
					// system chooser.
					i.setClassName(resInfo.activityInfo.packageName,resInfo.activityInfo.name);
					startActivity(i);
					break;
				}
			}
		} else {
			// The web intent carries the same fixed text in its query string.
			String tweetUrl = "https://twitter.com/intent/tweet?text=\u0930\u095e\u094d\u0924\u093e\u0930 \u091c\u094d\u092f\u094b\u0924\u093f\u0937 \u0938\u0947 \u091c\u093e\u0928\u0947\u0902 \u0905\u092a\u0928\u093e \u0930\u093e\u0936\u093f\u092b\u0932 \u0914\u0930 \u0915\u093e\u0932 \u091a\u0915\u094d\u0930 \u0964 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\u0902  \nhttps://play.google.com/store/apps/details?id=com.renrenia.jyotish";
			Uri uri = Uri.parse(tweetUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
   private void sharewithsms() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);  
		// "smsto:" with no number lets the user pick the recipient, and "sms_body" fills in the
		// message.
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", rashifaldata);  
		// resolveActivity is null on devices with no SMS app; then the tap does nothing.
		if (sendIntent.resolveActivity(getPackageManager()) != null) {
		    startActivity(sendIntent);
		}
	}
   private void sharewithgoogleplus()
   {
	 // setPackage limits the query below to the Google+ app, so the list is empty when that app is
	 // not installed.
	 Intent i=ShareCompat.IntentBuilder.from(this).setType("text/plain").setText(rashifaldata).getIntent().setPackage("com.google.android.apps.plus");
	 List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(i,PackageManager.MATCH_DEFAULT_ONLY);
	boolean flag=false;
	 for(ResolveInfo ri:resInfoList)
		{
		 if(ri.activityInfo.packageName.startsWith("com.google.android.apps.plus"))
		 {
			 // Request code 0.
			 startActivityForResult(i,0);
			 flag=true;
			 break;
		 }
		}
	 // flag is still false only when no Google+ activity matched, so the toast shows only in that
	 // case.
	 if(!flag)
     {
		 	Toast.makeText(this, "Google Plus not Installed.",Toast.LENGTH_SHORT).show();
     }

   }
   @Override
	protected void onStart() {
		super.onStart();
		  // Paired with the calls in onStop, so each time the screen is visible counts as one
		  // session in both analytics services.
		  GoogleAnalytics.getInstance(this).reportActivityStart(this);
		  FlurryAgent.onStartSession(this,getResources().getString(R.string.flurry_key));

	}

	@Override
	protected void onStop() {
		super.onStop();
		  GoogleAnalytics.getInstance(this).reportActivityStop(this);
		  FlurryAgent.onEndSession(this);

	}

}
