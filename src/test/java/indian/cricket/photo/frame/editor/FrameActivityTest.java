/*
 * Exercises FrameActivity, the frame editor opened from a grid tile, under Robolectric with native
 * graphics. Helpers open a tile, choose options by their OptionType ordinal, feed a gallery photo
 * or a permission grant back into the activity, wait for the save's result popup, and synthesize
 * two-finger touches. The tests cover the frame overlay, pinch-zoom limits, camera capture and
 * cancel, the sliding frame strip, favorites persistence, sharing through FileProvider, saving
 * with its result popup, and the confirm dialog on leaving.
 */
package indian.cricket.photo.frame.editor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import indian.cricket.photo.frame.editor.options.OptionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameActivityTest {

    /** FileProvider keeps the first test's cache folder in a static map; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field name must match FileProvider's private static field; if that name changes,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static FrameActivity openTile(int position) {
        return Ui.start(FrameActivity.class, Ui.tapTile(position));
    }

    private static void choose(FrameActivity frame, OptionType option) {
        // Relies on the options strip listing options in OptionType order, so an ordinal equals an
        // adapter position.
        Ui.clickItem(frame.findViewById(R.id.rvConstraintTools), option.ordinal());
    }

    private static ImageView photoOf(FrameActivity frame) {
        return frame.findViewById(R.id.ivPhoto);
    }

    /** Picks a 300x200 photo through the Gallery option. */
    private static void pickPhoto(FrameActivity frame) {
        choose(frame, OptionType.GALLERY);
        ShadowActivity.IntentForResult pick = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(53, pick.requestCode);
        // The started intent is a chooser, so the pick action sits inside its EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri photo = Ui.photo(Uri.parse("content://media/external/images/media/7"));
        // receiveResult returns RESULT_OK with the photo URI under request 53, as a picker would.
        shadowOf(frame).receiveResult(pick.intent, FrameActivity.RESULT_OK, new Intent().setData(photo));
        Ui.idle();
    }

    private static void grant(FrameActivity frame, String permission, int requestCode) {
        // Verifies that the last request asked for exactly this permission under this code, then
        // grants it in the shadow application and replays the answer to the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(frame).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        frame.onRequestPermissionsResult(requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Ui.idle();
    }

    /** The save runs in an AsyncTask; waits for the result popup that follows the given one. */
    private static PopupWindow awaitResult(PopupWindow previous) throws InterruptedException {
        PopupWindow result = previous;
        // Polls up to 100 times, 50 ms apart (about five seconds), until the latest popup differs
        // from the one given; passing null accepts the first popup shown.
        for (int wait = 0; wait < 100 && result == previous; wait++) {
            Thread.sleep(50);
            Ui.idle();
            result = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        // If the wait runs out, result is still previous; with null this fails as a
        // NullPointerException rather than an assertion.
        assertTrue(result.isShowing());
        return result;
    }

    /** Two level fingers, span apart about the screen point (x, y), sent through the window. */
    private static void fingers(FrameActivity frame, int action, float x, float y, float span) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            // For i = 0 and 1 the offsets are -span/2 and +span/2, so span 200 puts the fingers
            // 100 left and right of x on the same row.
            at[i].x = x + (i - 0.5f) * span;
            at[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // The first finger's DOWN carries one pointer and every later event carries two.
        // Dispatching through the decor view routes the event through normal touch handling down
        // to the photo.
        frame.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                action == MotionEvent.ACTION_DOWN ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void tileOpensEditorWithItsFrameOverlay() {
        FrameActivity frame = openTile(2);
        assertTrue(Ui.shows(frame.findViewById(R.id.ivFrame), R.drawable.fr_dhoni_1));
        assertEquals(OptionType.values().length,
                ((RecyclerView) frame.findViewById(R.id.rvConstraintTools)).getAdapter().getItemCount());
        // No photo has been chosen yet, so the photo view is GONE.
        assertEquals(View.GONE, photoOf(frame).getVisibility());
    }

    @Test
    public void galleryPicksAPhotoThatAPinchZoomsAboutTheFingersWithinItsLimits() {
        FrameActivity frame = openTile(0);
        pickPhoto(frame);
        TouchImageView photo = (TouchImageView) photoOf(frame);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(photo.getDrawable());

        // The photo sits below the top bar; the fingers meet at its centre.
        int[] screen = new int[2];
        photo.getLocationOnScreen(screen);
        // A nonzero offset means window and view coordinates differ, so confusing the two would
        // move the pinch focus off the centre.
        assertTrue(screen[1] > 0);
        float x = screen[0] + photo.getWidth() / 2f, y = screen[1] + photo.getHeight() / 2f;
        // photo.matrix is copied because the view keeps changing its own matrix during the pinch.
        Matrix fitted = new Matrix(photo.matrix), inverse = new Matrix();
        float[] centre = {photo.getWidth() / 2f, photo.getHeight() / 2f};
        fitted.invert(inverse);
        // Maps the view centre back into image coordinates through the inverse fitted matrix.
        // After zooming, the same image point is mapped forward and must still land on the view
        // centre.
        inverse.mapPoints(centre);
        fingers(frame, MotionEvent.ACTION_DOWN, x, y, 200);
        // The action carries pointer index 1 in the bits above ACTION_POINTER_INDEX_SHIFT, meaning
        // the second finger went down.
        fingers(frame, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 200);
        // 240 starts the scale detector; 300 zooms by 300 / 240 about the centre.
        fingers(frame, MotionEvent.ACTION_MOVE, x, y, 240);
        fingers(frame, MotionEvent.ACTION_MOVE, x, y, 300);
        photo.matrix.mapPoints(centre);
        assertEquals(photo.getWidth() / 2f, centre[0], 1);
        assertEquals(photo.getHeight() / 2f, centre[1], 1);
        float[] scale = new float[9];
        photo.matrix.getValues(scale);
        // currentScale is relative to the fitted size. Dividing the matrix x scale by the fitted
        // scale, which mapRadius(1) gives for a uniform scale, should yield about 300 / 240 =
        // 1.25.
        assertEquals(photo.currentScale, scale[Matrix.MSCALE_X] / fitted.mapRadius(1), 0.01f);
        // Pinching in stops at the fitted size.
        fingers(frame, MotionEvent.ACTION_MOVE, x, y, 190);
        photo.matrix.getValues(scale);
        // Shrinking the span from 300 to 190 would take the scale below 1, so the limit holds it
        // at exactly 1 and the matrix back at the fitted scale.
        assertEquals(1, photo.currentScale, 0);
        assertEquals(fitted.mapRadius(1), scale[Matrix.MSCALE_X], 0.001f);

        // A new photo is fitted again.
        pickPhoto(frame);
        // Comparing whole matrices checks that both scale and translation match the first fit,
        // since both picks deliver a 300x200 photo.
        assertEquals(fitted, photo.matrix);
    }

    @Test
    public void cameraAsksForPermissionThenCapturesIntoANewMediaEntryThatACancelRemoves() {
        FrameActivity frame = openTile(0);
        choose(frame, OptionType.CAMERA);
        grant(frame, Manifest.permission.CAMERA, 52);
        // Once granted, the activity launches the capture at once; this first capture is then
        // cancelled.
        ShadowActivity.IntentForResult cancelled = shadowOf(frame).getNextStartedActivityForResult();
        Uri unused = cancelled.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A cancelled capture must delete the media entry created for EXTRA_OUTPUT, leaving no
        // empty entry behind.
        shadowOf(frame).receiveResult(cancelled.intent, FrameActivity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(unused), shadowOf(frame.getContentResolver()).getDeletedUris());
        choose(frame, OptionType.SHARE);
        // With the capture cancelled there is still no photo, so sharing is refused.
        assertEquals("No image selected.", ShadowToast.getTextOfLatestToast());

        // The permission is now held, so CAMERA starts a capture without asking again.
        choose(frame, OptionType.CAMERA);
        ShadowActivity.IntentForResult capture = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(52, capture.requestCode);
        Uri entry = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a new row under external images rather than a file path.
        assertTrue(entry.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        Ui.photo(entry);
        // RESULT_OK arrives with null data, so the activity must read the photo from the
        // EXTRA_OUTPUT entry it created, not from the result intent.
        shadowOf(frame).receiveResult(capture.intent, FrameActivity.RESULT_OK, null);
        assertEquals(View.VISIBLE, photoOf(frame).getVisibility());
        assertNotNull(photoOf(frame).getDrawable());
    }

    @Test
    public void frameStripSlidesInReplacesTheOverlayOpensStoreFramesAndBackSlidesItOut() {
        FrameActivity frame = openTile(0);
        View strip = frame.findViewById(R.id.rvFrameView);
        int width = frame.findViewById(R.id.rootViewFrame).getWidth();
        // The strip starts off-screen to the right.
        assertTrue(strip.getLeft() >= width);
        choose(frame, OptionType.FRAME);
        assertEquals(0, strip.getLeft());
        // Save is hidden while the strip is open.
        assertEquals(View.INVISIBLE, frame.findViewById(R.id.tvSave).getVisibility());
        // Position 5 is a frame. Positions 3, 8 and 13 below are store links, which open a store
        // page for the listed package and leave the overlay unchanged.
        Ui.clickItem((RecyclerView) strip, 5);
        assertTrue(Ui.shows(frame.findViewById(R.id.ivFrame), R.drawable.fr_virat_2));
        String[] stores = {"com.example.photoframes", "lovely.flower.photo.frame", "bollywood.photo.frame"};
        int[] positions = {3, 8, 13};
        for (int i = 0; i < 3; i++) {
            Ui.clickItem((RecyclerView) strip, positions[i]);
            assertEquals("https://play.google.com/store/apps/details?id=" + stores[i],
                    shadowOf(frame).getNextStartedActivity().getDataString());
        }
        assertTrue(Ui.shows(frame.findViewById(R.id.ivFrame), R.drawable.fr_virat_2));
        // Back first closes the strip and restores Save, instead of finishing the activity.
        frame.onBackPressed();
        Ui.idle();
        assertTrue(strip.getLeft() >= width);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.tvSave).getVisibility());
        assertFalse(frame.isFinishing());
    }

    @Test
    public void frameStripFromFavoritesListsOnlyFavorites() {
        // App.favorites is static, so it is filled before the activity starts. Started with
        // indexId 0, the strip must list just these two entries rather than the full frame set.
        App.favorites.add(R.drawable.fr_rohit_1);
        App.favorites.add(R.drawable.fr_india);
        FrameActivity frame = Ui.start(FrameActivity.class, new Intent()
                .putExtra("frameId", R.drawable.fr_rohit_1).putExtra("indexId", 0));
        assertEquals(2, ((RecyclerView) frame.findViewById(R.id.rvFrameView)).getAdapter().getItemCount());
    }

    @Test
    public void favoriteAddsAndRemovesTheFrameAndSavesAtOnce() {
        FrameActivity frame = openTile(1);
        choose(frame, OptionType.FAVORITE);
        assertEquals("Added to Favorites.", ShadowToast.getTextOfLatestToast());
        // Reading the shared preference directly proves the list is saved at once, stored in its
        // toString form, for example "[id]".
        assertEquals("[" + R.drawable.fr_virat_1 + "]", RuntimeEnvironment.getApplication()
                .getSharedPreferences("save_fav_pref", Context.MODE_PRIVATE).getString("save_fav_key", null));
        // MainActivity started with index 0 lists the favorites, so exactly one item appears.
        MainActivity favorites = Ui.start(MainActivity.class, new Intent().putExtra("index", 0));
        assertEquals(1, ((RecyclerView) favorites.findViewById(R.id.listCategory)).getAdapter().getItemCount());

        // A fresh activity must read the favorite state back and start with the on icon.
        FrameActivity again = openTile(1);
        RecyclerView options = again.findViewById(R.id.rvConstraintTools);
        ImageView favoriteIcon = options.findViewHolderForAdapterPosition(OptionType.FAVORITE.ordinal())
                .itemView.findViewById(R.id.imgOption);
        assertTrue(Ui.shows(favoriteIcon, R.drawable.ic_favorite_on));
        choose(again, OptionType.FAVORITE);
        assertEquals("Removed from Favorites.", ShadowToast.getTextOfLatestToast());
        assertTrue(App.favorites.isEmpty());
        // The holder is looked up again after the toggle, because notifyItemChanged may rebind
        // into a different holder.
        favoriteIcon = options.findViewHolderForAdapterPosition(OptionType.FAVORITE.ordinal())
                .itemView.findViewById(R.id.imgOption);
        assertTrue(Ui.shows(favoriteIcon, R.drawable.ic_favorite_off));

        // After switching frames through the strip, FAVORITE applies to the current overlay, so
        // only the new frame is stored.
        choose(again, OptionType.FRAME);
        Ui.clickItem(again.findViewById(R.id.rvFrameView), 5);
        choose(again, OptionType.FAVORITE);
        assertEquals(Collections.singletonList(R.drawable.fr_virat_2), App.favorites);
    }

    @Test
    public void shareNeedsAPhotoThenSendsTheFramedPictureThroughTheFileProvider() {
        FrameActivity frame = openTile(0);
        choose(frame, OptionType.SHARE);
        assertEquals("No image selected.", ShadowToast.getTextOfLatestToast());
        // Without a photo, no share intent is started at all.
        assertNull(shadowOf(frame).getNextStartedActivity());
        pickPhoto(frame);
        choose(frame, OptionType.SHARE);
        Intent send = shadowOf(frame).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The authority must match the FileProvider the app declares.
        assertEquals("indian.cricket.photo.frame.editor.fileprovider", stream.getAuthority());
        View picture = frame.findViewById(R.id.rlFrame);
        // The shared PNG is written under cache/images. Its size equals the framed picture view,
        // so the whole frame is captured.
        Bitmap shared = BitmapFactory.decodeFile(new File(frame.getCacheDir(), "images/image.png").getPath());
        assertEquals(picture.getWidth(), shared.getWidth());
        assertEquals(picture.getHeight(), shared.getHeight());
    }

    @Test
    public void saveNeedsAPhotoAndPermissionThenWritesAPngAndShowsTheResult() throws Exception {
        FrameActivity frame = openTile(0);
        frame.findViewById(R.id.tvSave).performClick();
        assertEquals("No Image Selected", ShadowToast.getTextOfLatestToast());
        pickPhoto(frame);
        frame.findViewById(R.id.tvSave).performClick();
        // Save asks for storage under 55 only once a photo exists.
        grant(frame, Manifest.permission.WRITE_EXTERNAL_STORAGE, 55);
        // null means the first popup shown counts as the result.
        PopupWindow result = awaitResult(null);
        File[] saved = Environment.getExternalStoragePublicDirectory(frame.getString(R.string.gallery_name)).listFiles();
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(frame.findViewById(R.id.rlFrame).getWidth(), png.getWidth());
        assertNotNull(((ImageView) result.getContentView().findViewById(R.id.ivFinalImage)).getDrawable());
        result.getContentView().findViewById(R.id.tvClose).performClick();
        assertFalse(result.isShowing());
        // With the permission already held, a second save goes straight to a new popup, found by
        // waiting for one different from the closed one.
        frame.findViewById(R.id.tvSave).performClick();
        result = awaitResult(result);
        result.getContentView().findViewById(R.id.tvShare).performClick();
        assertFalse(result.isShowing());
        // Share from the popup closes it and starts a chooser-wrapped send.
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(frame).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        frame.findViewById(R.id.imgClose).performClick();
        // After a save, close finishes without a confirm dialog.
        assertTrue(frame.isFinishing());
    }

    @Test
    public void leavingAnUnsavedPhotoAsksFirst() {
        FrameActivity empty = openTile(0);
        empty.findViewById(R.id.imgClose).performClick();
        // With no photo there is nothing to lose, so close finishes directly.
        assertTrue(empty.isFinishing());

        FrameActivity frame = openTile(0);
        pickPhoto(frame);
        frame.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((AlertDialog) ask).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertFalse(frame.isFinishing());
        frame.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(frame.isFinishing());
    }
}
