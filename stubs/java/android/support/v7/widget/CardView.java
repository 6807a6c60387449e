// Stand-in for CardView of the Android support library (cardview-v7), which Maven Central does
// not serve: a frame that holds an item's content (layouts use it as a plain container).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws no rounded corners or shadow, unlike the library's CardView.
 */
public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
