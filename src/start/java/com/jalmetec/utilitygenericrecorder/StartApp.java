package com.jalmetec.utilitygenericrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * The start: opens the app inside Robolectric, as the launcher does, and plays the user's part
 * from the steps in -Dsteps. Robolectric is the phone here, and this class does the system's
 * part: it starts the service with the intents sent to it, opens the screens that are started,
 * shows the permission dialog and keeps time. The microphone hears a 1 kHz tone in real time.
 *
 * Steps: tap:TEXT (the button with that text), wait:SECONDS, grant or deny (the system's
 * permission dialog), back, notification:TITLE (the notification's action), widget:TEXT (the home
 * screen widget's button). After each step it prints what the screen, the notification, the
 * widget and the recordings folder show, and saves a PNG of the screen under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String DEFAULT_STEPS = "grant back tap:Rec wait:3 tap:Pause tap:Rec wait:2 tap:Stop tap:Play wait:6";

    private Application app;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private ServiceController<MainService> service;
    private String[] dialogPermissions;
    private int dialogRequestCode;
    private int widgetId;
    private int stepNumber = 0;

    @Test
    public void run() throws Exception {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        Fixtures.toneMicrophone(44100, 0.25);
        new File("target/start").mkdirs();
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EffectWidgetProvider.class, R.layout.widgetlayout1);
        open(new Intent(app, MainActivity.class));
        settle();
        header("open the app");
        report("open the app");
        String steps = System.getProperty("steps", "");
        for (String step : (steps.trim().isEmpty() ? DEFAULT_STEPS : steps).trim().split("\\s+")) {
            header(step);
            perform(step);
            report(step);
        }
        if (service != null)
            service.destroy();
    }

    private void perform(String step) throws Exception {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1).replace('_', ' ') : "";
        if (step.startsWith("tap:")) {
            click(find(top().getWindow().getDecorView(), arg), "no button \"" + arg + "\" on the screen");
        } else if (step.startsWith("wait:")) {
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                settle();
            }
        } else if (step.equals("grant") || step.equals("deny")) {
            if (dialogPermissions == null) {
                System.out.println("  (no permission dialog is shown)");
                return;
            }
            int[] results = new int[dialogPermissions.length];
            if (step.equals("grant"))
                shadowOf(app).grantPermissions(dialogPermissions);
            else
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            String[] asked = dialogPermissions;
            dialogPermissions = null;
            // The dialog closes: the screen under it has the result, then comes back.
            top().onRequestPermissionsResult(dialogRequestCode, asked, results);
            screens.peek().resume();
        } else if (step.equals("back")) {
            if (screens.size() < 2) {
                System.out.println("  (no screen to go back to)");
                return;
            }
            screens.pop().pause().stop().destroy();
            screens.peek().resume();
        } else if (step.startsWith("notification:")) {
            Notification n = notification();
            Notification.Action chosen = null;
            for (int i = 0; n != null && i < n.actions.length; i++)
                if (n.actions[i].title.toString().equals(arg)) chosen = n.actions[i];
            if (chosen == null)
                System.out.println("  (no notification action \"" + arg + "\")");
            else
                chosen.actionIntent.send();
        } else if (step.startsWith("widget:")) {
            click(find(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId), arg), "no widget button \"" + arg + "\"");
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    private static void click(View button, String missing) {
        if (button == null)
            System.out.println("  (" + missing + ")");
        else
            button.performClick();
    }

    private Activity top() {
        return screens.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        if (!screens.isEmpty())
            screens.peek().pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The system's part: runs what is due, starts the service and opens what was started. */
    private void settle() throws Exception {
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean more = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; more = true) {
                if (!intent.getComponent().getClassName().equals(MainService.class.getName()))
                    continue;
                if (service == null)
                    service = Robolectric.buildService(MainService.class).create();
                service.get().onStartCommand(intent, 0, 1);
                // A service that stopped itself is destroyed by the system.
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    service = null;
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; more = true) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    dialogPermissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    dialogRequestCode = shadowOf(top()).getLastRequestedPermission().requestCode;
                    screens.peek().pause();
                } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(intent);
                } else {
                    System.out.println("  (the system opens " + intent.getAction() + ")");
                }
            }
            if (!more) return;
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button)
            out.add("[" + ((Button) view).getText() + (view.isEnabled() ? "" : " (off)") + "]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString().replace("\n", " / "));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private void header(String step) {
        System.out.println();
        System.out.println("== " + (++stepNumber) + ". " + step);
    }

    private void report(String step) throws Exception {
        Activity activity = top();
        List<String> screen = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println("screen   " + activity.getClass().getSimpleName() + ": " + String.join("  ", screen));
        if (dialogPermissions != null)
            System.out.println("dialog   allow " + String.join(", ", dialogPermissions) + "?  [grant] [deny]");
        Notification n = notification();
        if (n != null) {
            List<String> actions = new ArrayList<>();
            for (Notification.Action a : n.actions) actions.add("[" + a.title + "]");
            System.out.println("notice   " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "  " + String.join(" ", actions));
        }
        List<String> widget = new ArrayList<>();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        texts(widgets.getViewFor(widgetId), widget);
        System.out.println("widget   " + String.join("  ", widget));
        File folder = new File(Environment.getExternalStorageDirectory(), "AppFiles");
        File[] files = folder.listFiles(File::isFile);
        List<String> names = new ArrayList<>();
        if (files != null)
            for (File f : files) names.add(f.getName() + " (" + f.length() + " bytes)");
        java.util.Collections.sort(names);
        System.out.println("folder   " + folder + ": " + (names.isEmpty() ? "empty" : String.join(", ", names)));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start", String.format(Locale.US, "%02d-%s.png", stepNumber, step.replaceAll("[^A-Za-z0-9]+", "-")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture  " + png.getPath());
    }
}
