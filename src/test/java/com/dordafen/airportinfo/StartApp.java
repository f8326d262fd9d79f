/*
 * Launches MainActivity in Robolectric with native graphics on an xhdpi screen 411 dp wide. It
 * idles until the airport list has children, then idles about one second more. It then prints the
 * data server's address and every visible non-empty text in the window, and draws the whole window
 * into a PNG under target. It runs as a JUnit test so it can use the base class's setup, but it
 * checks no result.
 */
package com.dordafen.airportinfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dordafen.airportcrete.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the launcher in Robolectric (the host) against the data server replacement;
 * prints the screen's visible text and saves target/start.png. Not a test: it asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The process lifecycle provider is set up before the activity is built, so
        // ProcessLifecycleOwner is initialised by the time MainActivity starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout airports = main.findViewById(R.id.airports);
        // Idles until at least one airport view has been added to the list.
        idleUntil(() -> airports.getChildCount() > 0);
        // a second more for the images
        long imagesLoaded = System.currentTimeMillis() + 1000;
        // The deadline is computed once, outside the lambda, so this waits about one second of
        // wall-clock time and does not check any loading state.
        idleUntil(() -> System.currentTimeMillis() > imagesLoaded);

        View root = main.getWindow().getDecorView();
        System.out.println("Data server: " + server.url());
        printText(root);
        // The size comes from layout: at density 2, 411 dp gives 822 pixels of width. A zero width
        // or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order. isShown is false when this view or any ancestor
     * is not visible, so a hidden subtree is skipped whole. Buttons and edit fields are TextViews,
     * so their labels print as well.
     */
    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
