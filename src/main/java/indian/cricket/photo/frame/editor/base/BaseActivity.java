/*
 * Gives the editor screens shared helpers: a full-screen window, a runtime check for one
 * permission keyed by a request code, a progress dialog, toasts posted to the main thread, and a
 * PNG write into a public external-storage folder. A subclass calls checkPermission before a
 * guarded action. When that returns false, the system's answer arrives in
 * onRequestPermissionsResult, which reduces it to one boolean and passes it to onPermissionResult.
 * The subclass then reads pendingRequest to know which action to resume.
 */
package indian.cricket.photo.frame.editor.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import indian.cricket.photo.frame.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shared base of the editor screens: window set-up, runtime permissions, progress, toasts and the
 * gallery write.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Code of the last permission check: 52 for the camera, 55 for saving.
     */
    protected int pendingRequest;
    /**
     * Holds only the dialog from the most recent showProgress; hideProgress dismisses that one and
     * clears the field, so a second hideProgress does nothing.
     */
    private ProgressDialog progressDialog;

    /**
     * No title and full screen, as MainActivity sets its own window; call before setContentView.
     */
    protected void initBase() {
        // requestWindowFeature throws once content has been set, which is why the order with
        // setContentView matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns true when the permission for requestCode is held; otherwise asks for it and returns
     * false, and onPermissionResult gets the answer.
     */
    protected boolean checkPermission(int requestCode) {
        // Stored before the check because onPermissionResult receives only a granted flag and
        // needs this to tell which action asked.
        pendingRequest = requestCode;
        // Every code other than 52 maps to the storage write permission, so 55 and any unknown
        // code behave alike.
        String permission = (requestCode == 52) ? Manifest.permission.CAMERA
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is read because checkPermission always asks for a single
        // permission; an empty array counts as denied.
        onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    public void onPermissionResult(boolean granted) {
    }

    public void showProgress(String message) {
        // The last argument makes the dialog indeterminate: a spinner with no progress value.
        progressDialog = ProgressDialog.show(this, null, message, true);
    }

    /**
     * Safe to call from a background thread: the dialog is dismissed on the main thread.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets hideProgress run when no dialog was shown or it was already
                // hidden.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Safe to call from a background thread: the toast is shown on the main thread.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes a PNG named by the current time into the public directory named by gallery_name,
     * then has the media scanner index it so it appears in the gallery. Any failure after the
     * file is opened is rethrown as a plain IOException.
     */
    protected void saveToGallery(Bitmap bitmap) throws IOException {
        // mkdirs returns false both when the folder already exists and when creation fails, and
        // the result is ignored. A failure therefore surfaces as the FileOutputStream exception
        // below, which propagates unchanged because it is outside the try.
        File galleryDir = Environment.getExternalStoragePublicDirectory(getString(R.string.gallery_name));
        galleryDir.mkdirs();
        File photoFile = new File(galleryDir, System.currentTimeMillis() + ".png");
        FileOutputStream fos = new FileOutputStream(photoFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Scanning starts after close so the scanner reads the finished file; the empty
            // callback means the save does not wait for indexing.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{photoFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            throw new IOException();
        }
    }
}
