package indian.cricket.photo.frame.editor;

/**
 * Receives a frame resource id from FrameAdapter, not a list position.
 */
public interface FrameClickListener {
    void onFrameClick(int resId);
}
