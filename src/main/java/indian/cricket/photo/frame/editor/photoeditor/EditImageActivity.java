/*
 * Runs the Create screen, whose FrameLayout holds a background, a zoomable photo and any added
 * stickers. Saving draws that whole layout into one bitmap. The strip lists every background id,
 * then every sticker id, and onFrameClick tells them apart by membership in App.backgrounds. A
 * gallery pick uses request 53 and is handled in onActivityResult. Save goes through the
 * request-55 storage check, and onPermissionResult calls saveImage again once that request is
 * granted.
 */
package indian.cricket.photo.frame.editor.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import indian.cricket.photo.frame.editor.App;
import indian.cricket.photo.frame.editor.FrameAdapter;
import indian.cricket.photo.frame.editor.FrameClickListener;
import indian.cricket.photo.frame.editor.R;
import indian.cricket.photo.frame.editor.TouchImageView;
import indian.cricket.photo.frame.editor.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Create screen: composes a picture from a background, the user's photo and stickers, and saves it
 * into the gallery_name folder.
 */
public class EditImageActivity extends BaseActivity implements View.OnClickListener, FrameClickListener {

    private FrameLayout pictureLayout;
    private ImageView backgroundImage;
    private TouchImageView photoImage;

    /**
     * Draws the picture area, background, photo and stickers, into a PNG in the gallery folder.
     */
    private void saveImage() {
        // Without permission the save stops here; onPermissionResult calls saveImage again once
        // request 55 is granted.
        if (checkPermission(55)) {
            // The bitmap is sized from the laid-out FrameLayout; before the first layout pass both
            // sizes are 0, and createBitmap throws for a zero size.
            Bitmap bitmap = Bitmap.createBitmap(pictureLayout.getWidth(), pictureLayout.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing the parent renders its children in order. Stickers are added after the
            // layout's own children, so they land on top of the background and photo.
            pictureLayout.draw(new Canvas(bitmap));
            try {
                saveToGallery(bitmap);
                showToast("Saved to gallery.");
            } catch (IOException e) {
                e.printStackTrace();
                showToast("Could not save the image.");
            }
        }
    }

    @Override
    public void onPermissionResult(boolean granted) {
        // Both checks are needed because BaseActivity routes every permission answer here. A
        // denial, or another request code, leaves the save undone.
        if (granted && pendingRequest == 55)
            saveImage();
    }

    /**
     * The strip lists the backgrounds, then the stickers: a background replaces the current one, a
     * sticker is placed in the middle of the picture.
     */
    @Override
    public void onFrameClick(int resId) {
        if (App.backgrounds.contains(resId)) {
            backgroundImage.setImageResource(resId);
        } else {
            ImageView sticker = new ImageView(this);
            sticker.setImageResource(resId);
            // Each tap adds a new ImageView, so choosing the same sticker twice stacks two copies
            // at the centre.
            pictureLayout.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns a code other than RESULT_OK and is ignored, leaving any earlier
        // photo in place.
        if (resultCode == RESULT_OK && requestCode == 53) {
            try {
                Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                photoImage.resetZoom();
                photoImage.setVisibility(View.VISIBLE);
                photoImage.setImageBitmap(image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGallery:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // The chooser wraps the pick so the user chooses the app; 53 is the code
                // onActivityResult checks.
                startActivityForResult(Intent.createChooser(intent, "Select Source"), 53);
                break;
            case R.id.tvSave:
                saveImage();
                break;
            case R.id.imgClose:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
        setContentView(R.layout.activity_edit_image);
        pictureLayout = findViewById(R.id.flPicture);
        backgroundImage = findViewById(R.id.ivBackground);
        photoImage = findViewById(R.id.ivPhoto);
        findViewById(R.id.tvGallery).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);
        // Needs at least one background, since get(0) throws on an empty list.
        backgroundImage.setImageResource(App.backgrounds.get(0));
        // Copying keeps App.backgrounds unchanged when stickers are appended. Backgrounds take
        // positions 0 to size-1 and stickers follow; with 5 backgrounds, for example, sticker
        // index 3 sits at position 8.
        ArrayList<Integer> itemIds = new ArrayList<>(App.backgrounds);
        for (int sticker : App.stickers)
            itemIds.add(sticker);
        RecyclerView itemsRecycler = findViewById(R.id.rvItems);
        itemsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        itemsRecycler.setAdapter(new FrameAdapter(this, itemIds));
    }
}
