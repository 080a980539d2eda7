/*
 * Boots the launcher activity the way the system would and saves a picture of its first screen.
 * The launch intent is looked up from the package manager, its component's class is loaded and
 * built through setup, pending main-looper work is run, and the decor view is drawn into a bitmap
 * written as PNG.
 */
package indian.cricket.photo.frame.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the manifest's launcher activity, created through App, and
 * draws its screen to target/start.png. Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; with none declared this is null and the
        // next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The decor view must already have a size from setup, since createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory, and the target folder must exist or opening the
        // stream fails.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + " through " + app.getClass().getName() + "; screen drawn to " + png);
    }
}
