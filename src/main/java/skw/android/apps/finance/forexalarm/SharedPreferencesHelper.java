/*
 * Keeps launch statistics and the ad flag in ReaderPreference and decides when to show the rate
 * dialog, banner ads and interstitial ads. onStart must run first on each launch: it records the
 * first install time, increments the launch count and copies both, with the rate flag, into static
 * fields. shouldShowRateDialog and shouldShowFullAds read those fields. shouldShowAds works from
 * the stored purchase flag and confirms it against the billing service through the main activity.
 * The rate dialog's buttons either stop future prompts or reset the counters so prompting starts
 * over.
 */
package skw.android.apps.finance.forexalarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

public class SharedPreferencesHelper {
	private static final String LOG = "SharedPreferencesHelper";
	/**
	 * Days since install after which the rate dialog appears, unless the launch count has already
	 * triggered it.
	 */
	public static final int INSTALL_DAYS = 2;
	public static final int LAUNCH_TIMES = 10;
	/**
	 * Static caches filled by onStart. Before onStart runs they hold the current time, zero and
	 * true.
	 */
	private static Date installDate = new Date();
	private static int launchTimes = 0;
	private static boolean isRateNeeded = true; 
	
	public static void onStart(Context context) {
	    ReaderPreference readerPreference = new ReaderPreference(context);
	    if (readerPreference.getInstallDate() == 0) {
	      Date newDate = new Date();
	      readerPreference.setInstallDate(newDate.getTime());
	    }
	    readerPreference.setLaunchTimes(
	        readerPreference.getLaunchTimes() + 1);
	    installDate = new Date(readerPreference.getInstallDate());
	    launchTimes = readerPreference.getLaunchTimes();
	    isRateNeeded = readerPreference.isRateNeeded();
	}
	
	public static void showRateDialogIfNeeded(Context context) {
	    if (shouldShowRateDialog(context)) { showRateDialog(context); }
	}
	
	public static boolean shouldShowFullAds(Context context) {
		// Example: once rating is done or declined, full ads show on launches 2, 12, 22 and so on,
		// because 12 % 10 == 2.
		return shouldShowAds(context) && !isRateNeeded && launchTimes % LAUNCH_TIMES == 2;
	}
	
	public static boolean shouldShowAds(Context context) {
		boolean result = false;
		ReaderPreference readerPreference = new ReaderPreference(context);
		// The context must be a ForexAlarmMainActivity, as it is cast below. Once an owned item is
		// found it is saved, so later calls skip the billing query.
		if (!readerPreference.isTurnOffAds()) {
			// ads stay on unless the purchase query confirms an owned item
			result = true;
			Bundle bundle = ((ForexAlarmMainActivity) context)
					.checkPurchases();
			if (bundle != null) {
				int response = bundle.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = bundle
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					if (ownedSkus == null || ownedSkus.size() == 0) {
						result = true;
					} else {						
						readerPreference.setTurnOffAds(true);
						result = false;
					}
				}
			}				
		}
		return result;
	}
	
	public static void setTurnOffAds(Context context) {
		ReaderPreference readerPreference = new ReaderPreference(context);
		readerPreference.setTurnOffAds(true);
	}
	
	private static boolean shouldShowRateDialog(Context context) {
		boolean result = false;
	    if (isRateNeeded) {
	      // Example: the tenth launch, or any launch more than 2 days after install, triggers the
	      // dialog. The threshold is 2*24*60*60*1000 = 172,800,000 ms.
	      if (launchTimes >= LAUNCH_TIMES) {
	    	  result = true;
	      } else {
		      long threshold = INSTALL_DAYS * 24 * 60 * 60 * 1000L;
		      if(new Date().getTime() - installDate.getTime() >= threshold) {
		    	  result = true;
		      }
	      }
	    }
	    return result;
	}
	

    private static void showRateDialog(final Context context) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      final ReaderPreference readerPreference = new ReaderPreference(context);
      builder.setTitle(R.string.rate_dialog_title)
             .setMessage(R.string.rate_dialog_text)
             .setPositiveButton(R.string.rate_app, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("market://details?id=" + context.getPackageName()));
                    context.startActivity(intent); 
                    // Stops future prompts once the store page has been opened.
                    readerPreference.setRateNeeded(false);
                }
             })
             .setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int whichButton) {
                    // "Remind me later" and dismissing the dialog both zero the counters. The next
                    // onStart then stores a new install time, so prompting starts from scratch.
                    clearRatePreferences(context);
                }
             })   		       
             .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            	 public void onClick(DialogInterface dialog, int whichButton) {
            		 readerPreference.setRateNeeded(false);
            	 }
             })
             .setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					clearRatePreferences(context);
    				} 	 
             })
             .create().show();
    }
    
	private static void clearRatePreferences(Context context) {
        ReaderPreference readerPreference = new ReaderPreference(context);
        readerPreference.setInstallDate(0);
        readerPreference.setLaunchTimes(0);
        readerPreference.setRateNeeded(true);
	}
}
