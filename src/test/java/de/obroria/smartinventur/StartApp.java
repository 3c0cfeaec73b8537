package de.obroria.smartinventur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start of the app here: Robolectric is the host. Builds MainActivity (or -Dactivity=Name),
 * optionally runs the user's steps (-Dclick=id[,id...] taps views, -Dsteps=... see below) and
 * follows each screen they open, prints the visible texts (and an open dialog's) and writes a
 * screenshot to target/<Activity>.png.
 * Run: mvn -q test -Dtest=StartApp [-Dactivity=Ueber] [-Dclick=invetur_anzeigen] [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's part: a device plays the app's sounds, Robolectric needs to be told of them.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // ... and has its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = System.getProperty("activity", "MainActivity");
        Class<?> cls = Class.forName("de.obroria.smartinventur." + name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls).setup();
        Activity activity = controller.get();
        // Steps, ';'-separated: click:ID (taps a view and follows the screen it opens),
        // type:ID=TEXT, done:ID (the keyboard's Done on a field), pick:PATH (the device's file picker answers with that file),
        // menu:ITEM[@ROW] (context menu item on a row of the screen's list), row:ROW (taps a row),
        // option:ITEM (an item of the screen's options menu), item:ROW (taps a row of the open dialog's list),
        // dialog:ok|cancel, scan:CODE (the camera scanner answers with that code), back: (the back key),
        // away: (the user leaves the app and comes back), file:NAME (prints that file of Downloads),
        // open:ACTIVITY (back to a screen, e.g. MainActivity, as the back key would).
        String steps = System.getProperty("steps", "");
        for (String id : System.getProperty("click", "").split(",")) {
            steps = id.isEmpty() ? steps : steps + ";click:" + id;
        }
        for (String step : steps.split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            String verb = step.substring(0, step.indexOf(':'));
            String arg = step.substring(step.indexOf(':') + 1);
            if (verb.equals("click")) {
                activity.findViewById(id(activity, arg)).performClick();
            } else if (verb.equals("type")) {
                String[] kv = arg.split("=", 2);
                View field = activity.findViewById(id(activity, kv[0]));   // or a field of the open dialog
                field = field != null ? field : ShadowDialog.getLatestDialog().findViewById(id(activity, kv[0]));
                ((TextView) field).setText(kv[1]);
            } else if (verb.equals("done")) {
                ((TextView) activity.findViewById(id(activity, arg))).onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else if (verb.equals("pick")) {
                ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(arg))));
            } else if (verb.equals("menu")) {
                String[] itemRow = (arg + "@0").split("@");
                ListView list = findList(activity.getWindow().getDecorView());
                AdapterView.AdapterContextMenuInfo info =
                        new AdapterView.AdapterContextMenuInfo(null, Integer.parseInt(itemRow[1]), 0);
                activity.onContextItemSelected(new RoboMenuItem(id(activity, itemRow[0])) {
                    @Override
                    public ContextMenu.ContextMenuInfo getMenuInfo() {
                        return info;
                    }
                });
            } else if (verb.equals("row")) {
                ListView list = findList(activity.getWindow().getDecorView());
                int row = Integer.parseInt(arg);
                View shown = list.getChildAt(row - list.getFirstVisiblePosition());   // a row on screen, for its context menu
                list.performItemClick(shown != null ? shown : list.getAdapter().getView(row, null, list), row, row);
            } else if (verb.equals("option")) {
                shadowOf(activity).clickMenuItem(id(activity, arg));
            } else if (verb.equals("item")) {
                ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
                int row = Integer.parseInt(arg);
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            } else if (verb.equals("scan")) {
                ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK,
                        new Intent().putExtra("SCAN_RESULT", arg).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
            } else if (verb.equals("back")) {
                activity.onBackPressed();
                System.out.println("== back: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " closed" : " still open"));
            } else if (verb.equals("away")) {
                controller.pause().stop().restart().start().resume();
            } else if (verb.equals("file")) {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), arg);
                System.out.println("== " + file + ":\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } else if (verb.equals("open")) {
                controller = Robolectric.buildActivity((Class<? extends Activity>)
                        Class.forName("de.obroria.smartinventur." + arg)).setup();
                activity = controller.get();
            } else if (verb.equals("dialog")) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(arg.equals("ok")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().startsWith("de.obroria.smartinventur.")) {
                    controller = Robolectric.buildActivity(
                            (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
                    activity = controller.get();
                }
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.getTitle() != null ? " (title: " + activity.getTitle() + ")" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog");
            printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
