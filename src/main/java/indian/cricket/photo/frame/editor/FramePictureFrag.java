/*
 * Fragment whose view is just the inflated fragment_frame_picture layout; attachToRoot is false
 * because the fragment manager adds the returned view to the container itself.
 */
package indian.cricket.photo.frame.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FramePictureFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_frame_picture, container, false);
    }
}
