/*
 * Lays out search labels as a wrapped flow. This vertical layout holds an inflated title, followed
 * by horizontal rows that are filled left to right with one TextView per label until the next
 * label would pass the usable width. setData builds the rows from the list, and
 * canLinearLayoutAddItem decides where each row breaks by measuring views at their natural size
 * against the screen or split-mode width. Clicks on a label reach the registered
 * SearchLabelClickListener with the SearchLabelInfo stored as that view's tag. A Customize
 * callback set before setData replaces the default styling of each label.
 */
package com.meizu.flyme.flymebbs.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;
import com.meizu.flyme.flymebbs.utils.ViewUtils;

import java.util.List;

public class SearchLabelView extends LinearLayout {
    /**
     * Left and right padding applied to each row as it is created, so setLinearLayoutPadding only
     * affects rows built by later setData calls.
     */
    private LinearLayoutPadding mLinearLayoutPadding;
    private TextView mTagTxt;
    private List<SearchLabelInfo> mSearchLabelInfoList;
    private SearchLabelClickListener mSearchLabelClickListener = null;
    /**
     * Applied to the title only when setData receives a non-empty list; the title starts GONE.
     */
    private boolean hotTagVisibility = true;

    /**
     * Each label gets this field's value when it is generated, so replacing it with
     * setOnTextViewClickListener affects only labels built afterwards.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != mSearchLabelClickListener) {
                mSearchLabelClickListener.onClickLabel((SearchLabelInfo) view.getTag());
            }
        }
    };
    Customize mCustomize = null;

    public SearchLabelView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here to run initial(), which inflates the title and creates the row padding.
     */
    public SearchLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    private void initial() {
        this.setOrientation(LinearLayout.VERTICAL);
        // The title is inflated before any row so it stays the first child; at construction
        // mCustomize is still null, so customizeHotTagView only takes effect when resetView
        // inflates the title again.
        this.addHotTagView();
        int mLinearLayoutPaddingLeft = this.getContext().getResources()
                .getDimensionPixelSize(R.dimen.search_label_view_margin_left);
        int mLinearLayoutPaddingRight = this.getContext().getResources()
                .getDimensionPixelSize(R.dimen.search_label_view_margin_right);
        mLinearLayoutPadding = new LinearLayoutPadding();
        mLinearLayoutPadding.setPadding(mLinearLayoutPaddingLeft, 0,
                mLinearLayoutPaddingRight, 0);
    }

    private void addHotTagView() {
        // Inflating with this as root attaches the layout to this view, so findViewById below
        // searches the whole view.
        View hotTagLayout = LayoutInflater.from(this.getContext()).inflate(R.layout.search_label_layout,
                this);
        mTagTxt = (TextView) hotTagLayout.findViewById(R.id.label_title);
        mTagTxt.setVisibility(View.GONE);
        if (null != mCustomize) {
            mCustomize.customizeHotTagView(mTagTxt);
        }
    }

    public void setHotTagVisibility(boolean visibility) {
        this.hotTagVisibility = visibility;
    }

    public void setLinearLayoutPadding(int mLinearLayoutPaddingLeft, int mLinearLayoutPaddingTop,
                                       int mLinearLayoutPaddingRight, int mLinearLayoutPaddingBottom) {
        mLinearLayoutPadding.setPadding(mLinearLayoutPaddingLeft, mLinearLayoutPaddingTop,
                mLinearLayoutPaddingRight, mLinearLayoutPaddingBottom);
    }

    public void setTagTitle(int id) {
        if (null != mTagTxt) {
            mTagTxt.setText(id);
        }
    }

    public List<SearchLabelInfo> getData() {
        return this.mSearchLabelInfoList;
    }

    /**
     * Rows are appended after any existing children, so resetView must clear old rows before new
     * data is shown; a null or empty list is stored but changes no views.
     */
    public void setData(List<SearchLabelInfo> data) {
        this.mSearchLabelInfoList = data;
        if (null == this.mSearchLabelInfoList || this.mSearchLabelInfoList.size() == 0) {
            return;
        }
        mTagTxt.setVisibility(hotTagVisibility ? View.VISIBLE : View.GONE);
        // The index i is shared by both loops: when a label does not fit, break leaves i
        // unchanged, and that label is rebuilt as the first item of the next row. An empty row
        // always accepts its first label, so the loop ends even when a single label is wider than
        // the screen.
        int i = 0;
        while (i < this.mSearchLabelInfoList.size()) {
            LinearLayout linearLayout = this.generateNewLinearLayout();
            for (; i < this.mSearchLabelInfoList.size(); i++) {
                TextView itemView = this.generateNewItemText(this.mSearchLabelInfoList.get(i));
                if (!this.canLinearLayoutAddItem(itemView, linearLayout)) {
                    break;
                } else {
                    linearLayout.addView(itemView);
                }
            }
            this.addView(linearLayout);
        }
        this.requestLayout();
    }

