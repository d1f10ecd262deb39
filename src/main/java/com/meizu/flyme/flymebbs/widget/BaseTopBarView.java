/*
 * A top bar container that inflates a default bar layout into itself, can swap in another layout,
 * and can show a drop-down popup menu anchored to its right button. The getters look their views
 * up by id in whatever layout is current, so after setLayout they return null for ids the new
 * layout lacks. setupPopupWindow creates the popup and its item container lazily.
 * showTopPopupWindow, addTopPopupWindowItem and getPopupWindow all call it first, while the remove
 * methods do nothing until the popup exists.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;

public class BaseTopBarView extends LinearLayout {
    private ViewGroup mPopupLayout;
    private boolean enablePopup = false;
    private PopupWindow mPopupWindow;

    public BaseTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseTopBarView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates base_top_view with this view as parent, so its contents become this bar's
        // children.
        inflate(context, R.layout.base_top_view, this);
    }

    /**
     * Removing all children also discards the right button that setEnablePopupWindows wired up, so
     * call that method again after swapping layouts.
     */
    public void setLayout(int layoutId) {
        this.removeAllViews();
        inflate(getContext(), layoutId, this);
    }

    public void setLayout(View layout) {
        this.removeAllViews();
        this.addView(layout);
    }

    /**
     * The current layout must contain flymebbs_top_right_btn. Enabling wires its click to
     * showTopPopupWindow, and disabling clears the listener.
     */
    public void setEnablePopupWindows(boolean enable) {
        this.enablePopup = enable;
        View anchor = this.findViewById(R.id.flymebbs_top_right_btn);
        if(enablePopup) {
            anchor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTopPopupWindow();
                }
            });
        }
        else
            anchor.setOnClickListener(null);
    }

    public boolean isEnablePopupWindows() { return this.enablePopup; }

    public ImageButton getRightButton() {
        return (ImageButton)this.findViewById(R.id.flymebbs_top_right_btn);
    }

    public ImageButton getLeftButton() {
        return (ImageButton)this.findViewById(R.id.flymebbs_top_left_btn);
    }

    public TextView getTopTextView() { return (TextView)this.findViewById(R.id.flymebbs_top_title_text); }

    public LinearLayout getRightLayout() { return (LinearLayout)this.findViewById(R.id.flymebbs_top_right_layout); }

    public LinearLayout getLeftLayout() { return (LinearLayout)this.findViewById(R.id.flymebbs_top_left_layout); }

    public LinearLayout getTopTitleLayout() { return (LinearLayout)this.findViewById(R.id.flymebbs_top_title_layout); }

    public LinearLayout getTopViewGroupLayout() { return (LinearLayout)this.findViewById(R.id.flymebbs_top_viewgroup); }

    private void setupPopupWindow() {
        // Built only once. The fourth PopupWindow argument makes it focusable, and a transparent
        // ColorDrawable is set as its background.
        if(mPopupLayout == null || mPopupWindow == null) {
            mPopupLayout = (ViewGroup)LayoutInflater.from(this.getContext()).inflate(R.layout.base_top_popup_layout, null);
            mPopupWindow = new PopupWindow(mPopupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showTopPopupWindow() {
        setupPopupWindow();
        // Shown as a drop-down below the right button of the current layout.
        mPopupWindow.showAsDropDown(findViewById(R.id.flymebbs_top_right_btn));
    }

    /**
     * Items are appended to the popup's root layout in call order, and the index used by
     * removeTopPopupWindowItem(int) follows that order.
     */
    public void addTopPopupWindowItem(View layout) {
        setupPopupWindow();
        mPopupLayout.addView(layout);
    }

    /**
     * Does nothing until the popup has been created.
     */
    public void removeTopPopupWindowItem(int position) {
        if(mPopupLayout == null || mPopupWindow == null)
            return;
        mPopupLayout.removeViewAt(position);
    }

    public void removeTopPopupWindowItem(View layout) {
        if(mPopupLayout == null || mPopupWindow == null)
            return;
        mPopupLayout.removeView(layout);
    }

    /**
     * Creates the popup if needed, so callers always get a non-null window.
     */
    public PopupWindow getPopupWindow() {
        setupPopupWindow();
        return mPopupWindow;
    }

}
