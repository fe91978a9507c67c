/*
 * Connects a settings fragment's preferences to actions and keeps its dependent entries in step
 * with stored values. setupClickListeners looks up preferences by key and attaches handlers that
 * open chooser screens, folder and sound pickers, or permission checks. The folder and sound
 * pickers are handed the numbers 12 to 17, and onActivityResult maps those same numbers back to
 * FolderChooser or RingtoneUtils, so the two places must agree. Change notifications arrive
 * through onSharedPreferenceChanged, which refreshes only the entry tied to the changed key, while
 * updateDependentPreferences refreshes all of them; in demo mode the summaries under a given key
 * are blanked recursively.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.SharedPreferences;

import com.jalmetec.utilitygeneral3.FolderChooser;
import com.jalmetec.utilitygeneral3.RingtoneUtils;

public class PrefsScreenHelper {
    
    
    /**
     * Each preference is looked up by key and skipped when absent, so the same call works for
     * screens that lack some entries. Handlers use the activity found now, not at click time, and
     * each returns true to mark the click handled.
     */
    public static void setupClickListeners(final PrefsActivity.PrefsFragment prefs)
    {
        final android.app.Activity activity = prefs.getActivity(); 
        // Without an attached activity no listener is installed at all, so calling this before the
        // fragment is attached leaves every entry inert.
        if (activity == null)
            return;


        // The three app slots differ only in the number passed to chooseApp: setapp1 sends 1,
        // setapp2 sends 2, setapp3 sends 3.
        android.support.v7.preference.Preference setApp1 = prefs.findPreference("setapp1");
        if (setApp1 != null)
        {
            // The anonymous listeners can reach activity only because it is declared final above.
            setApp1.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    chooseApp(activity, 1);
                    return true;
                }
            });
        }
        android.support.v7.preference.Preference setApp2 = prefs.findPreference("setapp2");
        if (setApp2 != null)
        {
            setApp2.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    chooseApp(activity, 2);
                    return true;
                }
            });
        }
        android.support.v7.preference.Preference setApp3 = prefs.findPreference("setapp3");
        if (setApp3 != null)
        {
            setApp3.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    chooseApp(activity, 3);
                    return true;
                }
            });
        }
        
        // Choosing the recordings folder passes 12 to FolderChooser, the same number
        // onActivityResult matches for RECORDINGS_FOLDER.
        android.support.v7.preference.Preference pchoosefolder = prefs.findPreference("choosefolder");
        if (pchoosefolder != null)
        {
            pchoosefolder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    chooseRecordingsFolder(activity);
                    return true;
                }
            });
        }
        // Reset passes no number, so no case in onActivityResult belongs to it.
        android.support.v7.preference.Preference presetfolder = prefs.findPreference("resetfolder");
        if (presetfolder != null)
        {
            presetfolder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    resetRecordingsFolder(activity);
                    return true;
                }
            });
        }
        // The cloud folder pair mirrors the recordings pair, using 13 for the chooser.
        android.support.v7.preference.Preference pchoosecloudfolder = prefs.findPreference("choosecloudfolder");
        if (pchoosecloudfolder != null)
        {
            pchoosecloudfolder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    chooseCloudFolder(activity);
                    return true;
                }
            });
        }
        android.support.v7.preference.Preference presetcloudfolder = prefs.findPreference("resetcloudfolder");
        if (presetcloudfolder != null)
        {
            presetcloudfolder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    resetCloudFolder(activity);
                    return true;
                }
            });
        }
        // The phone-call folder pair uses 14 for the chooser.
        android.support.v7.preference.Preference pchoosephonecallfolder = prefs.findPreference("choosephonecallfolder");
        if (pchoosephonecallfolder != null)
        {
            pchoosephonecallfolder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    choosePhoneCallFolder(activity);
                    return true;
                }
            });
        }
        android.support.v7.preference.Preference presetphonecallfolder = prefs.findPreference("resetphonecallfolder");
        if (presetphonecallfolder != null)
        {
            presetphonecallfolder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    resetPhoneCallFolder(activity);
                    return true;
                }
            });
        }
        
        // Each sound kind gets a show-folder entry and a pick entry; only the pick path carries a
        // number, chosen in pickSound.
        android.support.v7.preference.Preference showRingtonesFolder = prefs.findPreference("showringtones_ringtones_folder");
        if (showRingtonesFolder != null)
        {
            showRingtonesFolder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    showSoundFolder(activity, RingtoneUtils.RingtoneKind.RINGTONES);
                    return true;
                }
            });
        }
    
        android.support.v7.preference.Preference pickRingtones = prefs.findPreference("pickringtones_ringtones");
        if (pickRingtones != null)
        {
            pickRingtones.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    pickSound(activity, RingtoneUtils.RingtoneKind.RINGTONES);
                    return true;
                }
            });
        }
        
        android.support.v7.preference.Preference showNotificationsFolder = prefs.findPreference("showringtones_notifications_folder");
        if (showNotificationsFolder != null)
        {
            showNotificationsFolder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    showSoundFolder(activity, RingtoneUtils.RingtoneKind.NOTIFICATIONS);
                    return true;
                }
            });
        }
        
        android.support.v7.preference.Preference pickNotifications = prefs.findPreference("pickringtones_notifications");
        if (pickNotifications != null)
        {
            pickNotifications.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    pickSound(activity, RingtoneUtils.RingtoneKind.NOTIFICATIONS);
                    return true;
                }
            });
        }

        // The alarms pick key below is pickringtones_alarm, singular, unlike the other two pick
        // keys.
        android.support.v7.preference.Preference showAlarmsFolder = prefs.findPreference("showringtones_alarms_folder");
        if (showAlarmsFolder != null)
        {
            showAlarmsFolder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    showSoundFolder(activity, RingtoneUtils.RingtoneKind.ALARMS);
                    return true;
                }
            });
        }
        
        android.support.v7.preference.Preference pickAlarms = prefs.findPreference("pickringtones_alarm");
        if (pickAlarms != null)
        {
            pickAlarms.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    pickSound(activity, RingtoneUtils.RingtoneKind.ALARMS);
                    return true;
                }
            });
        }
        
        
        
        // Theme and the two compression-type entries just open their own chooser screens with no
        // number, so nothing here maps back to them in onActivityResult.
        android.support.v7.preference.Preference psettheme = prefs.findPreference("settheme");
        if (psettheme != null)
        {
            psettheme.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    chooseTheme(activity);
                    return true;
                }
            });
        }

        android.support.v7.preference.Preference pSetCompressTypes = prefs.findPreference("setcompresstypes");
        if (pSetCompressTypes != null)
        {
            pSetCompressTypes.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    chooseCompressTypes(activity);
                    return true;
                }
            });
        }
        
        // Call compression types have their own chooser, separate from the general compression
        // types above.
        android.support.v7.preference.Preference psetcallcompresstypes = prefs.findPreference("setcallcompresstypes");
        if (psetcallcompresstypes != null)
        {
            psetcallcompresstypes.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    chooseCallCompressTypes(activity);
                    return true;
                }
            });
        }
        
        // Unlike the other handlers, this one also finishes the settings activity after launching
        // the reset chooser.
        android.support.v7.preference.Preference pPhoneCallReset = prefs.findPreference("phonecallreset");
        if (pPhoneCallReset != null)
        {
            pPhoneCallReset.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    choosePhoneCallResetTypes(activity);
                    // choosePhoneCallResetTypes runs first, so the chooser is launched before this
                    // screen is closed.
                    activity.finish();
                    return true;
                }
            });
        }
        
        // No number is involved, so onActivityResult has no case for it.
        android.support.v7.preference.Preference presetsettings = prefs.findPreference("resetsettings");
        if (presetsettings != null)
        {
            presetsettings.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                    Preferences.resetSettings(activity, null, true);
                    return true;
                }
            });
        }

        
        // These last three keys come from string resources rather than literals, so changing the
        // resource text changes which preference gets the handler.
        android.support.v7.preference.Preference pCallRecorder = prefs.findPreference(prefs.getResources().getString(R.string.prefscreen_call_recorder));
        if (pCallRecorder != null)
        {
            pCallRecorder.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference)
                {

                    // The overlay check runs only when the call-recorder check returns true; both
                    // calls pass true as their second argument.
                    if (pub.devrel.easypermissions.sample.MainActivity_for_AmazingMP3Recorder.hasCallRecorderPermissions(activity, true))
                    {
                        pub.devrel.easypermissions.sample.MainActivity_for_AmazingMP3Recorder.hasOverlayPermission(activity, true);
                    }

                    return true;
                }
            });
        }
        
        // The file-management entry runs only the record-and-storage check; its result is ignored
        // and the click counts as handled either way.
        android.support.v7.preference.Preference pSaveOnSD = prefs.findPreference(prefs.getResources().getString(R.string.prefscreen_file_management));
        if (pSaveOnSD != null)
        {
            pSaveOnSD.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference)
                {
                    pub.devrel.easypermissions.sample.MainActivity_for_AmazingMP3Recorder.hasRecordAndStorage(activity, true);
                    return true;
                }
            });
        }
        
        // The ringtone-management entry only runs the write-settings check; picking sounds is done
        // by the separate pick entries.
        android.support.v7.preference.Preference pSetRingtone = prefs.findPreference(prefs.getResources().getString(R.string.prefscreen_ringtone_management));
        if (pSetRingtone != null)
        {
            pSetRingtone.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.support.v7.preference.Preference preference)
                {
                    pub.devrel.easypermissions.sample.MainActivity_for_AmazingMP3Recorder.hasWriteSettingsPermission(activity, true);
                    return true;
                }
            });
        }
        
        
    }


    /**
     * The 1, 2 or 3 from setupClickListeners is passed on with true; no onActivityResult case
     * handles those numbers.
     */
    private static void chooseApp(android.content.Context context, int requestcode)
    {
        UtilityChooseAppActivity.start(context, requestcode, true);
    }
    
    private static void chooseTheme(android.content.Context context)
    {
        UtilityChooseThemeActivity.start(context);
    }

    private static void chooseCompressTypes(android.content.Context context)
    {
        UtilityChooseCompressTypesActivity.start(context);
    }

    private static void chooseCallCompressTypes(android.content.Context context)
    {
        UtilityChooseCallCompressTypesActivity.start(context);
    }

    private static void choosePhoneCallResetTypes(android.content.Context context)
    {
        UtilityChoosePhoneCallResetTypesActivity.start(context);
    }

    private static void resetRecordingsFolder(android.app.Activity activity)
    {
        FolderChooser.resetFolder(activity, FolderChooser.FolderType.RECORDINGS_FOLDER);
    }

    private static void chooseRecordingsFolder(android.app.Activity activity)
    {
        // 12 here must equal case 12 in onActivityResult, which pairs it with RECORDINGS_FOLDER;
        // likewise 13 for the cloud folder and 14 for the phone-call folder below.
        FolderChooser.chooseFolder(activity, Preferences.getChooserOption(activity), 12, FolderChooser.FolderType.RECORDINGS_FOLDER);
    }

    private static void resetCloudFolder(android.app.Activity activity)
    {
        FolderChooser.resetFolder(activity, FolderChooser.FolderType.CLOUD_FOLDER);
    }

    private static void chooseCloudFolder(android.app.Activity activity)
    {
        FolderChooser.chooseFolder(activity, Preferences.getChooserOption(activity), 13, FolderChooser.FolderType.CLOUD_FOLDER);
    }

    private static void resetPhoneCallFolder(android.app.Activity activity)
    {
        FolderChooser.resetFolder(activity, FolderChooser.FolderType.PHONECALL_FOLDER);
    }

    private static void choosePhoneCallFolder(android.app.Activity activity)
    {
        FolderChooser.chooseFolder(activity, Preferences.getChooserOption(activity), 14, FolderChooser.FolderType.PHONECALL_FOLDER);
    }

    
    /**
     * Unlike pickSound, opening the folder takes the chooser option from Preferences and carries
     * no number.
     */
    private static void showSoundFolder(android.content.Context context, RingtoneUtils.RingtoneKind kind)
    {
        RingtoneUtils.openSoundFolder(context, kind, Preferences.getChooserOption(context));
    }
    
    
    private static void pickSound(android.app.Activity activity, RingtoneUtils.RingtoneKind kind)
    {
        // Maps kind to its number: RINGTONES gives 15, NOTIFICATIONS 16, and ALARMS or any other
        // kind 17; onActivityResult sends 15, 16 and 17 to the ringtone, notification and alarm
        // handlers.
        RingtoneUtils.pickRingtone(activity, kind, kind == RingtoneUtils.RingtoneKind.RINGTONES ? 15 : kind == RingtoneUtils.RingtoneKind.NOTIFICATIONS ? 16 : 17);
    }
   
    
    
    /**
     * Only codes 12 to 17 are acted on, and only with RESULT_OK; a cancelled picker or an unknown
     * code falls through with no change. requestcode, resultcode and data are forwarded unchanged,
     * so the receivers see the same values.
     */
    public static void onActivityResult(android.app.Activity activity, int requestcode, int resultcode, android.content.Intent data) 
    {
        switch (requestcode)
        {
            // Codes 12, 13 and 14 each select the folder type that the matching choose method
            // passed along.
            case 12: 
                {
                    if (resultcode == Activity.RESULT_OK)  
                    {
                        FolderChooser.onFolderChosen(activity, requestcode, resultcode, data, FolderChooser.FolderType.RECORDINGS_FOLDER);
                    }
                    break;
                }
            case 13: 
                {
                    if (resultcode == Activity.RESULT_OK)  
                    {
                        FolderChooser.onFolderChosen(activity, requestcode, resultcode, data, FolderChooser.FolderType.CLOUD_FOLDER);
                    }
                    break;
                }
            case 14: 
                {
                    if (resultcode == Activity.RESULT_OK)  
                    {
                        FolderChooser.onFolderChosen(activity, requestcode, resultcode, data, FolderChooser.FolderType.PHONECALL_FOLDER);
                    }
                    break;
                }
            // Codes 15 to 17 each go to a different RingtoneUtils handler, matching the kind
            // chosen in pickSound.
            case 15:
                {
                    if (resultcode == Activity.RESULT_OK)  
                    {
                        RingtoneUtils.onRingtonePicked(activity, requestcode, resultcode, data);
                    }
                    break;
                }
            case 16:
                {
                    if (resultcode == Activity.RESULT_OK)  
                    {
                        RingtoneUtils.onNotificationPicked(activity, requestcode, resultcode, data);
                    }
                    break;
                }
            case 17:
                {
                    if (resultcode == Activity.RESULT_OK)  
                    {
                        RingtoneUtils.onAlarmPicked(activity, requestcode, resultcode, data);
                    }
                    break;
                }
           // Any other code, including 1 to 3, is ignored here.
           default:
               break;
        }
    }
    
    
    
    // blanks the text shown for a single preference.
    private static void clearPreference(android.support.v7.preference.Preference preference)
    {
        // A missing preference is tolerated, since callers pass findPreference results directly.
        if (preference == null)
            return;
        
        // Two-state preferences carry separate on and off summaries, so both are blanked; other
        // kinds have a single summary.
        if (preference instanceof android.support.v7.preference.TwoStatePreference) {
            ((android.support.v7.preference.TwoStatePreference)preference).setSummaryOn("");
            ((android.support.v7.preference.TwoStatePreference)preference).setSummaryOff("");
        }
        else {
            preference.setSummary("");
        }
    }
    
    /**
     * Walks the tree depth first: the node is blanked before its children, and a group's children
     * are visited in index order. Recursion depth equals the nesting depth of the screen.
     */
    private static void clearPreferenceTree(android.support.v7.preference.Preference preference)
    {
        if (preference == null)
            return;
      
        clearPreference(preference);
        
        // Plain preferences end the recursion here.
        if (!(preference instanceof android.support.v7.preference.PreferenceGroup))
            return;
        
        android.support.v7.preference.PreferenceGroup group = (android.support.v7.preference.PreferenceGroup)preference;
        
        // The child count is read once before the loop; the loop itself adds or removes no
        // children.
        int count = group.getPreferenceCount();
        for(int i=0; i<count; i++)
        {
            android.support.v7.preference.Preference child = group.getPreference(i);
            
            clearPreferenceTree(child);
        }
    }

    /**
     * Does nothing unless Preferences reports demo mode; then every summary at or under keyName is
     * blanked. An unknown key yields null, which clearPreferenceTree ignores.
     */
    public static void clearPreferenceTextInDemoMode(PrefsActivity.PrefsFragment prefs, String keyName)
    {
        android.support.v4.app.FragmentActivity activity = prefs.getActivity(); 
        // A detached fragment has no activity, so the clearing is skipped instead of failing.
        if (activity == null)
            return;
        
        
        if (!Preferences.isDemoMode(activity)) 
            return;
        
        clearPreferenceTree(prefs.findPreference(keyName));
    }
    
    public static void clearTopLevelPreferenceText(PrefsActivity.PrefsFragment prefs)
    {
        // How much is cleared depends on what the screen places under prefscreen_toplevelsettings;
        // a missing key clears nothing.
        clearPreferenceTextInDemoMode(prefs, "prefscreen_toplevelsettings");
    }
    
    /**
     * Empty hook; nothing runs here when the screen is created, and the pause hook below is empty
     * too.
     */
    public static void onScreenCreated(PrefsActivity.PrefsFragment prefs)
    {
    }
    
    /**
     * Refreshes all three dependent states from the current stored values, unlike
     * onSharedPreferenceChanged, which refreshes only the one tied to the changed key. Each update
     * receives the SharedPreferences fetched once here.
     */
    public static void updateDependentPreferences(PrefsActivity.PrefsFragment prefs)
    {
        // Every update method repeats this null check, because each can also be reached alone
        // through updatePreferencesForKey.
        android.support.v4.app.FragmentActivity activity = prefs.getActivity(); 
        if (activity == null)
            return;
        
        SharedPreferences sharedPreferences = Preferences.getSharedPreferences(activity);
        
        updateStereoSource(prefs, sharedPreferences);
        
        updateOldRecordingBehavior(prefs, sharedPreferences);
        
        updateEarDetect(prefs, sharedPreferences);
    }
    
    public static void onScreenPaused(PrefsActivity.PrefsFragment prefs)
    {
    }
       
    /**
     * Pairs with unregisterPreferenceChangeListener below; both use the preference manager's
     * SharedPreferences, so the fragment hears changes only between the two calls.
     */
    public static void registerPreferenceChangeListener(PrefsActivity.PrefsFragment prefs)
    {
         prefs.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefs);
    }
    
    public static void unregisterPreferenceChangeListener(PrefsActivity.PrefsFragment prefs)
    {
         prefs.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(prefs);
    }
    
    public static void onSharedPreferenceChanged(PrefsActivity.PrefsFragment prefs, SharedPreferences sharedPreferences, String key) {
        // A callback that arrives after the fragment detaches does nothing, not even the cache
        // invalidation.
        android.app.Activity activity = prefs.getActivity(); 
        if (activity == null)
            return;
        
        // The Preferences cache is invalidated before updatePreferencesForKey, so the reads it
        // makes through Preferences come after the change.
        Preferences.invalidateCache();
        
        updatePreferencesForKey(prefs, sharedPreferences, key);
        
        // Any change to the overlay-buttons key, whether turned on or off, re-runs the permission
        // checks, the overlay check only after the call-recorder check passes.
        String keyName = activity.getResources().getString(R.string.prefphonecallshowoverlaybuttonsduringphonecall);
        if ((keyName != null) && (keyName.equals(key)))
        {
            if (pub.devrel.easypermissions.sample.MainActivity_for_AmazingMP3Recorder.hasCallRecorderPermissions(activity, true))
            {
                pub.devrel.easypermissions.sample.MainActivity_for_AmazingMP3Recorder.hasOverlayPermission(activity, true);  
            }
        }   
 
    }
    
       
    /**
     * Looks up the resource ids for screen idList, resolves each to a key string and disables the
     * matching preference. A null id array disables nothing, and ids whose preference is absent
     * are skipped, since the result of disablePreference is ignored.
     */
    public static void disablePreferences(PrefsActivity.PrefsFragment prefs, int idList)
    {
        android.app.Activity activity = prefs.getActivity(); 
        if (activity == null)
            return;

        // idList selects the screen in PreferenceResources; the array holds string-resource ids,
        // not keys.
        int[] idArray = PreferenceResources.getPrefIdsForScreen(idList);
        if (idArray == null)
            return;
        
        for(int id : idArray)
        {
            // Each id names a string resource whose text is the preference key.
            String key = activity.getString(id);
            if (key == null)
                continue;
           
            disablePreference(prefs, key);
        }
        
        return;
    }
    
    /**
     * Returns false when the key has no preference on this screen, true once the preference has
     * been updated.
     */
    private static boolean disablePreference(final PrefsActivity.PrefsFragment prefs, String key)
    {
        final android.support.v7.preference.Preference pref = prefs.findPreference(key);
        if (pref == null)
            return false;
        
        pref.b(false);  // disabled.
       
        return true;
    }
 
    
    /**
     * The else-if chain lets one key trigger at most one update; keys matching none of the four
     * names change nothing. Example: the incoming-call key and the outgoing-call key both lead to
     * updateOldRecordingBehavior. Requires a non-null key, since each is...Key method calls
     * key.equals.
     */
    private static void updatePreferencesForKey(PrefsActivity.PrefsFragment prefs, SharedPreferences sharedPreferences, String key)
    {
        final android.app.Activity activity = prefs.getActivity(); 
        if (activity == null)
            return;

        if (isStereoRecordingKey(activity, key) == true)
        {
            updateStereoSource(prefs, sharedPreferences);
        }
        
        else if ((isIncomingCallKey(activity, key) == true) || (isOutgoingCallKey(activity, key) == true))
        {
            updateOldRecordingBehavior(prefs, sharedPreferences);
        }

        else if (isEarDetectKey(activity, key) == true)
        {
            updateEarDetect(prefs, sharedPreferences);
        }
    }
    
    /**
     * The key is compared to the text of a string resource, not its id, so the stored key must
     * equal that text exactly.
     */
    private static boolean isStereoRecordingKey(android.content.Context context, String key)
    {
        String keyName = context.getResources().getString(R.string.prefstereorecording);
        return key.equals(keyName);
    }
  
    private static void updateStereoSource(PrefsActivity.PrefsFragment prefs, SharedPreferences sharedPreferences)
    {
        final android.app.Activity activity = prefs.getActivity(); 
        if (activity == null)
            return;
        
        boolean isStereo = Preferences.isStereoRecording(activity, sharedPreferences);

        // The stereo audio-source entry is updated with isStereo; if the screen lacks it, nothing
        // happens.
        String keyAudsrcStereo = activity.getResources().getString(R.string.prefaudiosourceforstereo);
        final android.support.v7.preference.Preference prefAudsrcStereo = prefs.findPreference(keyAudsrcStereo);
        if (prefAudsrcStereo != null)
        {
            prefAudsrcStereo.a(isStereo);
        }
    }
    
    
    
    private static boolean isIncomingCallKey(android.content.Context context, String key)
    {
        String keyName = context.getResources().getString(R.string.prefphonecallnewrecordingonincomingphonecall);
        return key.equals(keyName);
    }

    
    private static boolean isOutgoingCallKey(android.content.Context context, String key)
    {
        String keyName = context.getResources().getString(R.string.prefphonecallnewrecordingonoutgoingphonecall);
        return key.equals(keyName);
    }
    
    /**
     * showOldBehavior is true unless new recordings are set for both outgoing and incoming calls.
     * Example: outgoing true and incoming false make the AND false, so showOldBehavior is true;
     * both true make it false.
     */
    private static void updateOldRecordingBehavior(PrefsActivity.PrefsFragment prefs, SharedPreferences sharedPreferences)
    {
        final android.app.Activity activity = prefs.getActivity(); 
        if (activity == null)
            return;
        
        boolean showOldBehavior = false;
        
        // Both flags are read via Preferences with the SharedPreferences handed in by the caller.
        boolean isNewOnOutgoing = Preferences.isNewRecordingOnOutgoingCall(activity, sharedPreferences);
        boolean isNewOnIncoming = Preferences.isNewRecordingOnIncomingCall(activity, sharedPreferences);
        boolean isNewRecordingOnBoth = (isNewOnOutgoing && isNewOnIncoming); 
        showOldBehavior = !isNewRecordingOnBoth;
        
        String keyOldRecordingBehavoir = activity.getResources().getString(R.string.prefphonecalloldrecordingbehavioronphonecall);
        final android.support.v7.preference.Preference prefOldRecordingBehavior = prefs.findPreference(keyOldRecordingBehavoir);
        if (prefOldRecordingBehavior != null)
        {
            prefOldRecordingBehavior.a(showOldBehavior);
        }
        
        // The speaker-phone entry receives the same flag as the behavior entry, so the two always
        // change together.
        String keyOldRecordingSpeakerPhoneOn = activity.getResources().getString(R.string.prefphonecalloldrecordingspeakerphoneon);
        final android.support.v7.preference.Preference prefOldRecordingSpeakerPhone = prefs.findPreference(keyOldRecordingSpeakerPhoneOn);
        if (prefOldRecordingSpeakerPhone != null)
        {
            prefOldRecordingSpeakerPhone.a(showOldBehavior);
        }
    }
  
    
    
    private static boolean isEarDetectKey(android.content.Context context, String key)
    {
        String keyName = context.getResources().getString(R.string.prefeardetect);
        return key.equals(keyName);
    }

    /**
     * The ear-detect screen is found by the literal key prefscreen_ear_detect, not a string
     * resource, while the key that triggers this update comes from R.string.prefeardetect.
     */
    private static void updateEarDetect(PrefsActivity.PrefsFragment prefs, SharedPreferences sharedPreferences)
    {
        final android.support.v4.app.FragmentActivity activity = prefs.getActivity(); 
        if (activity == null)
            return;
        
        boolean earDetect = Preferences.isEarDetectEnabled(activity, sharedPreferences);
        final android.support.v7.preference.Preference tablePrefsEarDetect = prefs.findPreference("prefscreen_ear_detect");
        if (tablePrefsEarDetect != null)
        {
            tablePrefsEarDetect.a(earDetect);
        }
    }

    
    /**
     * Forwards unchanged to the support library's PreferenceManager.setDefaultValues; with
     * readAgain false the library skips a file whose defaults it has already applied.
     */
    public static void setDefaultValues(android.content.Context context, String name, int mode, int prefResourceId, boolean readAgain)
    {
        android.support.v7.preference.PreferenceManager.setDefaultValues(context, name, mode, prefResourceId, readAgain);
    }

}
