/*
 * Image view that the user can drag, pinch-zoom and rotate with two fingers, keeping the whole
 * transform in one Matrix that is set as the image matrix. onMeasure fits and centres the drawable
 * when the view size changes at scale 1, and records the fitted size in origWidth and origHeight.
 * Every touch goes through the ScaleGestureDetector first, whose ScaleListener updates
 * currentScale within minScale and maxScale, and then through a switch on the action that rebuilds
 * the matrix from savedMatrix. fixTranslation combines origWidth, origHeight and currentScale to
 * pull the image back so it either stays inside the view or covers it.
 */
package indian.cricket.photo.frame.editor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class TouchImageView extends AppCompatImageView {
    Context context;
    /**
     * Size of the drawable as fitted at scale 1, set in onMeasure; multiplied by currentScale it
     * gives the on-screen content size used for bounds.
     */
    protected float origWidth, origHeight;
    int viewWidth, viewHeight;
    /**
     * Last measured size; onMeasure only refits when the new size differs from these.
     */
    int prevViewWidth, prevViewHeight;
    private boolean outside;
    Matrix matrix;
    float[] matrixValues;
    boolean scaling;

    private Matrix savedMatrix = new Matrix();
    /**
     * Used only as a flag: it is non-null from a second finger going down until the next DOWN, UP,
     * POINTER_UP or OUTSIDE, and rotation is applied only while it is set.
     */
    float[] lastPointers = null;
    /**
     * Angle between the two pointers at POINTER_DOWN; the rotation applied on each move is the
     * current angle minus this.
     */
    float startAngle = 0f;
    float currentAngle = 0f;
    private int mode = 0; // 0 = none, 1 = drag, 2 = zoom/rotate
    private PointF midPoint = new PointF();
    float startDistance = 1f;
    PointF touchPoint = new PointF();
    PointF startPoint = new PointF();
    /**
     * Bounds that onScale keeps currentScale within.
     */
    float minScale = 1F, maxScale = 3F;
    float currentScale = 1;
    // currentScale when the second finger went down, the scale that savedMatrix holds.
    float savedScale = 1;

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The accumulated scale is clamped and the step shrunk to match, e.g. currentScale 2.8
            // with factor 1.2 gives 3.36, so currentScale becomes 3 and the factor 3 / 2.8, about
            // 1.07.
            float previousScale = currentScale;
            float scaleFactor = detector.getScaleFactor();
            currentScale *= scaleFactor;

            if (currentScale > maxScale) {
                currentScale = maxScale;
                scaleFactor = maxScale / previousScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                scaleFactor = minScale / previousScale;
            }

            // While the scaled image is no wider or no taller than the view, zoom pivots on the
            // view centre; only once it exceeds both does it pivot on the fingers' focus.
            if (origWidth * currentScale <= viewWidth || origHeight * currentScale <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            fixTranslation();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            // Setting mode 2 here sends later moves down the zoom/rotate branch even when
            // POINTER_DOWN saw the fingers 10 px or less apart.
            mode = 2;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
            super.onScaleEnd(detector);
        }
    }

    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private float angleBetween(MotionEvent event) {
        double dX = (event.getX(0) - event.getX(1));
        double dY = (event.getY(0) - event.getY(1));
        // Degrees from -180 to 180 of the vector from pointer 1 to pointer 0, e.g. dx 10 and dy 10
        // give 45.
        return (float) Math.toDegrees(Math.atan2(dY, dX));
    }

    private void init(Context context) {
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // MATRIX scale type makes the view draw through the image matrix that every touch updates.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves the event to raw screen coordinates, shifting all pointers by the same
                // offset, before anything reads it; computeMidPoint takes the view's screen
                // position back off.
                event.setLocation(event.getRawX(), event.getRawY());
                // The detector runs before the switch so currentScale is already updated when the
                // MOVE branch reads it.
                scaleDetector.onTouchEvent(event);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("my_debug", "onTouch: ACTION_DOWN");
                        // Drags are computed from this snapshot and start point, so each move
                        // replaces the previous offset instead of adding to it.
                        savedMatrix.set(matrix);
                        startPoint.set(event.getX(), event.getY());
                        mode = 1;
                        outside = false;
                        lastPointers = null;
                        break;
                    // UP falls through to POINTER_UP, so lifting any finger ends drag or zoom
                    // until the next DOWN or POINTER_DOWN.
                    case MotionEvent.ACTION_UP:
                        Log.d("my_debug", "onTouch: ACTION_UP");
                    case MotionEvent.ACTION_POINTER_UP:
                        Log.d("my_debug", "onTouch: ACTION_POINTER_UP");
                        mode = 0;
                        lastPointers = null;
                        break;
                    // OUTSIDE falls through into MOVE, where outside being true skips all
                    // movement.
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d("my_debug", "onTouch: ACTION_OUTSIDE");
                        outside = true;
                        mode = 0;
                        lastPointers = null;
                    case MotionEvent.ACTION_MOVE:
                        Log.d("my_debug", "onTouch: ACTION_MOVE");
                        if (!outside) {
                            if (mode == 1) {
                                matrix.set(savedMatrix);
                                // Offset from the DOWN point, e.g. down at (100, 200) and now at
                                // (130, 180) moves the image by (30, -20) from savedMatrix.
                                float transX = event.getX() - startPoint.x;
                                float transY = event.getY() - startPoint.y;
                                matrix.postTranslate(transX, transY);
                            } else if (mode == 2) {
                                if (event.getPointerCount() == 2) {
                                    float newDistance = pointerDistance(event);
                                    // Scale is the detector's clamped currentScale divided by
                                    // the one at the start, for example 3 / 2 = 1.5. Distances of
                                    // 10 or less are ignored.
                                    if (newDistance > 10f) {
                                        matrix.set(savedMatrix);
                                        float scale = currentScale / savedScale;
                                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                    }
                                    // Rotation is added on top of the scaled matrix, pivoting on
                                    // the translation plus half the view size times the x scale
                                    // entry, e.g. a start angle of 30 and a current angle of 75
                                    // rotate by 45 degrees.
                                    if (lastPointers != null) {
                                        currentAngle = angleBetween(event);
                                        float rotation = currentAngle - startAngle;

                                        float[] values = new float[9];
                                        matrix.getValues(values);
                                        float tx = values[2];
                                        float ty = values[5];
                                        float sx = values[0];
                                        float xc = (v.getWidth() / 2) * sx;
                                        float yc = (v.getHeight() / 2) * sx;
                                        matrix.postRotate(rotation, tx + xc, ty + yc);
                                    }
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.d("my_debug", "onTouch: ACTION_POINTER_DOWN");
                        // At more than 10 px apart the current matrix, scale and midpoint become
                        // the base the MOVE branch scales from; the start angle is recorded either
                        // way.
                        startDistance = pointerDistance(event);
                        if (startDistance > 10f) {
                            savedMatrix.set(matrix);
                            savedScale = currentScale;
                            computeMidPoint(midPoint, event);
                            mode = 2;
                        }
                        lastPointers = new float[4];
                        lastPointers[0] = event.getX(0);
                        lastPointers[1] = event.getX(1);
                        lastPointers[2] = event.getY(0);
                        lastPointers[3] = event.getY(1);
                        startAngle = angleBetween(event);
                        break;
                }

                // Every event, even one that changed nothing, reapplies the matrix and redraws.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        // Pointers at (100, 400) and (300, 600) sum to (400, 1000) and halve to (200, 500) before
        // the view's screen position is subtracted.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // The events are in screen coordinates; the view's place on screen is taken off.
        int[] location = new int[2];
        getLocationOnScreen(location);
        point.set(x / 2 - location[0], y / 2 - location[1]);
    }

    private float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Distance truncated to a whole number, e.g. dx 3 and dy 4 give 5.
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns the shift that brings translation delta back into range for content of size scale in
     * a view of size view: content that fits may sit within [0, view - scale], larger content
     * within [view - scale, 0]. For example view 100, content 150 and delta 10 allow [-50, 0] and
     * return -10; content 80 and delta -5 allow [0, 20] and return 5; a delta in range returns 0.
     */
    float computeOffset(float delta, float view, float scale) {
        float minW, maxW;
        if (scale <= view) {
            maxW = view - scale;
            minW = 0;
        } else {
            maxW = 0;
            minW = view - scale;
        }
        if (delta < minW)
            return -delta + minW;
        if (delta > maxW)
            return -delta + maxW;
        return 0;
    }

    /**
     * Back to an identity scale of 1 with no centring; the next measure redoes the fit from
     * onMeasure, also at the same size.
     */
    public void resetZoom() {
        // A fresh matrix also drops any translation and rotation, not just the scale.
        matrix = new Matrix();
        currentScale = 1;
        matrix.setScale(currentScale, currentScale);
        setImageMatrix(matrix);
        prevViewWidth = 0;
        requestLayout();
        invalidate();
    }

    void fixTranslation() {
        // Each axis is corrected separately with computeOffset against origWidth or origHeight
        // times currentScale, and the matrix is only touched when a correction is needed.
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float fw = origWidth * currentScale;
        float offX = computeOffset(transX, viewWidth, fw);
        float offY = computeOffset(transY, viewHeight, origHeight * currentScale);
        if (offX != 0 || offY != 0)
            matrix.postTranslate(offX, offY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Only a changed, non-zero size triggers the fit; the previous size is stored first, so a
        // missing drawable is not retried until the size changes again.
        if ((prevViewWidth != viewWidth || prevViewHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
            prevViewHeight = viewHeight;
            prevViewWidth = viewWidth;
            // At scale 1 the drawable is fitted inside the view and centred, e.g. a 540x540 image
            // in a 1080x1920 view gets scale min(2, 3.56) = 2, 420 px of space above and below,
            // and origWidth and origHeight of 1080.
            if (currentScale == 1) {
                Drawable d = getDrawable();
                if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0)
                    return;
                int imageWidth = d.getIntrinsicWidth();
                int imageHeight = d.getIntrinsicHeight();
                {
                    float scaleW = viewWidth / (float) imageWidth;
                    float scaleH = viewHeight / (float) imageHeight;
                    float scaleFactor = Math.min(scaleW, scaleH);
                    matrix.setScale(scaleFactor, scaleFactor);
                    // Center the image
                    float redundantYSpace = viewHeight - (scaleFactor * imageHeight);
                    float redundantXSpace = viewWidth - (scaleFactor * imageWidth);
                    redundantYSpace /= 2;
                    redundantXSpace /= 2;

                    matrix.postTranslate(redundantXSpace, redundantYSpace);

                    origWidth = viewWidth - 2 * redundantXSpace;
                    origHeight = viewHeight - 2 * redundantYSpace;
                    setImageMatrix(matrix);
                }
            }
            // Also runs when zoomed, pulling the current matrix back within the bounds for the new
            // size.
            fixTranslation();
        }
    }
}
