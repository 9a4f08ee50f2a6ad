/*
 * Walks the app from its launcher screen through up to ten screens under Robolectric, printing
 * each screen's visible texts and saving a PNG of it. The backend and update servers and the
 * billing service are set up before any activity exists. The two servers are stopped in a finally
 * block, so a run that fails midway still frees them. start() builds each screen and passes it to
 * show() for capture. It then advances the main looper until the screen starts another activity or
 * finishes. show() uses collectTexts() to walk the view tree and ownerOf() to decide whether the
 * latest dialog belongs to the current screen.
 */
package com.melnozo.mymobilesecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.melnozo.mymobilesecurity.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import store.StoreBillingService;
import updates.UpdateServer;

/**
 * The start command (see README): not a test. Robolectric creates the Application from the manifest
 * and starts the launcher activity as Android does, with the stand-in servers running; time passes
 * on the main looper, and each screen that comes up is printed (activity and visible texts) and
 * saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        UpdateServer updates = UpdateServer.start();
        StoreBillingService.install(RuntimeEnvironment.getApplication());
        try {
            File screens = new File("target/screens");
            // The return value of mkdirs is ignored, so a rerun reuses the existing folder and
            // overwrites PNGs that have the same names.
            screens.mkdirs();
            // Play services caches its manifest value on the first read: read it here, on the main thread.
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication());
            // setup() runs the whole launch sequence up to resume and visible, so the launcher
            // screen is laid out before its first capture.
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The counter caps the walk at ten screens and also numbers the files, e.g.
            // "1-SplashActivity.png" for the first screen.
            for (int screen = 1; activity != null && screen <= 10; screen++) {
                show(activity, new File(screens, screen + "-" + activity.getClass().getSimpleName() + ".png"));
                Intent next = null;
                // Each screen gets at most 30 ticks of 500 ms looper time, which is 15 s of
                // simulated time. The real 100 ms sleep gives background threads time to post
                // their results between ticks. The loop also ends when the activity finishes
                // without starting another one.
                for (int tick = 0; tick < 30 && next == null && !activity.isFinishing(); tick++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    Thread.sleep(100);
                    next = shadowOf(activity).getNextStartedActivity();
                }
                // When no successor was started, or the screen finished on its own, the screen is
                // captured again with a "-later" suffix to show what it became, and the walk ends.
                if (next == null) {
                    show(activity, new File(screens, screen + "-" + activity.getClass().getSimpleName() + "-later.png"));
                    break;
                }
                // The next screen is rebuilt from the class name in the started intent, and that
                // intent is passed along so its extras reach the new screen. This needs an intent
                // with an explicit component.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                activity = controller.setup().get();
            }
        } finally {
            updates.stop();
            backend.stop();
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        // Pending main-looper tasks run first, so the texts and the drawing include everything the
        // screen has posted.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + activity.getClass().getName() + " " + texts);
        // a dialog shown over the screen is a window of its own
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be left over from an earlier screen, so it is taken only when it
        // is still showing and its owner is this activity. root then becomes the dialog's window,
        // and the PNG shows the dialog instead of the screen under it.
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
            root = dialog.getWindow().getDecorView();
            texts.clear();
            collectTexts(root, texts);
            System.out.println("  DIALOG " + texts);
        }
        // A window that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions, so nothing is saved for it.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + png);
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
     * wrapper, and returns that context. The caller compares the result by identity with the
     * current activity.
     */
    private static Context ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * Walks the tree depth-first in child order. isShown() is false when the view or any ancestor
     * is not visible, so a hidden subtree is skipped whole. Empty texts are left out, and buttons
     * are TextViews, so their labels are collected too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