    public void resetView() {
        this.removeAllViews();
        this.addHotTagView();
        this.requestLayout();
    }

    /**
     * Requires an Activity context, a ViewGroup parent and LinearLayout.LayoutParams on the item,
     * which means a Customize callback must set them. For example, with a screen width of 1080,
     * row padding-right 40, parent padding-right 0 and margin 20, the limit is 1020; a row 800
     * wide accepts a 150 label because 40+20+800+150=1010 < 1020.
     */
    private boolean canLinearLayoutAddItem(View view, LinearLayout linearLayout) {
        if (null == view || null == linearLayout) {
            return false;
        }
        if (linearLayout.getChildCount() < 1) {
            return true;
        }
        // The row is not attached yet, so its X is 0 and placeX is the natural width of its
        // padding and current children.
        float placeX = this.getViewEndX(linearLayout);
        float maxPlaceX;
        if (ViewUtils.isSplitMode((Activity) this.getContext())) {
            maxPlaceX = (float) ViewUtils.getSplitModelWidth((Activity) this.getContext())
                    - linearLayout.getPaddingRight();
        } else {
            maxPlaceX = (float) ViewUtils.getScreenWidth((Activity) this.getContext())
                    - linearLayout.getPaddingRight();
        }
        maxPlaceX -= ((ViewGroup) this.getParent()).getPaddingRight();
        maxPlaceX -= ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin;
        return mLinearLayoutPadding.right
                + ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin
                + (placeX + this.getMeasuredWidth(view)) < maxPlaceX;
    }

    /**
     * Returns the left position plus the natural width, or 0 for null.
     */
    private float getViewEndX(View view) {
        float viewEndX = 0.0f;
        if (null != view) {
            viewEndX = view.getX() + this.getMeasuredWidth(view);
        }
        return viewEndX;
    }

    //Customize SearchLabelView and TagTxt View
    public interface Customize {
        void customizeHotTagView(TextView tag);

        void customizeSearchLabelView(TextView tag);
    }

    public void setCustomizeCallback(Customize customize) {
        mCustomize = customize;
    }

    /**
     * Without Customize, each label gets a single-line background and color chosen by type, a
     * pixel text size, horizontal inner padding, a fixed height, and right and bottom margins. The
     * right margin is also counted in the width check.
     */
    private TextView generateNewItemText(SearchLabelInfo dataInfo) {
        TextView itemView = new TextView(this.getContext());
        itemView.setText(dataInfo.getTag_name());
        itemView.setTag(dataInfo);
        itemView.setOnClickListener(mOnClickListener);
        if (mCustomize == null) {
            itemView.setSingleLine();
            //"0" 代表默认
            if (TextUtils.equals(dataInfo.getType(), "0")) {
                itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_label_bg_color));
                itemView.setTextColor(getContext().getResources().getColorStateList(R.color.search_label_font_color));
            } else {
                itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_label_bg_color_highlight));
                itemView.setTextColor(getContext().getResources().getColorStateList(R.color.search_label_font_color_highlight));
            }
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimensionPixelSize(R.dimen.search_label_font_size));
            itemView.setGravity(Gravity.CENTER);
            int itemPadding = (int) this.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.search_label_item_inner_padding_left_right);
            itemView.setPadding(itemPadding, 0, itemPadding, 0);
            int itemHeight = (int) this.getContext().getResources().getDimensionPixelSize(R.dimen.search_label_height);
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, itemHeight);
            itemLayoutParams.rightMargin = (int) this.getContext().getResources().
                    getDimensionPixelSize(R.dimen.search_label_margin_rigth);
            itemLayoutParams.bottomMargin = (int) this.getContext().getResources().
                    getDimensionPixelSize(R.dimen.search_label_margin_bottom);
            itemView.setLayoutParams(itemLayoutParams);
        } else {
            mCustomize.customizeSearchLabelView(itemView);
        }
        return itemView;
    }

    /**
     * Only the left and right values of mLinearLayoutPadding are used, so the row's top and bottom
     * padding stay 0.
     */
    private LinearLayout generateNewLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(mLinearLayoutPadding.left, 0,
                mLinearLayoutPadding.right, 0);
        LayoutParams linearLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        return linearLayout;
    }

    /**
     * Passing 0 for both specs means UNSPECIFIED, which measures the view at its natural size;
     * this overwrites its stored measured size.
     */
    private int getMeasuredWidth(View view) {
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }

    /**
     * Top and bottom are stored but never read.
     */
    class LinearLayoutPadding {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        void setPadding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public interface SearchLabelClickListener {
        public void onClickLabel(SearchLabelInfo labelInfo);
    }

    public void setSearchLabelClickLintener(SearchLabelClickListener listener) {
        this.mSearchLabelClickListener = listener;
    }

    public void setOnTextViewClickListener(OnClickListener l) {
        this.mOnClickListener = l;
    }
}
