/*
 * Screen where a photo from the camera or gallery is placed under a chosen frame drawable and the
 * result is saved to the gallery or shared. onCreate reads the frame id and list choice from the
 * intent; tool options then arrive in onOptionSelected, photo results in onActivityResult, and
 * frame picks in onFrameClick. Codes 52 and 55 serve as both permission and activity request
 * codes, so onPermissionResult can replay openCamera or saveImage after a grant. Saving and
 * sharing draw the rlFrame view into a bitmap; saving writes it in SaveImageTask, then shows a
 * preview popup, sometimes after an interstitial ad.
 */
package indian.cricket.photo.frame.editor;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import indian.cricket.photo.frame.editor.base.BaseActivity;
import indian.cricket.photo.frame.editor.options.OptionType;
import indian.cricket.photo.frame.editor.options.OptionsAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FrameActivity extends BaseActivity implements View.OnClickListener, FrameClickListener, OptionsAdapter.OptionListener {

    AdView bannerAd;
    private RecyclerView toolsRecycler;
    private TouchImageView photoImage;
    private FrameImageView frameImage;
    /**
     * Frame specific
     */
    private FrameAdapter frameAdapter;
    private RecyclerView frameRecycler;
    /**
     * Holds the same list object as App.favorites or App.frames, not a copy, so favorites added or
     * removed here also change this list.
     */
    private ArrayList<Integer> frameIds;
    private InterstitialAd interstitialAd;
    /**
     * Root constraint layout
     */
    private ConstraintLayout rootLayout;
    /**
     * Null until a photo loads; save and share refuse to run while it is null, and back asks
     * before leaving once it is set and not saved.
     */
    private Uri imageUri = null;
    /**
     * The empty media entry the camera writes into; it becomes imageUri once a photo is taken.
     */
    private Uri cameraUri;
    /**
     * MainActivity's categoryIndex, passed as "indexId": 0 when the frames are the favorites.
     */
    private int categoryIndex;
    /**
     * Whether frameId is in App.favorites; it picks the direction of the FAVORITE action and is
     * passed to each new OptionsAdapter.
     */
    private boolean isFavorite = false;
    /**
     * Frame clicked id.
     */
    private int frameId;
    private PopupWindow sharepopup;
    /**
     * Set once the save preview is shown, after which back finishes without asking.
     */
    private boolean imageSaved = false;
    /**
     * Constraint animation
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    /**
     * True while the frame list is slid in; back hides it before doing anything else.
     */
    private boolean toolsVisible;

    private void bindViews() {
        photoImage = findViewById(R.id.ivPhoto);
        frameImage = findViewById(R.id.ivFrame);
        toolsRecycler = findViewById(R.id.rvConstraintTools);
        frameRecycler = findViewById(R.id.rvFrameView);
        rootLayout = findViewById(R.id.rootViewFrame);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);
    }

    /**
     * Captures frame view into a bitmap.
     * Framelayout has a photo and frame to be merged.
     */
    private Bitmap captureFrame() {
        // The view must already be laid out: Bitmap.createBitmap throws when the width or height
        // is 0.
        View viewToCapture = findViewById(R.id.rlFrame);
        Bitmap frameBitmap = Bitmap.createBitmap(viewToCapture.getWidth(), viewToCapture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frameBitmap);
        // try to get background drawable
        Drawable bgDrawable = viewToCapture.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            // Without a background the bitmap starts transparent, so it is filled black first and
            // transparent areas of the photo and frame come out black.
            canvas.drawColor(getResources().getColor(R.color.black));
        }
        // draw view
        viewToCapture.draw(canvas);
        return frameBitmap;
    }

    /**
     * Handles saving frame to gallery.
     */
    @SuppressLint("MissingPermission")
    private void saveImage() {
        // 55 tags the permission request, so onPermissionResult calls this again after a grant.
        // The bitmap is captured here on the UI thread and only the file write runs in the task.
        if (imageUri != null) {
            if (checkPermission(55)) {
                showProgress("Saving...");
                Bitmap frameBitmap = captureFrame();
                new SaveImageTask().execute(frameBitmap);
            }
        } else {
            showToast("No Image Selected");
        }
    }

    /**
     * 52 is both the permission request code and the camera activity request code handled in
     * onActivityResult.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        if (checkPermission(52)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
            // An empty media entry is created first so the camera app writes the photo into it;
            // cameraUri keeps it for onActivityResult.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 52);
        }
    }

    /**
     * Shown only when back is pressed with a photo loaded and not yet saved; Yes finishes, No just
     * closes the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrameActivity.this);
        builder.setMessage(getString(R.string.exitMsg));
        builder.setPositiveButton(getString(R.string.yesMsg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.noMsg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shares the PNG that saveTempImage wrote to cache/images, so that call must come first; the
     * FileProvider authority turns the cache file into a content URI other apps can read.
     */
    private void shareImage() {
        File imagePath = new File(getApplicationContext().getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(),
                "indian.cricket.photo.frame.editor.fileprovider", newFile);
        if (uriForFile != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            shareIntent.setType("image/png");
            // Without the read grant the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg) + "\n" + getString(R.string.appLink));
            try {
                /**
                 * Revert photo image scale here
                 */
                photoImage.currentScale = 1.05f;
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Setsup facebook AD network ads.
     */
    private void setupAds() {
        // The banner goes into a container whose minimum height is set to the 50 dp banner size;
        // the interstitial is loaded now so it may be ready by the time a save finishes.
        bannerAd = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.frame_banner_container);
        adContainer.setMinimumHeight(AdSize.BANNER_HEIGHT_50.getHeight());
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
        interstitialAd = new InterstitialAd(this,
                getString(R.string.inter));
        interstitialAd.loadAd();
    }

    /**
     * @return if an interstitial ad is ready.
     */
    private boolean isInterstitialReady() {
        // A loaded ad that has been invalidated can no longer be shown, so both conditions are
        // checked.
        return interstitialAd != null && interstitialAd.isAdLoaded() &&
                !interstitialAd.isAdInvalidated();
    }

    @Override
    public void onOptionSelected(OptionType opt) {
        // Stays empty for actions that need no toast.
        String msg = "";
        switch (opt) {
            case CAMERA:
                openCamera();
                break;
            case GALLERY:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // 53 is matched in onActivityResult to read the picked image's URI.
                startActivityForResult(Intent.createChooser(intent, "Select Source"), 53);
                break;
            case FRAME:
                // Opens the frame picker: the close button becomes back, Save is hidden and the
                // frame list slides in.
                photoImage.currentScale = 1.05f;
                updateCloseButton(true);
                setToolsVisible(true);
                break;
            case FAVORITE:
                if (isFavorite) {
                    // Integer.valueOf makes this remove(Object); with a plain int, List.remove
                    // would treat the resource id as an index and throw.
                    App.favorites.remove(Integer.valueOf(frameId));
                    App.saveFavorites();
                    isFavorite = false;
                    msg = "Removed from Favorites.";
                } else {
                    // No duplicate check here; isFavorite, set from App.favorites in onCreate and
                    // onFrameClick, keeps the id from being added twice.
                    App.favorites.add(frameId);
                    App.saveFavorites();
                    isFavorite = true;
                    msg = "Added to Favorites.";
                }
                break;
            case SHARE:
                // The temp PNG is written from the current view before shareImage sends it.
                if (imageUri != null) {
                    saveTempImage();
                    shareImage();
                } else {
                    msg = "No image selected.";
                }
                break;
        }
        if (!msg.isEmpty())
            showToast(msg);
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            // pendingRequest holds the code of the permission request being answered; a denial
            // does nothing.
            if (pendingRequest == 52) {
                openCamera();
            } else if (pendingRequest == 55) {
                saveImage();
            }
        }
    }

    /**
     * Animates root constraint to show/hide tools
     *
     * @param show - setVisibility
     */
    void setToolsVisible(boolean show) {
        // Cloning the current layout first keeps every other constraint and moves only the frame
        // list. Shown, its start and end attach to the parent's edges so it spans the width;
        // hidden, its start attaches to the parent's end with no end constraint, placing it just
        // past the right edge.
        toolsVisible = show;
        constraintSet.clone(rootLayout);
        if (show) {
            constraintSet.clear(frameRecycler.getId(), ConstraintSet.START);
            constraintSet.connect(frameRecycler.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(frameRecycler.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            constraintSet.connect(frameRecycler.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.clear(frameRecycler.getId(), ConstraintSet.END);
        }
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(350L);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        // Starting the delayed transition before applyTo makes the constraint change animate over
        // 350 ms with a slight overshoot.
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    @Override
    public void onFrameClick(int resId) {
        Intent intent = null;
        // Three promo tiles in App.frames open store pages instead of becoming the frame; any
        // other id replaces the frame, and isFavorite and the options adapter are rebuilt so the
        // favorite option matches the new frame.
        switch (resId) {
            case R.drawable.all_photo_main:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.photoframes"));
                break;
            case R.drawable.rose_main:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=lovely.flower.photo.frame"));
                break;
            case R.drawable.bollywood_main:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=bollywood.photo.frame"));
                break;
            default:
                frameImage.setImageResource(resId);
                frameId = resId;
                isFavorite = App.favorites.contains(frameId);
                toolsRecycler.setAdapter(new OptionsAdapter(this, isFavorite));
        }
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Updates image close/back button.
     *
     * @param atBack if current view is at tools.
     */
    void updateCloseButton(boolean atBack) {
        // INVISIBLE hides Save but keeps its space, so the toolbar layout does not shift.
        ImageView button = findViewById(R.id.imgClose);
        if (atBack) {
            button.setImageResource(R.drawable.ic_back);
            findViewById(R.id.tvSave).setVisibility(View.INVISIBLE);
        } else {
            button.setImageResource(R.drawable.ic_close);
            findViewById(R.id.tvSave).setVisibility(View.VISIBLE);
        }
    }

    public void saveTempImage() {
        // Each call overwrites cache/images/image.png, the path shareImage reads; PNG is lossless,
        // so the quality value 100 has no effect.
        Bitmap frameBitmap = captureFrame();
        try {
            File cachePath = new File(getApplicationContext().getCacheDir(), "images");
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            frameBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void dismissSharePopup() {
        // Nulling the field makes repeat calls do nothing.
        if (sharepopup != null) {
            sharepopup.dismiss();
            sharepopup = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the current photo in place; a cancelled capture's
        // empty media entry is removed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 52:
                    try {
                        // A camera result carries no data when EXTRA_OUTPUT is given, so the photo
                        // is read from the cameraUri set in openCamera.
                        imageUri = cameraUri;
                        Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        photoImage.resetZoom();
                        photoImage.setVisibility(View.VISIBLE);
                        photoImage.setImageBitmap(image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 53:
                    try {
                        // For request 53 the picked image's URI comes back in the result intent.
                        imageUri = data.getData();
                        Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        photoImage.resetZoom();
                        photoImage.setVisibility(View.VISIBLE);
                        photoImage.setImageBitmap(image);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else if (requestCode == 52 && cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the frame picker, then asks before discarding an unsaved photo, and
        // otherwise leaves.
        if (toolsVisible) {
            updateCloseButton(false);
            setToolsVisible(false);
            return;
        }
        if (imageUri != null && !imageSaved) {
            confirmExit();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button behaves exactly like the back key.
        switch (v.getId()) {
            case R.id.tvSave:
                saveImage();
                break;
            case R.id.imgClose:
                onBackPressed();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
        setContentView(R.layout.activity_frame);
        bindViews();
        setupAds();
        // The frame id is a drawable resource id, shown at once before any photo is picked.
        frameId = getIntent().getIntExtra("frameId", 0);
        frameImage.setImageResource(frameId);
        // isFavorite starts false, so it only needs setting when the id is already a favorite.
        if (App.favorites.contains(frameId)) isFavorite = true;
        OptionsAdapter optsAdapter = new OptionsAdapter(this, isFavorite);
        LinearLayoutManager optionsManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        toolsRecycler.setLayoutManager(optionsManager);
        toolsRecycler.setAdapter(optsAdapter);
        // A missing extra gives -1, which, like any value other than 0, selects App.frames.
        categoryIndex = getIntent().getIntExtra("indexId", -1);
        // Load favorites or all frame ids
        this.frameIds = (categoryIndex == 0) ? App.favorites : App.frames;
        frameAdapter = new FrameAdapter(this, frameIds);
        LinearLayoutManager frameManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameManager);
        frameRecycler.setAdapter(frameAdapter);
    }

    @Override
    protected void onDestroy() {
        // Both ads are created together in setupAds, so one null check covers the interstitial
        // too.
        if (bannerAd != null) {
            bannerAd.destroy();
            interstitialAd.destroy();
        }
        super.onDestroy();
        // Closes any preview popup still showing as the activity goes away.
        dismissSharePopup();
    }

    /**
     * Writes the captured bitmap to the gallery off the UI thread through saveToGallery, then
     * shows the preview from onPostExecute on the UI thread.
     */
    class SaveImageTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            try {
                saveToGallery(bitmaps[0]);
                hideProgress();
            } catch (IOException e) {
                e.printStackTrace();
                showToast(e.getMessage());
                // Cancelled, the task skips onPostExecute, so nothing is marked saved.
                hideProgress();
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            // With an ad ready, the dialog's OK button shows it and the preview appears only once
            // the ad is dismissed; otherwise the preview appears at once. Both paths build the
            // same popup.
            if (isInterstitialReady()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FrameActivity.this);
                builder.setMessage(getString(R.string.saveMsg));
                builder.setNeutralButton(getString(R.string.okMsg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Marked saved so back no longer asks to confirm exit.
                                imageSaved = true;
                                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                                View popupViewSave = layoutInflater.inflate(R.layout.show_image_activity, null);
                                sharepopup = new PopupWindow(popupViewSave, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                // The preview is drawn again from the live view rather than taken
                                // from the saved bitmap.
                                Bitmap b = captureFrame();
                                ((ImageView) popupViewSave.findViewById(R.id.ivFinalImage)).setImageBitmap(b);
                                TextView tvshare = popupViewSave.findViewById(R.id.tvShare);
                                TextView tvclose = popupViewSave.findViewById(R.id.tvClose);
                                tvshare.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Share writes the temp PNG, shares it and closes the
                                        // preview.
                                        saveTempImage();
                                        shareImage();
                                        dismissSharePopup();
                                    }
                                });
                                tvclose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissSharePopup();
                                    }
                                });
                                // Full-screen popup shown in frameImage's window at the top-left
                                // corner.
                                sharepopup.showAtLocation(frameImage, Gravity.NO_GRAVITY, 0, 0);
                            }

                            @Override
                            public void onError(Ad ad, AdError error) {
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                imageSaved = true;
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupViewSave = layoutInflater.inflate(R.layout.show_image_activity, null);
                sharepopup = new PopupWindow(popupViewSave, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                Bitmap b = captureFrame();
                ((ImageView) popupViewSave.findViewById(R.id.ivFinalImage)).setImageBitmap(b);
                TextView tvshare = popupViewSave.findViewById(R.id.tvShare);
                TextView tvclose = popupViewSave.findViewById(R.id.tvClose);
                tvshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveTempImage();
                        shareImage();
                        dismissSharePopup();
                    }
                });
                tvclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissSharePopup();
                    }
                });
                sharepopup.showAtLocation(frameImage, Gravity.NO_GRAVITY, 0, 0);
            }
        }
    }
}
