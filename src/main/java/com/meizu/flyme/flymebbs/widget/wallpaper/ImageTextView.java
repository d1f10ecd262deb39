/*
 * Composite view that inflates a layout holding an image child and a text child, then fills them
 * from XML attributes. Background calls go to the image child, and selection changes recolor the
 * text and pass the selected state to the image. The children exist only when the attribute
 * constructor ran, so the one-argument constructor leaves both null.
 */
package com.meizu.flyme.flymebbs.widget.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;

public class ImageTextView extends FrameLayout {
    private ImageView mImageView;
    private TextView mTextView;

    private String mText;
    private int mTextSize;
    private int mTextBg;
    private int mTextColor;
    private Drawable mIcon;

    private static final int SELECTED_TEXT_COLOR_ID = R.color.mz_theme_color_crimson;
    public static final int DEFAULT_TEXT_COLOR = 0xafffffff;
    private static final int DEFAULT_TEXT_SIZE = 10;

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices given to the getters are positions in the ImageTextView styleable array, so they
        // must follow that array's declared order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
        mText = a.getString(2);
        mTextColor = a.getColor(1, DEFAULT_TEXT_COLOR);
        mTextBg = a.getColor(3, 0);
        // The 10 sp default is converted to pixels with the screen metrics, e.g. 20 px at a
        // density and font scale of 2. initChild then applies it in pixel units so it is not
        // scaled a second time.
        mTextSize = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics()));
        mIcon = a.getDrawable(4);
        // Runs only after every attribute is stored, because initChild copies those fields into
        // the children.
        initChild(context);

        a.recycle();
    }

    /**
     * setBackground on the image child needs API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initChild(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.image_text_combine, this, true);
        mImageView = (ImageView) findViewById(R.id.image_iv);
        mTextView = (TextView) findViewById(R.id.text_tv);
        if (mIcon != null) {
            mImageView.setBackground(mIcon);
        }
        mTextView.setText(mText);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextView.setTextColor(mTextColor);
        mTextView.setBackgroundColor(mTextBg);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        // The View constructor can call setBackground before initChild has inflated the children,
        // so until then the frame keeps the background itself.
        if (mImageView == null) {
            super.setBackground(background);
            return;
        }
        mImageView.setBackground(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        mImageView.setBackgroundResource(resid);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mTextView != null) {
            // Deselecting sets DEFAULT_TEXT_COLOR, not the color read from attributes.
            mTextView.setTextColor(selected ? getResources().getColor(SELECTED_TEXT_COLOR_ID) : DEFAULT_TEXT_COLOR);
        }
        if (mImageView != null) {
            mImageView.setSelected(selected);
        }
    }
}
