// Stand-in for the maker's SDK class flyme.support.v7.widget.MzRecyclerView, written from the app's callers.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

/**
 * A RecyclerView with ListView-like item clicks, long clicks and checked items. In a modal
 * choice mode (3 or 4) a long click starts an action mode and checks the item; while that mode
 * lives, a click toggles an item, and with drag selection a drag down the right-hand edge checks
 * every row it crosses. A checked row's view is activated (and checked, if it is Checkable), and
 * so is its check box android.R.id.checkbox.
 */
public class MzRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    private static final int CHOICE_MODE_NONE = 0;
    private static final int CHOICE_MODE_MULTIPLE_MODAL = 3;
    /** Share of the row width, at its right end, where a drag selects rows. */
    private static final float DRAG_SELECT_EDGE = 0.2f;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private MultiChoiceModeListener mMultiChoiceModeListener;
    private ActionMode mChoiceActionMode;
    private final SparseBooleanArray mCheckStates = new SparseBooleanArray();
    private int mChoiceMode = CHOICE_MODE_NONE;
    private boolean mEnableDragSelection;
    private boolean mDragSelecting;
    private boolean mDragCheckValue;
    private int mSelectorResId;

    private final View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performItemClick(v);
        }
    };

    private final View.OnLongClickListener mItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return performItemLongClick(v);
        }
    };

    public MzRecyclerView(Context context) {
        super(context);
        init();
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Rows whose adapter set its own listeners keep them.
                if (!view.hasOnClickListeners()) {
                    view.setOnClickListener(mItemClick);
                }
                if (!view.isLongClickable()) {
                    view.setOnLongClickListener(mItemLongClick);
                }
                if (mSelectorResId != 0 && view.getBackground() == null) {
                    view.setBackground(getContext().getResources().getDrawable(mSelectorResId));
                }
                applyCheckState(view, getChildAdapterPosition(view));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /** The pressed-state drawable put behind rows that have no background of their own. */
    public void setSelector(int resId) {
        mSelectorResId = resId;
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        if (mChoiceActionMode != null) {
            mChoiceActionMode.finish();
        }
        clearChoices();
    }

    public void setEnableDragSelection(boolean enable) {
        mEnableDragSelection = enable;
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        mMultiChoiceModeListener = listener;
    }

    public int getCheckedItemCount() {
        int count = 0;
        for (int i = 0; i < mCheckStates.size(); i++) {
            if (mCheckStates.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public boolean isItemChecked(int position) {
        return mCheckStates.get(position, false);
    }

    /** Checks every enabled position. */
    public void checkedAll() {
        android.support.v7.widget.RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (isPositionEnabled(i)) {
                mCheckStates.put(i, true);
            }
        }
        refreshCheckStates();
    }

    public void unCheckedAll() {
        clearChoices();
    }

    private void clearChoices() {
        mCheckStates.clear();
        refreshCheckStates();
    }

    private boolean isModal() {
        return mChoiceMode >= CHOICE_MODE_MULTIPLE_MODAL;
    }

    private boolean isPositionEnabled(int position) {
        android.support.v7.widget.RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return false;
        }
        return !(adapter instanceof Adapter) || ((Adapter) adapter).isEnabled(position);
    }

    private long itemId(int position) {
        android.support.v7.widget.RecyclerView.Adapter adapter = getAdapter();
        return adapter != null ? adapter.getItemId(position) : NO_ID;
    }

    private void performItemClick(View view) {
        int position = getChildAdapterPosition(view);
        if (!isPositionEnabled(position)) {
            return;
        }
        if (mChoiceActionMode != null) {
            setItemChecked(position, !isItemChecked(position));
            return;
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(this, view, position, itemId(position));
        }
    }

    private boolean performItemLongClick(View view) {
        int position = getChildAdapterPosition(view);
        if (!isPositionEnabled(position)) {
            return false;
        }
        if (isModal() && mMultiChoiceModeListener != null) {
            if (mChoiceActionMode == null) {
                mChoiceActionMode = startActionMode(new ChoiceModeWrapper());
                if (mChoiceActionMode != null) {
                    setItemChecked(position, true);
                    performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                }
            }
            return true;
        }
        return mOnItemLongClickListener != null
                && mOnItemLongClickListener.onItemLongClick(this, view, position, itemId(position));
    }

    private void setItemChecked(int position, boolean checked) {
        if (isItemChecked(position) == checked) {
            return;
        }
        if (checked) {
            mCheckStates.put(position, true);
        } else {
            mCheckStates.delete(position);
        }
        refreshCheckStates();
        if (mChoiceActionMode != null && mMultiChoiceModeListener != null) {
            mMultiChoiceModeListener.onItemCheckedStateChanged(mChoiceActionMode, position,
                    itemId(position), checked);
        }
    }

    private void refreshCheckStates() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            applyCheckState(child, getChildAdapterPosition(child));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rows rebound in place after a data change show the state of their new position.
        refreshCheckStates();
    }

    private void applyCheckState(View view, int position) {
        if (mChoiceMode == CHOICE_MODE_NONE || position == NO_POSITION) {
            return;
        }
        boolean checked = isItemChecked(position);
        view.setActivated(checked);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        // A row's check box (id android.R.id.checkbox) follows the list's state, not its own taps.
        View checkBox = view.findViewById(android.R.id.checkbox);
        if (checkBox instanceof Checkable && checkBox != view) {
            checkBox.setClickable(false);
            ((Checkable) checkBox).setChecked(checked);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mEnableDragSelection && mChoiceActionMode != null
                && e.getActionMasked() == MotionEvent.ACTION_DOWN
                && e.getX() >= getWidth() * (1f - DRAG_SELECT_EDGE)) {
            View child = findChildViewUnder(e.getX(), e.getY());
            int position = child != null ? getChildAdapterPosition(child) : NO_POSITION;
            if (isPositionEnabled(position)) {
                // The first row's new state is given to every row the drag crosses.
                mDragSelecting = true;
                mDragCheckValue = !isItemChecked(position);
                setItemChecked(position, mDragCheckValue);
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mDragSelecting) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = findChildViewUnder(e.getX(), e.getY());
                int position = child != null ? getChildAdapterPosition(child) : NO_POSITION;
                if (isPositionEnabled(position)) {
                    setItemChecked(position, mDragCheckValue);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragSelecting = false;
                break;
        }
        return true;
    }

    /** Hands the action mode to the caller's listener and clears the choices when it ends. */
    private class ChoiceModeWrapper implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return mMultiChoiceModeListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mMultiChoiceModeListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mMultiChoiceModeListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mMultiChoiceModeListener.onDestroyActionMode(mode);
            mChoiceActionMode = null;
            clearChoices();
        }
    }
}
