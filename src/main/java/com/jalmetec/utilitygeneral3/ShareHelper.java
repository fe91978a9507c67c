/*
 * Launches Android share and view intents: a file through a chooser with a content URI from
 * LocalFileProvider, plain text through a chooser or through one named app, and a Facebook page in
 * its app or in the browser. shareAudioFile and shareOnFacebook wrap the general methods and
 * report results through logs and toasts. shareFile and shareText return true once startActivity
 * returns without ActivityNotFoundException.
 */
package com.jalmetec.utilitygeneral3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class ShareHelper {
	private static int shareCounter;
	private static int shareFlags;


/**
* shareFile.
* Shares file through an app chooser.
* @param context context.
* @param filepath full path to file.
* @param mimetype MIME type.
* @param chooserTitle chooser title.
* @return whether succeeded.
*/
public static boolean shareFile(Context context,
                                 String filepath,
                                 String mimetype,
                                         String chooserTitle) {
try { 
    File file = new File(filepath);
    if (file == null) { return false; }
    Intent intent = new Intent(Intent.ACTION_SEND);
    if (intent == null) { return false; }      
    intent.setType(mimetype);
    // A null URI from LocalFileProvider ends the share with false before any activity starts.
    Uri bmpUri = LocalFileProvider.getUriForFile(
                         context, file );
    // The permission flags go on the inner SEND intent, which carries the content URI to the
    // chosen app.
    LocalFileProvider.addPermissionFlags( intent );
    if (bmpUri != null) { 
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
        return true;          
    } else {
	    return false;
    }
 } catch (ActivityNotFoundException e) {
    return false;
 }
}



public static void shareAudioFile(Context context, String audiopath) {
	boolean sharesuccess = shareFile(	
	    context,
        audiopath,
        "audio/*",
	    context.getText(R.string.share_attach_audio_title).toString() );  
	if (sharesuccess == true) {
	   Log.d("UtilityShare", "Successfully queued file for sharing=" + audiopath);
	   // The confirmation toast appears 1500 ms later, through MessageHelper.
	   MessageHelper.showDelayedToast(context, context.getText(R.string.toast_share_attach_choose_app).toString(),
		     Toast.LENGTH_SHORT,1500);
	} else {
	   Log.d("UtilityShare", "Could not share file=" + audiopath);
	   Toast.makeText(context, 			
			     "Could not share file=" + audiopath,
	             Toast.LENGTH_LONG).show();
	}
}     






// Opens the page in the Facebook app if it is installed, otherwise in the browser.
public static void likeOnFacebook(Context context) {
	   String my_facebook_pageid = "000000000000000";
	   Log.d("UtilityShare", "Like on Facebook");
	   try {
	        context.getPackageManager()
	                  .getPackageInfo("com.facebook.katana", 0);
	        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + my_facebook_pageid)));
	   } catch (Exception e) {
	        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + my_facebook_pageid )));
	   }
}

//used for facebook sharing only
public static void shareOnFacebook(Context context) {
	   String content_url_to_share = "https://www.facebook.com/pages/ExamplePage/000000000000000";
	   Log.d("UtilityShare", "Share URL on Facebook");
	   FileActions.prepareForSharing(context);
	   // The page URL is sent as plain text to the Facebook app, or through a chooser if that app
	   // is missing.
	   ShareHelper.shareTextViaApp(
		   	    context,
		        content_url_to_share,
				"com.facebook.katana" );
}      

/**
* shareText.
* Shares text.
* @param context context.
* @return whether succeeded.
*/
public static boolean shareText(Context context, String stringToShare) {  
String application_name = "Share with app";
  // The placeholder title is always replaced by this string resource, which becomes the chooser
  // title.
  application_name = context.getText(
		     R.string.twitterfacebooktextmessage_title).toString(); //reuse
  try {    
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, 
                      stringToShare);  
      context.startActivity(Intent.createChooser(intent, 
                     application_name));      
      return true; 
  } catch(ActivityNotFoundException e) {
	  Toast.makeText(context, 			
		     "Could not send text message", 
             Toast.LENGTH_LONG).show();
	  return false; 
  }
}


/**
* shareTextViaApp
* Shares text using this specific app. If app does not exist, shares using an app chooser.
* @param context context.
* @return whether succeeded.
*/
public static boolean shareTextViaApp(Context context, String stringToShare, 
		                                        String appPackageName) {
  // A null package and a missing app both fall back to the generic chooser through shareText, but
  // return false whatever it returned, so true means the named app itself was started.
  if (appPackageName == null) {
	  boolean boolresult = shareText(context, stringToShare );
	  return false;
  }

  try {
      // Check if the app exists.
      // If not, it throws an exception
      ApplicationInfo info = context.getPackageManager()
         .getApplicationInfo(appPackageName, 0);
  } catch (PackageManager.NameNotFoundException ex) {
	  boolean boolresult = shareText(context, stringToShare );
	  return false;
  }
		      
  try {    
      Intent intent = new Intent(Intent.ACTION_SEND);
      // setPackage sends the intent straight to that app, with no chooser.
      intent.setPackage(appPackageName);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, 
                      stringToShare);  
      context.startActivity(intent);
           
  } catch(ActivityNotFoundException e) {
      Toast.makeText(context,             
		     "Could not run app.", 
             Toast.LENGTH_LONG).show();
	  return false; 
  }
  return true; 
}





   
}
