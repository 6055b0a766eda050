package calnebex.com.sportslayout.CustomClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 *   ImageViewPefectSquare.java
 *
 *  By making the dimensions of this ImageButton equal,
 *  it is used to guarantee all images placed inside
 *  it will be on perfect squares even if the parent layout
 *  isnt a square.
 */



public class ImageViewPefectSquare extends ImageButton {


    /**
     * The two-argument constructor is the one used when this view is inflated from layout XML.
     */
    public ImageViewPefectSquare(Context context) {
        super(context);
    }

    public ImageViewPefectSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ImageViewPefectSquare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The smaller side is used so that the square fits both constraints. For example, a 300 by 200
     * slot measures as 200 by 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get default width and height
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // getDefaultSize takes the spec size unless the mode is UNSPECIFIED, where the suggested
        // minimum is used.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Get the smaller of the two
        int min = Math.min(width, height);
        // Set that as both width and height
        setMeasuredDimension(min, min);
    }
}
