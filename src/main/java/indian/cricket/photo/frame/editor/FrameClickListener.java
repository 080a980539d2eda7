package indian.cricket.photo.frame.editor;

/**
 * Receives a frame resource id from FrameAdapter, not a list position, whatever the parameter is
 * called.
 */
public interface FrameClickListener {
    void onFrameClick(int position);
}
