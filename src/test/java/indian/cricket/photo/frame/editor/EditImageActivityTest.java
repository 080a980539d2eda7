/*
 * Drives the Create screen end to end under Robolectric with native graphics, so views are really
 * measured, laid out and drawn to pixels. Each test reaches the editor through MainActivity's
 * Create card, then checks the strip contents, background replacement, sticker placement, the
 * gallery pick, and the PNG save with and without storage permission. Saved files are found by
 * listing the public gallery_name folder.
 */
package indian.cricket.photo.frame.editor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import indian.cricket.photo.frame.editor.photoeditor.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

    /** Opens the Create screen the way the grid's Create card does. */
    private static EditImageActivity openCreate() {
        MainActivity main = Ui.start(MainActivity.class, null);
        main.findViewById(R.id.CvCreateImage).performClick();
        // The click only records the started intent; the editor is then launched from that same
        // intent, so the test covers the card's wiring.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());
        return Ui.start(EditImageActivity.class, intent);
    }

    private static File[] saved(EditImageActivity editor) {
        File folder = Environment.getExternalStoragePublicDirectory(editor.getString(R.string.gallery_name));
        File[] files = folder.listFiles();
        // listFiles returns null while the folder does not exist, which is the case until the
        // first save creates it.
        return files == null ? new File[0] : files;
    }

    @Test
    public void createCardOpensTheEditorOnTheFirstBackground() {
        EditImageActivity editor = openCreate();
        assertTrue(Ui.shows(editor.findViewById(R.id.ivBackground), App.backgrounds.get(0)));
        // The strip holds backgrounds followed by stickers, so its count is their sum.
        assertEquals(App.backgrounds.size() + App.stickers.length,
                ((RecyclerView) editor.findViewById(R.id.rvItems)).getAdapter().getItemCount());
    }

    @Test
    public void aBackgroundReplacesTheCurrentOneAndStickersArePlacedInTheMiddle() {
        EditImageActivity editor = openCreate();
        RecyclerView items = editor.findViewById(R.id.rvItems);
        // Position 2 falls among the backgrounds, assuming there are at least three.
        Ui.clickItem(items, 2);
        assertTrue(Ui.shows(editor.findViewById(R.id.ivBackground), App.backgrounds.get(2)));
        // Position backgrounds.size() is the first sticker and backgrounds.size() + 3 is the
        // fourth, so the two stickers added are App.stickers[0] and App.stickers[3].
        Ui.clickItem(items, App.backgrounds.size());
        Ui.clickItem(items, App.backgrounds.size() + 3);
        ViewGroup picture = editor.findViewById(R.id.flPicture);
        // Four children means the layout's own two views plus the two stickers, which is why the
        // loop starts at index 2.
        assertEquals(4, picture.getChildCount());
        for (int i = 2; i < 4; i++) {
            View sticker = picture.getChildAt(i);
            // Centres are compared within 1 pixel because integer halving of odd sizes can round
            // differently.
            assertEquals(picture.getWidth() / 2, (sticker.getLeft() + sticker.getRight()) / 2, 1);
            assertEquals(picture.getHeight() / 2, (sticker.getTop() + sticker.getBottom()) / 2, 1);
        }
        // Child 3 is the later sticker, the one from position backgrounds.size() + 3.
        assertTrue(Ui.shows((ImageView) picture.getChildAt(3), App.stickers[3]));
    }

    @Test
    public void galleryPhotoIsShown() {
        EditImageActivity editor = openCreate();
        editor.findViewById(R.id.tvGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(53, pick.requestCode);
        Uri photo = Ui.photo(Uri.parse("content://media/external/images/media/9"));
        // Delivers the pick result directly to the activity under request 53, with the test
        // photo's URI as data.
        shadowOf(editor).receiveResult(pick.intent, EditImageActivity.RESULT_OK, new Intent().setData(photo));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivPhoto).getVisibility());
    }

    @Test
    public void saveWritesAPngOfTheWholePicture() {
        // Granting before the click makes checkPermission(55) pass at once, so the save runs
        // without a request round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditImageActivity editor = openCreate();
        editor.findViewById(R.id.tvSave).performClick();
        Ui.idle();
        File[] files = saved(editor);
        assertEquals(1, files.length);
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        View picture = editor.findViewById(R.id.flPicture);
        assertEquals(picture.getWidth(), png.getWidth());
        assertEquals(picture.getHeight(), png.getHeight());
        Bitmap background = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivBackground)).getDrawable()).getBitmap();
        // A top-left pixel taken from the background shows the PNG is a drawing of the whole
        // layout, not just the photo.
        assertEquals(background.getPixel(0, 0), png.getPixel(0, 0));
    }

    @Test
    public void saveWithoutPermissionAsksAndSavesOnceGranted() {
        EditImageActivity editor = openCreate();
        editor.findViewById(R.id.tvSave).performClick();
        // Nothing is written while the permission request is pending.
        assertEquals(0, saved(editor).length);
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(55, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calling onRequestPermissionsResult directly plays the user's grant. It reaches
        // onPermissionResult, which sees pendingRequest 55 and saves before returning, so the file
        // exists on the next line.
        editor.onRequestPermissionsResult(55, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, saved(editor).length);
    }
}
