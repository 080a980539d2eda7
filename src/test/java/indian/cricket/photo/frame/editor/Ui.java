/*
 * Shared steps for the screen tests, all run on the main looper. start builds an activity through
 * its whole setup and then idles, clickItem scrolls a grid so the tapped row exists before
 * clicking it, tapTile combines both on a new MainActivity, photo makes a PNG readable through the
 * content resolver, and shows compares an image view's pixels with a resource.
 */
package indian.cricket.photo.frame.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the screen tests share: start a screen, tap a list item, hand in a photo.
 */
final class Ui {

    /**
     * setup runs create, start and resume before idling, so the activity is visible and laid out
     * when returned.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper, animations included. */
    static void idle() {
        // Advances the clock by a second and runs every task that falls due, so short animations
        // and delayed posts finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void clickItem(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for rows not laid out, so the list is scrolled
        // and idled first.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps a tile of the main grid and returns the intent it sends. */
    static Intent tapTile(int position) {
        // A new MainActivity each call, so the returned intent is the only one this tap recorded.
        MainActivity main = start(MainActivity.class, null);
        clickItem(main.findViewById(R.id.listCategory), position);
        return shadowOf(main).getNextStartedActivity();
    }

    /** A 300x200 photo of one colour, readable through the content resolver at the returned URI. */
    static Uri photo(Uri uri) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    static boolean shows(ImageView view, int resId) {
        // Throws ClassCastException unless the view holds a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.sameAs(BitmapFactory.decodeResource(view.getResources(), resId));
    }

    private Ui() {
    }
}
