/*
 * Shows a dialog of share targets for a text passed in by the caller, with one row per supported
 * messaging app, and keeps visible only the rows whose app package is installed. onCreateView
 * reads the text from the "rashifalfromactivtiy" argument, so the fragment must be created with
 * that argument set. The same fragment handles row clicks by building a plain-text ACTION_SEND
 * intent bound to the clicked app's package and launching it through a chooser. When no listed app
 * is installed it dismisses ShareVia.fragobj and shows a toast instead, with message language
 * chosen by SettingsFragment.language.
 */
package com.renrenia.jyotish.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renrenia.jyotish.R;
import com.renrenia.jyotish.ShareVia;

public class CustomDialogFragment extends DialogFragment implements OnClickListener {
	private static final String FORMAT = "text/plain";
	private static final String SHARE_WITH = "Share with";
	/**
	 * Set in onCreateView and read in onClick, so each click shares the text captured when the
	 * view was built.
	 */
	private String rashifal;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedState) {
	  super.onCreateView(inflater, container, savedState);
      rashifal =  getArguments().getString("rashifalfromactivtiy");
	  View rootView = inflater.inflate(R.layout.fragment, container, false);
	  // idArr and packagename are parallel arrays: idArr[i] is the row for packagename[i], so both
	  // must keep the same length and order, because the loop bounds on packagename.length and
	  // indexes idArr with the same i.
	  int[] idArr = {R.id.rl_hike,R.id.rl_viber,R.id.rl_line,R.id.rl_skype,R.id.rl_facebook,R.id.rl_telegram,R.id.rl_wechat};
	  LinearLayout layoutFrag = (LinearLayout) rootView.findViewById(R.id.layout);
	  // Counts visible rows; zero means there is nothing to share with.
	  int counter =0;
	  String[] packagename = {"com.bsb.hike","com.viber.voip","jp.naver.line.android","com.skype.raider","com.facebook.orca","org.telegram.messenger","com.tencent.mm"}; 
	  
	  for( int i=0;i<packagename.length;i++){
		 RelativeLayout layout = (RelativeLayout)rootView.findViewById( idArr[i] );
		  // The listener goes on every row, but rows set to GONE cannot be clicked, so only
		  // installed apps reach onClick.
		  layout.setOnClickListener(this);		  
		 // For example, with two of the seven packages installed, two rows become VISIBLE, five
		 // become GONE and counter ends at 2, so the dialog stays open.
		 if( appInstalledOrNot(packagename[i]) ){
			 layout.setVisibility(View.VISIBLE);
			 counter++;
		 }else{
			 layout.setVisibility(View.GONE); 
		 }
		 
	  }
	  if(counter == 0 ){
		// no dialog to put this view in, since dismiss() drops it
		ShareVia.fragobj.setShowsDialog(false);
		ShareVia.fragobj.dismiss();  
		// The constant-first equals returns false rather than throwing when language is null, so
		// the English message is then shown.
		if("h".equals(SettingsFragment.language)) Toast.makeText(getActivity(), "कोई चैट एप्लीकेशन  स्थापित नहीं है !", Toast.LENGTH_SHORT).show(); else Toast.makeText(getActivity(), "No Supported Chat Application Installed.", Toast.LENGTH_SHORT).show();
	  }
	  	  
	  // The view is returned even when the dialog was dismissed above.
	  return rootView;
	 }
	
	 @Override
	 public Dialog onCreateDialog(Bundle savedState) {
	  // The no-title feature has to be requested before the window receives its content, which the
	  // framework sets after this method returns, so requesting it here removes the title bar.
	  Dialog dialog = super.onCreateDialog(savedState);
	  super.onCreateDialog(savedState);
	  dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	  return dialog;
	 }

	
	 private boolean appInstalledOrNot(String packageName) {
	        PackageManager pm = getActivity().getPackageManager();
	        boolean app_installed = false;
	        try {
	            // Only the exception matters: getPackageInfo throws NameNotFoundException for a
	            // package that is not installed, and the returned info is discarded.
	            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	            app_installed = true;
	        }
	        catch (PackageManager.NameNotFoundException e) {
	            app_installed = false;
	        }
	        return app_installed ;
	 }

	@Override
	public void onClick(View v) {
		int idNum = v.getId();
		// Each case checks installation again, since an app can be removed while the dialog is
		// open, and on failure shows a toast instead of starting an activity.
		PackageManager pm = getActivity().getPackageManager();
		
		// Built once per click but given a package and text only inside the matching case; an id
		// with no case leaves it unused.
		Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType(FORMAT);
		switch (idNum) {
		case R.id.rl_hike:
			try {
			      pm.getPackageInfo("com.bsb.hike", PackageManager.GET_META_DATA);
			      waIntent.setPackage("com.bsb.hike");
			      waIntent.putExtra(Intent.EXTRA_TEXT, rashifal);
			      // The chooser wraps an intent already bound to one package, so it lists only
			      // that app's share targets and still lets the user cancel.
			      startActivity(Intent.createChooser(waIntent, SHARE_WITH));
			    } catch (PackageManager.NameNotFoundException e) {
			    	if("h".equals(SettingsFragment.language)) Toast.makeText(getActivity(), "Hike स्थापित नहीं है। ", Toast.LENGTH_SHORT).show(); else Toast.makeText(getActivity(), "Hike not Installed.", Toast.LENGTH_SHORT).show();
			    }
			break;
		
		case R.id.rl_skype:
			try {
			      pm.getPackageInfo("com.skype.raider", PackageManager.GET_META_DATA);
			      waIntent.setPackage("com.skype.raider");
			      waIntent.putExtra(Intent.EXTRA_TEXT, rashifal);
			      startActivity(Intent.createChooser(waIntent, SHARE_WITH));
			    } catch (PackageManager.NameNotFoundException e) {
			    	if(SettingsFragment.language.equals("h")) Toast.makeText(getActivity(), "Skype स्थापित नहीं है। ", Toast.LENGTH_SHORT).show(); else Toast.makeText(getActivity(), "Skype not Installed.", Toast.LENGTH_SHORT).show();
			  }
			break;
		
		case R.id.rl_facebook:
			try {
			      pm.getPackageInfo("com.facebook.orca", PackageManager.GET_META_DATA);
			      waIntent.setPackage("com.facebook.orca");
			      waIntent.putExtra(Intent.EXTRA_TEXT, rashifal);
			      startActivity(Intent.createChooser(waIntent, SHARE_WITH));
			    } catch (PackageManager.NameNotFoundException e) {
			    	if("h".equals(SettingsFragment.language)) Toast.makeText(getActivity(), "Facebook स्थापित नहीं है। ", Toast.LENGTH_SHORT).show(); else Toast.makeText(getActivity(), "Facebook not Installed.", Toast.LENGTH_SHORT).show();
  		    }
			break;
		
		case R.id.rl_viber:
			try {
				 pm.getPackageInfo("com.viber.voip", PackageManager.GET_META_DATA);
			     waIntent.setPackage("com.viber.voip");
			     waIntent.putExtra(Intent.EXTRA_TEXT, rashifal);
			     startActivity(Intent.createChooser(waIntent, SHARE_WITH));
			    } catch (PackageManager.NameNotFoundException e) {
			    	if("h".equals(SettingsFragment.language)) Toast.makeText(getActivity(), "Viber स्थापित नहीं है। ", Toast.LENGTH_SHORT).show(); else Toast.makeText(getActivity(), "Viber not Installed.", Toast.LENGTH_SHORT).show();
		    }
			break;
		
		case R.id.rl_line:
			try {
			      pm.getPackageInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
			      waIntent.setPackage("jp.naver.line.android");
			      waIntent.putExtra(Intent.EXTRA_TEXT, rashifal);
			      startActivity(Intent.createChooser(waIntent, SHARE_WITH));
			    } catch (PackageManager.NameNotFoundException e) {
			    	if("h".equals(SettingsFragment.language)) Toast.makeText(getActivity(), "Line स्थापित नहीं है।", Toast.LENGTH_SHORT).show(); else Toast.makeText(getActivity(), "Line not Installed.", Toast.LENGTH_SHORT).show();
			   }
							
			break;
		
		case R.id.rl_wechat:
			try {
			      pm.getPackageInfo("com.tencent.mm", PackageManager.GET_META_DATA);
			      waIntent.setPackage("com.tencent.mm");
			      waIntent.putExtra(Intent.EXTRA_TEXT, rashifal);
			      startActivity(Intent.createChooser(waIntent, SHARE_WITH));
			    } catch (PackageManager.NameNotFoundException e) {
			    	if("h".equals(SettingsFragment.language)) Toast.makeText(getActivity(), "Wechat स्थापित नहीं है", Toast.LENGTH_SHORT).show(); else Toast.makeText(getActivity(), "Wechat not Installed.", Toast.LENGTH_SHORT).show();
	           }
			break;
		
		case R.id.rl_telegram:
			try {
			      pm.getPackageInfo("org.telegram.messenger", PackageManager.GET_META_DATA);
			      waIntent.setPackage("org.telegram.messenger");
			      waIntent.putExtra(Intent.EXTRA_TEXT, rashifal);
			      startActivity(Intent.createChooser(waIntent, SHARE_WITH));
			    } catch (PackageManager.NameNotFoundException e) {
			    	if("h".equals(SettingsFragment.language)) Toast.makeText(getActivity(), "Telegram स्थापित नहीं है। ", Toast.LENGTH_SHORT).show(); else Toast.makeText(getActivity(), "Telegram not Installed.", Toast.LENGTH_SHORT).show();
		   }
			break;
		}
		
				
	}

}
