/*
 * Exercises TouchImageView and FrameImageView directly, reaching members from the same package
 * (computeOffset, currentScale, matrix and the inner ScaleListener) instead of driving whole
 * gestures. The helpers supply fixed measure specs, blank bitmaps wrapped as drawables, a forced
 * pinch factor and raw touch events. Each test builds its own view, so nothing carries between
 * tests.
 */
package indian.cricket.photo.frame.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The rules under the photo and the frame: TouchImageView's bounds, zoom clamp and kept drag, and
 * FrameImageView's measuring by aspect ratio.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewsTest {

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private static BitmapDrawable picture(int width, int height) {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    private static TouchImageView touchView() {
        return new TouchImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
    }

    /**
     * Calls onScale with a detector whose getScaleFactor is overridden, so no touch stream is
     * needed and the detector is never fed events; currentScale is read straight after, giving the
     * clamped result.
     */
    private static float scaleBy(TouchImageView view, final float factor) {
        view.new ScaleListener().onScale(new ScaleGestureDetector(RuntimeEnvironment.getApplication(), null) {
            @Override
            public float getScaleFactor() {
                return factor;
            }
        });
        return view.currentScale;
    }

    private static void touch(TouchImageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; dispatchTouchEvent
        // routes the event through the view's own touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void offsetKeepsSmallContentInsideAndLargeContentCovering() {
        TouchImageView view = touchView();
        // Read as (translation, view size, content size), each expected value is the shift back
        // into range: 500 inside 1000 may sit from 0 to 500, so -50 needs +50 and 600 needs -100;
        // 1500 must cover 1000, sitting from -500 to 0, so 100 needs -100, -600 needs +100 and
        // -300 none.
        assertEquals(0, view.computeOffset(100, 1000, 500), 0);
        assertEquals(50, view.computeOffset(-50, 1000, 500), 0);
        assertEquals(-100, view.computeOffset(600, 1000, 500), 0);
        assertEquals(-100, view.computeOffset(100, 1000, 1500), 0);
        assertEquals(100, view.computeOffset(-600, 1000, 1500), 0);
        assertEquals(0, view.computeOffset(-300, 1000, 1500), 0);
    }

    @Test
    public void zoomIsClampedBetweenOneAndThree() {
        TouchImageView view = touchView();
        assertEquals(2f, scaleBy(view, 2f), 0.001f);
        // Past the bounds either way: 4 and 0.1 give 3 and 1 whether the factor multiplies the
        // previous scale (2×4=8, 3×0.1=0.3) or not.
        assertEquals(3f, scaleBy(view, 4f), 0.001f);
        assertEquals(1f, scaleBy(view, 0.1f), 0.001f);
    }

    @Test
    public void dragIsKeptWhenMeasuredAgainAtTheSameSize() {
        TouchImageView view = touchView();
        view.setImageDrawable(picture(300, 200));
        view.measure(exactly(400), exactly(600));
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 40);
        touch(view, MotionEvent.ACTION_UP, 60, 40);
        // Copied, because comparing with the live matrix object would pass even if measure reset
        // it in place.
        Matrix dragged = new Matrix(view.matrix);
        view.measure(exactly(400), exactly(600));
        assertEquals(dragged, view.matrix);
    }

    @Test
    public void frameIsMeasuredToItsAspectRatio() {
        FrameImageView frame = new FrameImageView(RuntimeEnvironment.getApplication(), null);
        frame.measure(exactly(600), exactly(600));
        // With no drawable there is no ratio, so the width stays 0 despite the exact 600 spec.
        assertEquals(0, frame.getMeasuredWidth());
        frame.setImageDrawable(picture(1000, 500));
        frame.measure(exactly(600), exactly(600));
        // A 2:1 picture in a 600 by 600 spec fits by width, 600 wide and 600/2 = 300 high; the 1:2
        // picture below fits by height instead.
        assertEquals(600, frame.getMeasuredWidth());
        assertEquals(300, frame.getMeasuredHeight());
        frame.setImageDrawable(picture(500, 1000));
        frame.measure(exactly(600), exactly(600));
        assertEquals(300, frame.getMeasuredWidth());
        assertEquals(600, frame.getMeasuredHeight());
    }
}
