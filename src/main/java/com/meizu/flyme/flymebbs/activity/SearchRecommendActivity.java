/*
 * Runs the search entry screen: a search box, a top-bar search button and a grid of recommended
 * labels that a SearchPresenter loads and hands back through setSearchLabel. Typing toggles the
 * clear icon and the enabled state of the search button. Submitting from the button, the
 * keyboard's search action or a search-type label opens the results screen and finishes this one;
 * other label types open a post, photo, URL or user screen and leave this activity running. Labels
 * are requested once in onCreate and again whenever netWorkConnected reports a reconnect.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.common.widget.SearchEditText;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;
import com.meizu.flyme.flymebbs.presenter.SearchPresenter;
import com.meizu.flyme.flymebbs.presenter.SearchPresenterImpl;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.view.ISearchRecommendView;
import com.meizu.flyme.flymebbs.widget.BaseTopBarView;
import com.meizu.flyme.flymebbs.widget.SearchLabelView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchRecommendActivity extends BaseFragmentActivity implements ISearchRecommendView,SearchLabelView.SearchLabelClickListener{

    private static final String TAG = "SearchRecommendActivity";
    /**
     * Label type codes matched in onClickLabel: 0 searches for the label's tag name, and 1 to 4
     * open the screen for the id or URL in getContent().
     */
    private static final int SEARCH_LABEL_ACTION_SEARCH = 0;
    private static final int SEARCH_LABEL_ACTION_JUMP_TID = 1;
    private static final int SEARCH_LABEL_ACTION_JUMP_ALBUM_ID = 2;
    private static final int SEARCH_LABEL_ACTION_JUMP_URL = 3;
    private static final int SEARCH_LABEL_ACTION_JUMP_UID = 4;
    /**
     * Assigned in onCreate only after initView returns; the text watcher reads it only when the
     * text later changes.
     */
    Context mContext;

    SearchLabelView mSearchLabelView;
    SearchEditText mSearchEditText;
    ImageView mVoiceIcon;
    ImageView mClearIcon;
    TextView mSearchTextButton;
    SearchPresenter mSearchPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_recommend);
        // initView must run after setContentView so its findViewById calls resolve; it only
        // registers the watcher, so the late mContext assignment below is not read yet.
        initView();
        mContext = this;
        // Labels requested here come back through setSearchLabel, the ISearchRecommendView
        // callback implemented below.
        mSearchPresenter = new SearchPresenterImpl(this, this, null);
        mSearchPresenter.getSearchLabel();
    }

    /**
     * 初始化View
     */
    private void initView(){
        mSearchLabelView = (SearchLabelView)findViewById(R.id.tab_layout);
        mSearchEditText = (SearchEditText) findViewById(R.id.mc_search_edit);
        mVoiceIcon = (ImageView) findViewById(R.id.mc_voice_icon);
        mClearIcon = (ImageView)findViewById(R.id.mc_search_icon_input_clear);
        mVoiceIcon.setVisibility(View.GONE);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon, disables the button and gives it the white_30
                // colour; any text shows the icon and gives the enabled button full white,
                // whatever the local variable names suggest.
                boolean isEmpty = TextUtils.isEmpty(s.toString());
                mClearIcon.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                int enableColor = mContext.getResources().getColor(R.color.white_30);
                int disableColor = mContext.getResources().getColor(R.color.white);
                mSearchTextButton.setTextColor(isEmpty?enableColor:disableColor);
                mSearchTextButton.setEnabled(!isEmpty);
            }
        });
        mSearchLabelView.setSearchLabelClickLintener(this);
        mSearchEditText.setHint(R.string.search_edit_text_hint);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEditText.setOnEditorActionListener(onEditorActionListener);
        mClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides this icon and disables
                // the search button.
                mSearchEditText.setText("");
            }
        });
        // Focuses the box and schedules the keyboard 200 ms later; resetView then prepares the
        // label view before any labels have arrived.
        showInputMethod();
        mSearchLabelView.resetView();
    }

    @Override
    protected void setupTopBarView(BaseTopBarView topBarView) {
        topBarView.setLayout(R.layout.search_top_view);
        // The search button lives in the top bar, so it is looked up here rather than in initView;
        // the text watcher depends on this field.
        mSearchTextButton = (TextView)topBarView.findViewById(R.id.search_textview);
        mSearchTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchKey = mSearchEditText.getText().toString();
                // No trim here, so whitespace-only input is sent to the results screen as typed.
                if (!TextUtils.isEmpty(searchKey)) {
                    Statistics.getInstance().onEvent("click_to_search",TAG);
                    UIController.showSearchResult(SearchRecommendActivity.this, searchKey);
                    finish();
                    // Called after finish(), so this open-style animation replaces the close
                    // animation that the overridden finish() has just set.
                    overridePendingTransition(R.anim.mz_search_activity_open_enter_alpha,R.anim.mz_search_activity_open_exit_alpha);
                }
            }
        });
    }

    @Override
    public void onClickLabel(SearchLabelInfo labelInfo) {
        // getType() is cast to String and parsed as an int; for example "2" opens a photo album
        // with getContent() as its id, and numbers outside 0 to 4 do nothing.
        switch (Integer.parseInt( (String)labelInfo.getType())) {
            case SEARCH_LABEL_ACTION_SEARCH:
                String searchKey = labelInfo.getTag_name();
                if (!TextUtils.isEmpty(searchKey)) {
                    Statistics.getInstance().onEvent("click_search_hot_item",TAG);
                    UIController.showSearchResult(SearchRecommendActivity.this, searchKey);
                    finish();
                    overridePendingTransition(R.anim.mz_search_activity_open_enter_alpha,R.anim.mz_search_activity_open_exit_alpha);
                }
                break;
            // These cases open another screen without finishing, so Back returns to this list.
            case SEARCH_LABEL_ACTION_JUMP_TID:
                UIController.showPostDetail(mContext, labelInfo.getContent());
                break;
            case SEARCH_LABEL_ACTION_JUMP_ALBUM_ID:
                UIController.viewPhotographDetail(mContext, labelInfo.getContent());
                break;
            case SEARCH_LABEL_ACTION_JUMP_URL:
                UIController.viewUrl(mContext, labelInfo.getContent());
                break;
            case SEARCH_LABEL_ACTION_JUMP_UID:
                UIController.viewFriendInformation(mContext, labelInfo.getContent());
            default:
                break;
        }
    }

    @Override
    public void setSearchLabel(List<SearchLabelInfo> labelInfos) {
        mSearchLabelView.setData(labelInfos);
    }

    @Override
    public void showNoNetWorkView() {
        // Shows the view only when the device is really offline and the view is still hidden;
        // repeated calls change nothing.
        if (!NetWorkUtil.isNetworkConnected(this) && getNoNetView().getVisibility() == View.GONE) {
            getNoNetView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideNoNetWorkView() {
        if (getNoNetView().getVisibility() == View.VISIBLE) {
            getNoNetView().setVisibility(View.GONE);
        }
    }
    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        // Requests the labels again after a reconnect, so a list that failed to load while offline
        // gets filled in.
        mSearchPresenter.getSearchLabel();
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The search action is consumed even when the box is empty, in which case nothing
            // happens; other actions return false and get default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchKey = mSearchEditText.getText().toString();
                if (!TextUtils.isEmpty(searchKey)) {
                    // Unlike the button path, this path logs no statistics event.
                    UIController.showSearchResult(SearchRecommendActivity.this, searchKey);
                    finish();
                    overridePendingTransition(R.anim.mz_search_activity_open_enter_alpha,R.anim.mz_search_activity_open_exit_alpha);
                }
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Every finish sets the close animation; callers that want the open animation override it
        // again right after calling finish().
        overridePendingTransition(R.anim.mz_search_activity_close_enter_alpha,R.anim.mz_search_activity_close_exit_alpha);
    }
    private InputMethodManager imm;
    private Timer mTimerShowInputMethod = null;

    public void showInputMethod(){
        if (mSearchEditText != null) {
            mSearchEditText.requestFocus();
            // Each call creates a new Timer whose thread runs the task once, 200 ms later, to
            // request the soft keyboard for the box.
            mTimerShowInputMethod = new Timer();
            mTimerShowInputMethod.schedule(new TimerTask() {
                @Override
                public void run() {
                    imm = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchEditText,0);
                }
            }, 200);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is reported as one page view.
        Statistics.getInstance().onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in onCreate.
        mSearchPresenter.onDestroy();
    }
}
