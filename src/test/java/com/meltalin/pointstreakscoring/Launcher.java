/*
 * Starts MainActivity under Robolectric with native graphics, saves a PNG of the screen to
 * target/screen.png and prints its absolute path. When the system property page is set to score,
 * the login dialog is dismissed and the demo game is opened first, so the picture shows the
 * scoring page.
 */
package com.meltalin.pointstreakscoring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * README's start command: MainActivity with the stand-in server running, and a picture of what it
 * shows saved under target/. -Dpage=score opens a demo game on the scoring page first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Launcher {
    @Test
    public void start() throws Exception {
        AppRun app = new AppRun();
        if ("score".equals(System.getProperty("page"))) {
            app.dismissDialog("Login Screen");
            app.click(R.id.btnMainMenuDemoGame);
        }
        // The activity's decor view is drawn into an ARGB bitmap of the same size.
        View screen = app.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // A dialog has its own window, so an open one is drawn on top, centred by moving the
        // canvas half the size difference: a 600-wide dialog on a 1280-wide screen starts at x
        // 340.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File picture = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + picture);
    }
}
