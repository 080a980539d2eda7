/*
 * ImageView that measures itself to its drawable's aspect ratio, taking the full width or the full
 * height offered, whichever keeps the shape. With no drawable it measures 0x0, and any exception
 * falls back to the default ImageView measuring.
 */
package indian.cricket.photo.frame.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class FrameImageView extends AppCompatImageView {
    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();

            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                float imageSideRatio = (float) d.getIntrinsicWidth()
                        / d.getIntrinsicHeight();
                float viewSideRatio = (float) MeasureSpec.getSize(widthMeasureSpec)
                        / (float) MeasureSpec.getSize(heightMeasureSpec);
                // For a 1000x1500 drawable (ratio 0.667) in a 1080x1920 spec (0.5625), the image
                // ratio is larger, so width stays 1080 and height becomes 1620.
                if (imageSideRatio < viewSideRatio) {
                    int chosenHeight = MeasureSpec.getSize(heightMeasureSpec);
                    setMeasuredDimension((int) (chosenHeight * imageSideRatio),
                            chosenHeight);

                } else {
                    int chosenWidth = MeasureSpec.getSize(widthMeasureSpec);
                    setMeasuredDimension(chosenWidth,
                            (int) (chosenWidth / imageSideRatio));
                }
            }
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
