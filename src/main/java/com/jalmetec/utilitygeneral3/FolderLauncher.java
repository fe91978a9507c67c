package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * File manager ids: 0 is the built-in manager, 1 to 5 select external apps by package id; any
 * other id falls through to the built-in path.
 */
public class FolderLauncher {

    public static final int appNeedsMsgResId = R.string.primary_usermsg_sdcard_not_mounted_appneedsit;
    //-------------------------------------------------------------------------
    // File manager helpers: folder view and file/folder chooser.
    // File manager ids: 0 = built-in, 1..5 = external file manager apps
    //-------------------------------------------------------------------------

    /**
     * Create an intent for opening a folder in the selected file manager.
     *
     * @param context      The context
     * @param startFilePath The folder to open initially
     * @param appId        The file manager id
     * @param packid       The package id of the file manager
     * @return The intent, or null if it could not be created
     */
    private static Intent createViewIntent(Context context, String startFilePath, int appId, String packid) {
        // new File never returns null, so the null check below never fires.
        File selectedFile = new File(startFilePath);
        if (selectedFile == null) return null;
        // Generic view intent restricted to the file manager's package
        if (appId == 5) {
            Intent intentTotal = new Intent(android.content.Intent.ACTION_VIEW);
            intentTotal.setDataAndType(Uri.fromFile(selectedFile), "*/*");
            intentTotal.setPackage(packid);
            intentTotal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intentTotal;
        } else if (appId == 3) {
            // The activity class name is formed from the package id, for example "pkg" becomes
            // "pkg.Browser".
            String Canonical_ACTIVITY_GET_CONTENT = packid + ".Browser";
            Intent intentTotal = new Intent();
            intentTotal.setClassName(packid, Canonical_ACTIVITY_GET_CONTENT);
            intentTotal.setAction(android.content.Intent.ACTION_VIEW);
            intentTotal.setData(Uri.fromFile(selectedFile));
            intentTotal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intentTotal;
        } else if (appId == 2 || appId == 4) {
            Intent intentES = new Intent();
            // Ids 2 and 4 share one fixed activity class name, so both packages must expose that
            // same class.
            intentES.setClassName(packid, "com.estrongs.android.pop.view.FileExplorerActivity");
            intentES.setAction(android.content.Intent.ACTION_VIEW);
            intentES.setData(Uri.fromFile(selectedFile));
            intentES.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intentES;
        } else if (appId == 1) {
            String canonicalClass = packid + ".TotalCommander";
            Intent intent = new Intent();
            intent.setClassName(packid, canonicalClass);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(selectedFile));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        // Default: built-in FileManagerActivity
        Intent intent = new Intent(context, com.jalmetec.openintents.filemanager.FileManagerActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName(context.getPackageName(), com.jalmetec.openintents.filemanager.FileManagerActivity.class.getName());
        intent.setData(Uri.fromFile(selectedFile));
        // NEW_TASK lets the launch work from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Create a pick intent (used for ACTION_PICK, ACTION_GET_CONTENT and the built-in picker).
     * @param context       The context
     * @param startFilePath The folder/file to open initially
     * @param appId         The file manager id
     * @param isFile        true = pick a file, false = pick a folder
     * @param packid        The package ID of the file manager
     */
    private static Intent createPickIntent(Context context, String startFilePath, int appId, boolean isFile, String packid){

        File selectedFile = new File(startFilePath);
        if (selectedFile == null) return null;

        String title = isFile ? "Select a File" : "Select a Folder";
        String buttonTitle = isFile ? "Use this File" : "Use this Folder";
        Intent intent = null;

        // Id 5 uses the system content picker with no package set, so startFilePath is ignored
        // here.
        if (appId == 5) {
            intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        } else if (appId == 3) {
            String canonicalClass = packid + ".GetContent";
            intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
            intent.setClassName(packid, canonicalClass);
            // Asks the app for directory content even when isFile is true.
            intent.setType("x-directory/normal");
        } else if (appId == 2 || appId == 4) {
            String canonicalAction = isFile ? "com.estrongs.action.PICK_FILE" : "com.estrongs.action.PICK_DIRECTORY";
            intent = new Intent(canonicalAction);
            intent.putExtra("com.estrongs.intent.extra.TITLE", title);
            // The start path is only passed for folder picks; file picks open at the app's own
            // default location.
            if (!isFile) {
                intent.setData(Uri.fromFile(selectedFile));
            }
        } else if (appId == 1) {
            // OI-style pick intent
            intent = new Intent(Intent.ACTION_PICK);
            intent.setPackage(packid);
            intent.setData(Uri.fromFile(selectedFile));
            intent.putExtra("org.openintents.extra.TITLE", title);
            intent.putExtra("org.openintents.extra.BUTTON_TEXT", buttonTitle);
        } else {
            // Default: built-in picker
            String action = isFile ? "com.jalmetec.openintents.action.PICK_FILE" : "com.jalmetec.openintents.action.PICK_DIRECTORY";
            intent = new Intent(context, com.jalmetec.openintents.filemanager.IntentFilterActivity.class);
            intent.setAction(action);
            intent.setClassName(context.getPackageName(), com.jalmetec.openintents.filemanager.IntentFilterActivity.class.getName());
            intent.setData(Uri.fromFile(selectedFile));
            intent.putExtra("com.jalmetec.openintents.extra.TITLE", title);
            intent.putExtra("com.jalmetec.openintents.extra.BUTTON_TEXT", buttonTitle);
        }
        return intent;
    }

    /**
     * Open the selected file manager app in folder view mode, without chooser behavior.
     * Falls back to install dialog if the file manager is not installed.
     *
     * @param context   The context
     * @param startPath The folder to display initially
     * @param appId     The file manager id
     * @return true if the folder view was opened successfully
     */
    public static boolean openFolderView(Context context, String startPath, int appId){
        // Install check is skipped for id 0 because the built-in manager ships inside this app.
        final int app = appId;
        String appName = AppNames.getAppName(app);
        String packid = AppNames.getPackageName(app);
        String packageName = packid;
        String alertTitle = "Download " + appName + " app";
        String alertmessage = "Folder view requires the " + appName + " app - install it now ?"
                + "\nOr switch to another file manager in Settings";

        // id 0 is the built-in file manager, which needs no install check
        if (app != 0){
            // Check if the app is installed
            try {
                // Throws NameNotFoundException when the package is absent, which routes the user
                // to the install dialog instead of a failed launch.
                context.getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                showInstallDialog(context, alertTitle, packid, alertmessage);
                return false;
            }
        }

        Intent intent = createViewIntent(context, startPath, app, packageName);
        if (intent == null) {
            Toast.makeText(context, "Could not create intent for File Manager", Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Could not open folder view.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Open the Pick view of the selected file manager app.
     * @param activity         The activity to use for startActivityForResult
     * @param startFilePath The folder/file to display initially
     * @param appId        The file manager id
     * @param isFile        true = pick a file, false = pick a folder
     * @param requestCode   The startActivityForResult request code
     * @return true if the chooser was opened successfully
     */
    public static boolean pickFileOrFolder(Activity activity, String startFilePath, int appId, boolean isFile, int requestCode){
        String appName = AppNames.getAppName(appId);
        String packid = AppNames.getPackageName(appId);
        final String usermsg ;
        // Hint text is picked per file manager because each places its confirm button differently.
        if (appId == 1)
            if(isFile)
                usermsg = "First select a File and then press the: Use this File button, near the top-right";
            else
                usermsg = "First select a Folder and then press the: Use this Folder button, near the top-right";
        else if (appId == 2 || appId == 4)
            if(isFile)
                usermsg = "Select a File and double tap, or press Cancel at bottom";
            else
                usermsg = "Select a Folder and then press the Select button at bottom-right, or press Cancel at bottom-left";
        else if (appId == 3)
            if(isFile)
                usermsg = "Select a File and press OK at bottom-right";
            else
                usermsg = "Select a Folder and press OK at bottom-right";
        else if (appId == 5)
            if(isFile)
                usermsg = "First select a File and then press the: Use this File button, near the top-right";
            else
                usermsg = "First select a Folder and then press the: Use this Folder button, near the top-right";
        else
            // built-in picker
            if(isFile)
                usermsg = "First select a File and then press the: Use this File button, at the bottom";
            else
                usermsg = "First select a Folder and then press the: Use this Folder button, at the bottom";

        String alertTitle = "Download " + appName + " app";
        // The dialog text mentions folder view even when called for a pick.
        String alertmessage = "Folder view requires the " + appName + " app - install it now ?"
                + "\nOr switch to another file manager in Settings";

        if (appId != 0){
            // Check if the app is installed
            try {
                activity.getPackageManager().getApplicationInfo(packid, 0);
            } catch (PackageManager.NameNotFoundException e) {
                showInstallDialog(activity, alertTitle, packid, alertmessage);
                return false;
            }
        }

        Intent intent = createPickIntent(activity, startFilePath, appId, isFile, packid);
        if (intent == null){
            Toast.makeText(activity, "Could not create intent for File Manager", Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            // Needs an Activity, not a Context, so the result comes back to onActivityResult with
            // requestCode.
            activity.startActivityForResult(intent, requestCode);
            // The hint is shown only after the launch call returns without throwing.
            MessageHelper.showMessage(activity, usermsg, 1, 3000L); // 3 sec.
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * OK opens the install page for packageId; Cancel only dismisses.
     */
    private static void showInstallDialog(Context context, String alertTitle, String packageId, String message) {
        final Context mContext = context;
        final String mPackageId = packageId;
        AlertDialog.Builder helpBuilder = DialogFactory.newBuilder(context);
        helpBuilder.setTitle(alertTitle);
        helpBuilder.setMessage(message);
        helpBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FileActions.openInstallPage(mContext, mPackageId, null);
                dialog.dismiss();
            }
        });
        helpBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog helperAlert = helpBuilder.create();
        helperAlert.show();
    }

    // Same as openFolderView
    public static boolean launchFolderView(Context context, String startPath, int appId) {
        return openFolderView(context, startPath, appId);
    }

    /**
     * Open the app's working directory in the selected file manager (folder view, not picker).
     *
     * @param context The context
     * @param appId   The file manager id
     * @return true if the folder view was opened successfully
     */
    public static boolean openAppFolder(Context context, int appId) {
        // The second argument is passed as true; the result is then checked as a directory before
        // any launcher is tried.
        String appFolder = AppDirectory.getAppDirectory(context, true);
        // Opening stops here with a toast if the path is not an existing directory.
        if (!FileUtils.isDirectory(appFolder)) {
            Toast.makeText(context, "Could not create app directory", Toast.LENGTH_LONG).show();
            return false;
        }
        return openFolderView(context, appFolder, appId);
    }

}
