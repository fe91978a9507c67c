/*
 * Starts screens: the main screen comes from ActivityRouter and replaces the whole task, while
 * other activities are started by class and reuse an instance already on top.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

    public static void launchMainActivity(Context context) {
        MainScreen mainScreen = ActivityRouter.getMainScreen(context);
        Intent intent;
        if (mainScreen != null) {
            intent = mainScreen.createIntent(context);
        } else {
            intent = null;
        }
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK drops every activity already in the task, so the main
            // screen is left alone in it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static void launchActivity(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

}
