/*
 * Sets itself up as a vertical column centred horizontally, and has no children until refreshView
 * first runs. Each refreshView reuses the icon and name views. When they are missing or no longer
 * attached here, it clears the layout and creates them again before binding the forum.
 * releaseAllResObject drops the icon's image and the text but keeps both views, so the next
 * refreshView binds into them directly.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Forum.RecommendForum;

/**
 * One slot of the home screen's forum grid: the forum's icon over its name. The children are
 * built by refreshView, so a slot emptied with removeAllViews can be filled again.
 */
public class RecommendForumItem extends LinearLayout {

    private SimpleDraweeView mImageView;
    private TextView mNameView;

    public RecommendForumItem(Context context) {
        super(context);
        init();
    }

    public RecommendForumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecommendForumItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void buildChildren() {
        // The icon is a square sized by the dimension resource. The placeholder is set on its
        // hierarchy and shows while no image is displayed.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.recommend_forum_icon_size);
        mImageView = new SimpleDraweeView(getContext());
        mImageView.getHierarchy().setPlaceholderImage(R.drawable.recommend_forum_default_icon);
        addView(mImageView, new LayoutParams(iconSize, iconSize));

        mNameView = new TextView(getContext());
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.recommend_forum_name_size));
        mNameView.setTextColor(getResources().getColor(R.color.recommend_forum_name_color));
        mNameView.setSingleLine();
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setGravity(Gravity.CENTER);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = getResources().getDimensionPixelSize(R.dimen.recommend_forum_name_margin_top);
        addView(mNameView, nameParams);
    }

    /**
     * Shows the forum's name and loads its icon.
     */
    public void refreshView(RecommendForum forum) {
        // After removeAllViews the old icon's parent is no longer this layout, so this check also
        // rebuilds after such a clear. The forum passed in must not be null, since its fields are
        // read directly.
        if (mImageView == null || mImageView.getParent() != this) {
            removeAllViews();
            buildChildren();
        }
        mNameView.setText(forum.subForumName);
        if (!TextUtils.isEmpty(forum.iconUrl)) {
            mImageView.setImageURI(Uri.parse(forum.iconUrl));
        } else {
            // Without an icon URL the controller is set to null, so no image request from an
            // earlier forum stays attached to this view.
            mImageView.setController(null);
        }
    }

    public ImageView getImageView() {
        // Null until the first refreshView builds the children.
        return mImageView;
    }

    /**
     * Lets go of the icon's image and clears the name.
     */
    public void releaseAllResObject() {
        if (mImageView != null) {
            mImageView.setController(null);
        }
        if (mNameView != null) {
            mNameView.setText("");
        }
    }
}
