/*
 * Runs as a Robolectric test that asks the package manager for the application package's launcher
 * activities. It picks the one whose label matches the program system property, ignoring case, and
 * starts it through the full setup lifecycle. Once the main looper is drained, it prints the
 * window title and every visible non-empty text in the view tree, then saves the window as a PNG.
 * A dialog still showing on top gets the same treatment. If no label matches, the test fails.
 */
package com.caldelix.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens one of the two programs under Robolectric (the host) as its launcher icon does, prints the
 * texts of its first screen and writes a picture of it to target/&lt;program&gt;.png.
 * mvn -q test -Dtest=Start -Dprogram=uControl   (or -Dprogram=uGamepad)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Defaults to uControl when no -Dprogram is given.
        String program = System.getProperty("program", "uControl");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // The match is made on the label shown under the launcher icon, not on the class name.
            if (!program.equalsIgnoreCase(info.loadLabel(pm).toString()))
                continue;
            Class<? extends Activity> activityClass =
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // The launcher intent gets an explicit component, so the started activity sees
            // ACTION_MAIN and the launcher category in its intent, as on a home-screen launch.
            Activity activity = Robolectric.buildActivity(activityClass,
                    new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name))
                    .setup().get();
            // Runs work posted during the lifecycle calls, so the texts and picture come from the
            // settled screen.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            System.out.println("== " + program + ": " + activity.getTitle());
            printTexts(activity.getWindow().getDecorView());
            File picture = savePicture(activity.getWindow().getDecorView(), program);
            // Only the most recent dialog is checked; it is printed and saved as program-dialog
            // only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog on top");
                printTexts(dialog.getWindow().getDecorView());
                savePicture(dialog.getWindow().getDecorView(), program + "-dialog");
            }
            System.out.println("== picture: " + picture);
            return;
        }
        // Reached only when no launcher activity's label matched the requested program.
        throw new AssertionError("no launcher labelled " + program);
    }

    static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children, since none of them
        // is on screen.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    static File savePicture(View view, String name) throws IOException {
        // The bitmap has the view's current laid-out size. The file goes into target relative to
        // the working directory, which must already exist.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
