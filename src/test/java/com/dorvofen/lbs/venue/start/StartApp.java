/*
 * Starts the venue app end to end under Robolectric against StandInServer and records what its
 * first screen shows. The server is started once per class, before any activity exists. The test
 * then builds ShowcaseActivity and pumps the main looper until a venue list is present and the
 * splash fragment is gone. It renders the decor view to a PNG, and collectTexts gathers the text
 * of every visible non-empty TextView, which goes to a UTF-8 text file and to standard output.
 */
package com.dorvofen.lbs.venue.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvofen.lbs.venue.ui.PwSplashScreenFragment;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * The app's start on this machine: runs the stand-in server, launches the launcher activity under
 * Robolectric, waits for the venue list, and writes target/start-screen.png and target/start-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServer() {
        // Up before the application starts, whose modules call the servers at once.
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        // With frames paused, choreographer callbacks run only when the looper clock is moved
        // forward, which the loop below does in 100 ms steps.
        ShadowChoreographer.setPaused(true);
        ShowcaseActivity activity = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
        // Waits at most 600 rounds, about a minute of looper time. If the list never arrives or
        // the splash stays, the loop simply ends and the screen is captured as it is, with no
        // failure.
        for (int i = 0; i < 600 && (activity.getCurrentList() == null
                || activity.getSupportFragmentManager().findFragmentByTag(PwSplashScreenFragment.TAG) != null); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The real sleep gives the app's background threads wall time to answer, since idling
            // the looper only moves its own clock.
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after setup, so it follows the configured w360dp-h640dp-xhdpi
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs returns false when target already exists, and that result is ignored.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(new File("target/start-screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Skips a view and its whole subtree when it or an ancestor is not shown, or when none of
        // it lies on screen, so off-screen rows add no lines.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited depth first in child index order, which fixes the order of the
        // written lines.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
