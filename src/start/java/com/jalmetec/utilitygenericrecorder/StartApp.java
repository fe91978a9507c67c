/*
 * run sets the device up, opens the launcher screen and then, for each step, prints a header,
 * performs the step and reports the result. Every user action ends in settle, which pumps the main
 * looper and turns the service and activity starts the app requested into real service calls,
 * pushed screens, or a pending permission dialog or settings screen. Those pending states live in
 * dialogRequest, dialogPermissions and settingsScreen until a grant or deny step answers them. The
 * screens stack always has its shown screen on top, and the steps that leave a screen pause and
 * resume it in matching pairs.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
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
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The start: opens the app inside Robolectric, as the launcher does, and plays the user's part
 * from the steps in -Dsteps. Robolectric is the phone here, and this class does the system's
 * part: it starts the service with the intents sent to it, opens the screens that are started,
 * shows the permission dialog and the overlay and write-settings screens, remembers denials as a
 * phone does and keeps time. The microphone hears a 1 kHz tone in real time.
 *
 * Steps: tap:TEXT (the button with that text, in the app's dialog while one is open),
 * wait:SECONDS, grant or deny (the system's permission dialog or settings screen), back,
 * notification:TITLE (the notification's action), widget:TEXT (the home screen widget's button).
 * After each step it prints what the screen, the app's dialog, new toasts, the notification, the
 * widget and the recordings folder show, and saves a PNG of the screen under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Used when -Dsteps is empty or blank. For example, "tap:Pause" pauses the recording and the
     * next "tap:Rec" starts a new segment.
     */
    private static final String DEFAULT_STEPS = "grant back tap:Rec wait:3 tap:Pause tap:Rec wait:2 tap:Stop tap:Play wait:6";

    private Application app;
    /**
     * Screens that were opened, with the shown one at the head; push and pop work at the head, so
     * peek is always the top.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private ServiceController<MainService> service;
    /**
     * Non-null while the system permission dialog is shown. It holds the app's original request so
     * that the answer can be routed back to it.
     */
    private Intent dialogRequest;
    /**
     * The subset of the request the dialog really asks about. The grant and deny steps act only on
     * these.
     */
    private String[] dialogPermissions;
    /**
     * The settings action whose screen is shown, or null when none is shown.
     */
    private String settingsScreen;
    /**
     * Denials per permission. A second denial makes settle leave that permission out of later
     * dialogs.
     */
    private final Map<String, Integer> denials = new HashMap<>();
    /**
     * Index into the shown toasts of the first toast not yet printed.
     */
    private int toastsSeen = 0;
    private int widgetId;
    private int stepNumber = 0;

    @Test
    public void run() throws Exception {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        Fixtures.toneMicrophone(44100, 0.25);
        // A phone starts with neither switch on.
        ShadowSettings.setCanDrawOverlays(false);
        allowWriteSettings(false);
        new File("target/start").mkdirs();
        // The widget is placed before the app opens, so the app's widget refreshes find it from
        // the start.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EffectWidgetProvider.class, R.layout.widgetlayout1);
        open(new Intent(app, MainActivity.class));
        settle();
        header("open the app");
        report("open the app");
        String steps = System.getProperty("steps", "");
        // Steps are split on runs of whitespace, so spaces inside a button's text are written as
        // underscores.
        for (String step : (steps.trim().isEmpty() ? DEFAULT_STEPS : steps).trim().split("\\s+")) {
            header(step);
            perform(step);
            report(step);
        }
        if (service != null)
            service.destroy();
    }

    private void perform(String step) throws Exception {
        // The argument is everything after the first colon, with underscores turned into spaces.
        // For example, "tap:Play_all" gives "Play all", and a step without a colon gives "".
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1).replace('_', ' ') : "";
        if (step.startsWith("tap:")) {
            Dialog dialog = dialog();
            // While an app dialog is showing, taps look only inside it; otherwise they look in the
            // top screen's window.
            click(find((dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView(), arg), "no button \"" + arg + "\" on the screen");
        } else if (step.startsWith("wait:")) {
            // Wall time and the looper's clock advance together in 100 ms slices, so the real-time
            // capture thread and delayed main-thread work stay in step. For example, wait:3 runs
            // about 30 slices, and each slice also settles.
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                settle();
            }
        } else if (step.equals("grant") || step.equals("deny")) {
            boolean grant = step.equals("grant");
            // A settings screen is answered before a permission dialog.
            if (settingsScreen != null) {
                // The phone's switch for this app, then the screen under it comes back.
                if (settingsScreen.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
                    ShadowSettings.setCanDrawOverlays(grant);
                else
                    allowWriteSettings(grant);
                settingsScreen = null;
            } else if (dialogRequest != null) {
                for (String permission : dialogPermissions) {
                    if (grant) {
                        shadowOf(app).grantPermissions(permission);
                    } else {
                        // After a first denial the app may explain itself; a second is for good.
                        int times = denials.merge(permission, 1, Integer::sum);
                        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, times == 1);
                    }
                }
                // Grants are applied first so that checkSelfPermission in answerPermissions sees
                // them.
                answerPermissions();
            } else {
                System.out.println("  (no permission dialog or settings screen is shown)");
                return;
            }
            // This resume matches the pause that settle made when the dialog or settings screen
            // appeared.
            screens.peek().resume();
        } else if (step.equals("back")) {
            // The first screen stays; backing out of the app is not modeled.
            if (screens.size() < 2) {
                System.out.println("  (no screen to go back to)");
                return;
            }
            // A dialog that is open goes with its screen.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                dialog.dismiss();
            // The popped screen goes through pause, stop and destroy in that order before the one
            // beneath it is resumed.
            screens.pop().pause().stop().destroy();
            screens.peek().resume();
        } else if (step.startsWith("notification:")) {
            Notification n = notification();
            Notification.Action chosen = null;
            // Titles must match exactly. With no notification, chosen stays null and the step only
            // prints a note.
            for (int i = 0; n != null && i < n.actions.length; i++)
                if (n.actions[i].title.toString().equals(arg)) chosen = n.actions[i];
            if (chosen == null)
                System.out.println("  (no notification action \"" + arg + "\")");
            else
                chosen.actionIntent.send();
        } else if (step.startsWith("widget:")) {
            // The widget's view tree comes from the shadow manager, so it reflects the last
            // updateAppWidget call.
            click(find(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId), arg), "no widget button \"" + arg + "\"");
        } else {
            // A misspelled step ends the run instead of being skipped.
            throw new IllegalArgumentException("unknown step " + step);
        }
        // Anything the step caused, such as a started service or screen, is handled before the
        // report.
        settle();
    }

    /**
     * A missing button prints a note instead of failing, so the remaining steps still run.
     */
    private static void click(View button, String missing) {
        if (button == null)
            System.out.println("  (" + missing + ")");
        else
            button.performClick();
    }

    /** The dialog closes: the screen under it has the result through its own result path. */
    private void answerPermissions() {
        // Results cover the app's whole request, read from the current grant state, so a
        // permission left out of the dialog after two denials is reported as denied.
        String[] asked = dialogRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++)
            results[i] = app.checkSelfPermission(asked[i]);
        // The pending state is cleared before the result is delivered, so a screen that asks again
        // from its result path starts a fresh request that settle can record.
        Intent request = dialogRequest;
        dialogRequest = null;
        dialogPermissions = null;
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void allowWriteSettings(boolean allowed) {
        // A denial uses MODE_ERRORED rather than a default mode, so the app sees the switch as
        // plainly off.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The app's dialog that is open over the screen shown, if any. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search goes from the newest shown dialog back, skipping those already dismissed.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private Activity top() {
        return screens.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // The current screen is paused before the new one runs through setup's create, start and
        // resume.
        if (!screens.isEmpty())
            screens.peek().pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The system's part: runs what is due, starts the service and opens what was started. */
    private void settle() throws Exception {
        // At most 10 rounds. A round that handled no started service or activity ends the loop
        // early. For example, a screen that starts the service in onCreate needs a second round to
        // deliver that start.
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean more = false;
            // The loop's update clause sets more after each intent taken, including intents for
            // other services that are skipped.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; more = true) {
                if (!intent.getComponent().getClassName().equals(MainService.class.getName()))
                    continue;
                // The service is created on the first start and reused for later intents until it
                // stops itself.
                if (service == null)
                    service = Robolectric.buildService(MainService.class).create();
                // Each start is delivered with no flags and start id 1.
                service.get().onStartCommand(intent, 0, 1);
                // A service that stopped itself is destroyed by the system.
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    service = null;
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; more = true) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    // The dialog asks only for what is neither held nor denied for good.
                    List<String> ask = new ArrayList<>();
                    // A permission is asked only if it is not granted and has been denied fewer
                    // than two times.
                    for (String permission : intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                        if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && denials.getOrDefault(permission, 0) < 2)
                            ask.add(permission);
                    dialogRequest = intent;
                    dialogPermissions = ask.toArray(new String[0]);
                    // With nothing to ask, the answer goes straight back and the screen is never
                    // paused.
                    if (ask.isEmpty())
                        answerPermissions();
                    else
                        screens.peek().pause();
                } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())
                        || Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(intent.getAction())) {
                    settingsScreen = intent.getAction();
                    screens.peek().pause();
                } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(intent);
                } else {
                    System.out.println("  (the system opens " + intent.getAction() + " " + intent.getData() + ")");
                }
            }
            if (!more) return;
        }
    }

    private static View find(View view, String text) {
        // Hidden views and their children are never matched, just as a user could not tap them.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // The first button in depth-first order whose text equals the argument exactly is the one
        // returned.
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
        // Output order follows the view tree. Buttons are shown in brackets, with "(off)" when
        // disabled, and line breaks become " / ".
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
        // Only the notification posted with id 1 is looked at.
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
        Dialog dialog = dialog();
        if (dialog != null) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog   " + String.join("  ", texts));
        }
        if (dialogPermissions != null)
            System.out.println("system   allow " + String.join(", ", dialogPermissions) + "?  [grant] [deny]");
        if (settingsScreen != null)
            System.out.println("system   " + settingsScreen + ": this app's switch is off  [grant] [deny]");
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Only toasts that appeared since the last report are printed, and toastsSeen moves past
        // them.
        for (; toastsSeen < toasts.size(); toastsSeen++)
            System.out.println("toast    " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text").toString().replace("\n", " / "));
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
        // If the folder does not exist, listFiles returns null and the line prints "empty".
        File folder = new File(Environment.getExternalStorageDirectory(), "AppFiles");
        File[] files = folder.listFiles(File::isFile);
        List<String> names = new ArrayList<>();
        if (files != null)
            for (File f : files) names.add(f.getName() + " (" + f.length() + " bytes)");
        java.util.Collections.sort(names);
        System.out.println("folder   " + folder + ": " + (names.isEmpty() ? "empty" : String.join(", ", names)));

        View root = activity.getWindow().getDecorView();
        // The picture has the decor view's current laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name is the two-digit step number plus the step with each run of other characters
        // turned into "-". For example, step 3 "tap:Rec" becomes 03-tap-Rec.png.
        File png = new File("target/start", String.format(Locale.US, "%02d-%s.png", stepNumber, step.replaceAll("[^A-Za-z0-9]+", "-")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture  " + png.getPath());
    }
}
