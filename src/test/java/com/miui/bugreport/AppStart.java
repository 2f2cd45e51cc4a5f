/*
 * A Robolectric run that seeds the app's screens with the fake phone and launches through consent
 * to the home activity. It then prints every visible text in the home's decor view and draws that
 * view into a bitmap saved as a PNG. It makes no assertions, so it fails only if a step throws.
 */
package com.miui.bugreport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.miui.bugreport.testing.Phone;
import com.miui.bugreport.ui.AppScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone does: the launcher's MAIN/LAUNCHER intent, the consent a user accepts,
 * then the help home. Prints the home's visible text and saves a picture of it under the build
 * folder (target/app-start-home.png). Run it with
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppScreens.seed(Phone.setUp());
        Activity home = AppScreens.launchAndConsent().get();

        System.out.println("---- home screen ----");
        for (String text : AppScreens.visibleTexts(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
        View decor = home.getWindow().getDecorView();
        // The decor view must already be laid out by the launch, because Bitmap.createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode is what makes this draw produce real pixels instead of an empty
        // bitmap.
        decor.draw(new Canvas(bitmap));
        // Surefire points java.io.tmpdir at <build dir>/tmp (pom.xml), so the picture lands in the
        // build dir.
        File png = new File(new File(System.getProperty("java.io.tmpdir")).getParentFile(), "app-start-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- saved " + png.getAbsolutePath() + " ----");
    }
}
