/*
 * The start: runs the app in Robolectric, its host, with the stub server up. It launches the
 * manifest's launcher activity (or -Dactivity=Name, or -Ddata=<uri> through the manifest's
 * intent filters), lets the main looper run, prints the texts on screen and writes the window as
 * target/screens/<Activity>.png, and does the same for each screen it hands over to.
 */
package de.garlavia.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.garlavia.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * NATIVE graphics makes Robolectric really draw views, so the PNG shows the rendered screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String data = System.getProperty("data");
        String name = System.getProperty("activity");
        Intent intent;
        // A data URI takes precedence over -Dactivity, which takes precedence over the launcher
        // intent.
        if (data != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setPackage(pkg);
        } else if (name != null) {
            // The name is relative to the package, so -Dactivity=WerksActivity becomes the package
            // name plus ".WerksActivity".
            intent = new Intent().setClassName(pkg, pkg + "." + name);
        } else {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        }
        // Resolving gives the class for every kind of intent; a URI no filter matches makes
        // resolveActivity return null and this line throw NullPointerException.
        String cls = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        show(activity);
        // A screen that hands over to another one (the first run's setup, say) shows that one too.
        Intent next;
        // Follows a hand-over only while the shown screen is finishing and has started another; a
        // screen that stays open ends the chain.
        while (activity.isFinishing() && (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            show(activity);
        }
        server.stop();
    }

    private static void show(Activity activity) throws Exception {
        String cls = activity.getClass().getName();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls);
        printTexts(root);
        // Lays the window out at exactly 1080×2280 px, so every picture has that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2280);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by the simple class name, so a screen shown twice overwrites its earlier picture;
        // the path is relative to the working directory.
        File out = new File("target/screens/" + cls.substring(cls.lastIndexOf('.') + 1) + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== picture: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints in depth-first order; buttons and edit fields count too, being TextView
        // subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
