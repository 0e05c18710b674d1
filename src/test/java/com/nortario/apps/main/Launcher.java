/*
 * Starts MainActivity in a Robolectric-hosted window of 360 by 640 dp at extra-high density and
 * lets pending work settle. It then prints the action bar title and every shown, non-empty text in
 * the window's view tree, gathered by a recursive walk that appends to one shared StringBuilder.
 * Last, it draws the whole decor view into a bitmap and saves it as a PNG.
 */
package com.nortario.apps.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testsupport.Screens;

/**
 * Starts the app as a user does, with Robolectric as its host: `mvn -B -q test -Dtest=Launcher`. Prints the texts
 * the window shows and saves a picture of it to target/launcher.png. Not named *Test, so a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        View window = activity.getWindow().getDecorView();
        System.out.println("Window title: " + activity.getActionBar().getTitle());
        StringBuilder texts = new StringBuilder();
        collectTexts(window, texts);
        System.out.println("Texts shown:" + texts);

        // At xhdpi one dp is two pixels, so the 360 by 640 dp screen gives a 720 by 1280 picture.
        // ARGB_8888 keeps full colour and alpha for the lossless PNG.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target", "launcher.png");
        // Creates the target directory if it is not there yet, so opening the output stream does
        // not fail on a missing folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + picture.getWidth() + "x" + picture.getHeight() + " window picture to " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so returning here skips
        // whole hidden subtrees.
        if (!view.isShown()) return;
        // Empty labels are skipped, so the printed list, for example " [A] [B]", holds only text
        // that can be read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
