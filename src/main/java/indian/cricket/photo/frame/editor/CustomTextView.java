/*
 * TextView that applies the bold font from assets/fonts/bold.ttf, loading it once into a static
 * field that every later instance reuses.
 */
package indian.cricket.photo.frame.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {
    private static Typeface boldTypeface;

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTypeFace(context);
    }

    private void setTypeFace(Context context) {
        if (boldTypeface == null)
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
        setTypeface(boldTypeface);
    }
}
