/*
 * Runs a one-to-one private chat screen for an ordinary user or a system-push account. Extras from
 * the launching Intent fill a shared FriendInfo and the user type, and both must be set before the
 * adapter is built. Requests go through the presenter, which answers through the IWhisperView
 * callbacks. Those callbacks feed the adapter, clear the isLoadMoreDone gate and refresh the empty
 * or no-network placeholder. A broadcast pulls newer messages. Keyboard, emoji panel and focus
 * changes are coordinated through delayed posts and one-shot flags, and drafts plus the last
 * message are saved per friend uid on pause.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.WhisperAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.FriendInfo;
import com.meizu.flyme.flymebbs.bean.MyMessage;
import com.meizu.flyme.flymebbs.bean.WhisperMessage;
import com.meizu.flyme.flymebbs.bean.WhisperMessageList;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.AppMessageConfig;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.WhisperPresenter;
import com.meizu.flyme.flymebbs.presenter.WhisperPresenterImpl;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.InputMethodManagerProxy;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.NotificationMaker;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.IWhisperView;
import com.meizu.flyme.flymebbs.widget.EmojiEditText;
import com.meizu.flyme.flymebbs.widget.EmojiViewPager;
import com.meizu.flyme.flymebbs.widget.LinePageIndicator;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;
import com.meizu.flyme.flymebbs.widget.WhisperRefreshRecyclerView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

public class WhisperActivity extends BaseActionBarActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, IWhisperView, RefreshRecyclerView.OnLoadMoreListener {

  public static final String TAG = "WhisperActivity";

  public static final String USER_INFO = "user_info";
  public static final String USER_NAME = "user_name";
  public static final String USER_AVATAR = "user_avatar";
  public static final String USER_TYPE = "user_type";

  /**
   * Passed to the editor as its maximum text size, both in the first block of view setup and again
   * just before the emoji pager is wired.
   */
  public static final int COMMENT_TEXT_MAX_SIZE = 500;

  private Handler mHandler = new Handler();
  private InputMethodManager imm;

  private EmojiEditText mCommentContentView;
  private ImageButton mSendBtn;
  private WhisperRefreshRecyclerView mRecyclerView;
  private WhisperAdapter mWhisperAdapter;
  private LinearLayout mEmojiLinearLayout;
  private EmojiViewPager mEmojiViewPager;
  private ImageView mAddEmotion;
  private FriendInfo mFriendInfo = new FriendInfo();
  /**
   * One-shot flag. The emoji button sets it just before hiding the keyboard, so the next
   * keyboard-hidden callback leaves the emoji panel alone. That callback always clears it again.
   */
  private boolean mEmojiClickHideFlag = false;
  /**
   * Last keyboard visibility reported by the input-method proxy; the emoji button reads it to
   * choose between hiding and showing the keyboard.
   */
  private boolean mIsInputShow = false;
  private View mPostCommentLayout;
  private WhisperPresenter mWhisperPresenter;
  /**
   * Shared across instances: holds the parsed uid of the open chat while this screen exists and is
   * reset to 0 in onDestroy; the value -1 also suppresses the options menu.
   */
  public static int now_chat_to_uid = 0;
  private int mUserType = 1;//1：一般用户，2：系统推送用户
  /**
   * Gate against overlapping older-page requests from the scroll listener: cleared when such a
   * request starts and set again by both fetch-success callbacks and the fetch-failure callback.
   */
  private boolean isLoadMoreDone = true;
  public static final String MESSAGE_ARRIVED_ACTION = "com.meizu.flyme.flymebbs.message_arrived_action";
  /**
   * On the message-arrived broadcast, fetches only messages newer than the adapter's last
   * available id, and only for ordinary chats while a network is connected. The result arrives in
   * OnGetLatestWhisperSuccessed.
   */
  public BroadcastReceiver mMessageArrivedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, Intent intent) {
      String action = intent.getAction();
      if (!action.equals(MESSAGE_ARRIVED_ACTION)) return;
      if (NetWorkUtil.isNetworkConnected(context)) {
        Statistics.getInstance().onEvent("action_refresh_whisper_list", TAG);
        if (mUserType == 1) {
          mWhisperPresenter.getWhisperLatest(mFriendInfo.uid, "" + mWhisperAdapter.getLastAvaliableId());
        }
      }
    }
  };

  public void registerMessageArrivedReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WhisperActivity.MESSAGE_ARRIVED_ACTION);
    registerReceiver(mMessageArrivedReceiver, intentFilter);
  }

  /**
   * Safe to call when nothing is registered: an IllegalArgumentException whose message contains
   * "Receiver not registered" is swallowed. Any other IllegalArgumentException is rethrown.
   */
  public void unregisterMessageArrivedReceiver() {
    if (mMessageArrivedReceiver != null) {
      try {
        unregisterReceiver(mMessageArrivedReceiver);
      } catch (IllegalArgumentException e) {
        if (e.getMessage().contains("Receiver not registered")) {
        } else {
          throw e;
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter is created before initViews because the adapter built there takes it as a
    // constructor argument.
    mWhisperPresenter = new WhisperPresenterImpl(this, this);
    setContentView(R.layout.activity_whisper);
    mEmptyView.setVisibility(View.GONE);
    mFriendInfo.uid = getIntent().getStringExtra(USER_INFO);
    // Integer.parseInt throws NumberFormatException if the uid extra is absent or not numeric, so
    // callers must pass a numeric string.
    now_chat_to_uid = Integer.parseInt(mFriendInfo.uid);
    mFriendInfo.nickName = getIntent().getStringExtra(USER_NAME);
    mFriendInfo.avatar = getIntent().getStringExtra(USER_AVATAR);
    mUserType = getIntent().getIntExtra(USER_TYPE, 1);
    // Runs after the extras are read, because the adapter, the title and the visibility of the
    // compose bar all depend on mFriendInfo and mUserType.
    initViews();
    // Without a logged-in account, the first load waits for a successful login; otherwise it
    // starts at once. Either way the cursor is "0" for ordinary chats and 0 for system ones.
    if (!AccountUtil.CheckUserLoginOrNot(WhisperActivity.this)) {
      AccountUtil.login(WhisperActivity.this, new onLoginListener() {
        @Override
        public void onLoginSuccessed(Author author) {
          Statistics.getInstance().onEvent("action_refresh_whisper_list", TAG);
          mRecyclerView.notifyFirstRefresh();
          if (mUserType == 1) {
            mWhisperPresenter.getWhisper(mFriendInfo.uid, "0");
          }
          if (mUserType == 2) {
            mWhisperPresenter.getSystemWhisper(0);
          }
        }

        @Override
        public void onLoginFailed(String result) {
          if (!TextUtils.isEmpty(result) && !result.equals("cancel"))
            Utils.showNoticeDialog(WhisperActivity.this, result);
        }

        @Override
        public void onGetCodeSuccessed() {

        }
      });
    } else {
      Statistics.getInstance().onEvent("action_refresh_whisper_list", TAG);
      mRecyclerView.notifyFirstRefresh();
      if (mUserType == 1) {
        mWhisperPresenter.getWhisper(mFriendInfo.uid, "0");
      }
      if (mUserType == 2) {
        mWhisperPresenter.getSystemWhisper(0);
      }
    }
    // The receiver is registered here and unregistered only in onDestroy, so broadcasts are
    // handled while the activity is stopped too.
    registerMessageArrivedReceiver();
    if (now_chat_to_uid == -1) {
      NotificationMaker.cancel(WhisperActivity.this, 1337);
    }
  }

  @Override
  public void loginAndRefresh() {
    AccountUtil.login(WhisperActivity.this, new onLoginListener() {
      @Override
      public void onLoginSuccessed(Author author) {
        if (mUserType == 1) {
          mWhisperPresenter.getWhisper(mFriendInfo.uid, "0");
        }
        if (mUserType == 2) {
          mWhisperPresenter.getSystemWhisper(0);
        }
      }

      @Override
      public void onLoginFailed(String result) {
        if (!TextUtils.isEmpty(result) && !result.equals("cancel"))
          Utils.showNoticeDialog(WhisperActivity.this, result);
      }

      @Override
      public void onGetCodeSuccessed() {

      }
    });

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Re-checked on every start: when no account is logged in, this screen closes and the main
    // screen opens.
    if (!AccountUtil.CheckUserLoginOrNot(WhisperActivity.this)) {
      finish();
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Statistics.getInstance().onPageStart(TAG);
    initInputMethod();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Statistics.getInstance().onPageEnd(TAG);
    // For ordinary chats the newest shown message is stored as the conversation's last content. A
    // non-empty editor is saved as the draft for this uid, and an empty one clears it.
    WhisperMessage msg = mWhisperAdapter.getLastItem();
    if (msg != null && mUserType == 1)
      AppMessageConfig.setLastContent(this, mFriendInfo.uid, msg.getContent());
    if (mCommentContentView != null) {
      String draft = mCommentContentView.getText().toString();
      if (!TextUtils.isEmpty(draft)) {
        AppMessageConfig.saveDraft(this, mFriendInfo.uid, draft);
      } else {
        AppMessageConfig.clearDraft(this, mFriendInfo.uid);
      }
    }
    // Stops keyboard callbacks while paused; onResume re-adds the listener through
    // initInputMethod.
    if (mInputMethodManagerProxy != null) {
      mInputMethodManagerProxy.removeInputShownChangeListener();
    }
  }

  private void initViews() {
    mCommentContentView = (EmojiEditText) findViewById(R.id.edit_comment_editText);
    mSendBtn = (ImageButton) findViewById(R.id.commit_send);
    mRecyclerView = (WhisperRefreshRecyclerView) findViewById(R.id.whisper_list);
    mEmojiLinearLayout = (LinearLayout) findViewById(R.id.emoji_linearLayout);
    LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.emoji_indicator);
    mEmojiViewPager = (EmojiViewPager) findViewById(R.id.emoji_viewPager);
    mAddEmotion = (ImageView) findViewById(R.id.commit_add_emotion);
    findViewById(R.id.commit_add_picture).setVisibility(View.GONE);
    mPostCommentLayout = findViewById(R.id.post_comment_layout);
    mRecyclerView.setOnLoadMoreListener(this);
    mRecyclerView.setUnexpectedView(getEmptyView(), getLoadingView(), getNoNetView());
    mWhisperAdapter = new WhisperAdapter(WhisperActivity.this, mUserType, mFriendInfo, mWhisperPresenter, this);
    mRecyclerView.setAdapter(mWhisperAdapter);
    mRecyclerView.setSelector(R.drawable.btn_transparent_pressed);

    mEmptyView.setText("");
    mCommentContentView.setTextMaxSize(COMMENT_TEXT_MAX_SIZE);
    mSendBtn.setOnClickListener(this);
    getEmptyView().setVisibility(View.GONE);
    mCommentContentView.setOnClickListener(this);
    mEmptyView.setOnTouchListener(this);
    mRecyclerView.setOnTouchListener(this);
    mAddEmotion.setOnClickListener(this);
    mCommentContentView.setOnFocusChangeListener(this);
    if (mUserType == 2) {
      mPostCommentLayout.setVisibility(View.GONE);
    }
    setTitle(mFriendInfo.nickName);

    mCommentContentView.setTextMaxSize(COMMENT_TEXT_MAX_SIZE);
    mEmojiViewPager.init(getSupportFragmentManager(), mCommentContentView);
    indicator.setSelectedColor(R.color.black_60);
    indicator.setViewPager(mEmojiViewPager);
    mCommentContentView.setOnClickListener(this);
    // Swaps the send icon to its active image when the text has non-whitespace content. Each edit
    // also schedules a scroll to the bottom 100 ms later, so the latest messages stay visible
    // above the growing editor.
    mCommentContentView.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable.toString().trim().length() > 0) {
          mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send_pre);
        } else {
          mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send);
        }

        AsyncHandler.getUiHandler().postDelayed(new Runnable() {
          @Override
          public void run() {
            scrollToBottom();
          }
        }, 100);
      }
    });
    mRecyclerView.setOnScrollStateChangedListener(new RefreshRecyclerView.onScrollStateChangedListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Fires only when scrolling has stopped with the first row visible and no older-page
        // request is outstanding. The id of the top message is the cursor for the next older page,
        // so a request already in flight cannot be sent again.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0 && isLoadMoreDone) {
          //当滚动到列表头部的时候
          WhisperMessage message = mWhisperAdapter.getItem(0);
          Statistics.getInstance().onEvent("action_refresh_whisper_list", TAG);
          if (mUserType == 1) {
            isLoadMoreDone = false;
            mWhisperPresenter.getWhisper(mFriendInfo.uid, "" + message.getId());
          }
          if (mUserType == 2) {
            isLoadMoreDone = false;
            mWhisperPresenter.getSystemWhisper((int) message.getId());
          }
        }
      }

    });
    // The draft is restored after the TextWatcher is attached, so a restored draft also switches
    // the send icon to its active image.
    String msg = AppMessageConfig.getDraft(this, mFriendInfo.uid);
    if (!TextUtils.isEmpty(msg)) {
      mCommentContentView.setText(msg);
    }
  }

  /**
   * Attached to the list and the empty view: any touch there collapses the emoji panel and hides
   * the keyboard. Returning false lets the touched view still handle scrolling and clicks.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    ViewUtils.gone(mEmojiLinearLayout, 200);
    hideInputMethod(0);
    return false;
  }

  /**
   * Reacts to keyboard visibility. Hiding the keyboard collapses the emoji panel unless the emoji
   * button caused the hide. Showing it hides the panel at once, then 200 ms later sizes the emoji
   * pager to the keyboard height and scrolls to the bottom.
   */
  private InputMethodManagerProxy mInputMethodManagerProxy = new InputMethodManagerProxy() {

    @Override
    public void onInputShownChanged(boolean shown) {
      if (!shown && !mEmojiClickHideFlag) {
        ViewUtils.hide(mEmojiLinearLayout, 0);
        ViewUtils.gone(mEmojiLinearLayout, 200);
      }

      if (shown) {
        ViewUtils.hide(mEmojiLinearLayout, 0);
        AsyncHandler.getUiHandler().postDelayed(new Runnable() {

          @Override
          public void run() {
            mEmojiViewPager.alignInputMehtod(getSoftInputHeight());
            scrollToBottom();
          }
        }, 200);

      }
      mEmojiClickHideFlag = false;
      mIsInputShow = shown;
    }

  };

  /**
   * The input manager is fetched once and reused; the listener added here is removed again in
   * onPause.
   */
  private void initInputMethod() {
    if (imm == null) {
      imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    mInputMethodManagerProxy.setInputMethodManager(imm);
    mInputMethodManagerProxy.addInputShownChangeListener();
  }

  @Override
  public void onPullUp2LoadMore() {

  }

  /**
   * Same older-page request as the scroll listener, using the top message id as the cursor, but
   * without touching isLoadMoreDone. System chats cast that id to int.
   */
  @Override
  public void onPullDown2Refresh() {
    //当滚动到列表头部的时候
    WhisperMessage message = mWhisperAdapter.getItem(0);
    Statistics.getInstance().onEvent("action_refresh_whisper_list", TAG);
    if (mUserType == 2) {
      mWhisperPresenter.getSystemWhisper((int) message.getId());
    } else {
      mWhisperPresenter.getWhisper(mFriendInfo.uid, "" + message.getId());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    // The detail-info menu is inflated only when the shared chat uid is not -1.
    if (WhisperActivity.now_chat_to_uid != -1) {
      inflater.inflate(R.menu.menu_whisper, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    switch (itemId) {
      case R.id.user_detailinfo: {
        if (mFriendInfo.uid != null) {
          // The keyboard is hidden first, and the friend profile opens 100 ms later, after that
          // hide has been posted.
          hideInputMethod(0);
          AsyncHandler.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
              UIController.viewFriendInformation(WhisperActivity.this, mFriendInfo.uid);
            }
          }, 100);
        }
      }
      return true;
      default:
        return super.onOptionsItemSelected(item);
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterMessageArrivedReceiver();
    // Resets the shared uid so a later check no longer sees this chat as open.
    now_chat_to_uid = 0;
  }

  @Override
  public void onFocusChange(View v, boolean bFocus) {
    int id = v.getId();
    if (id == R.id.edit_comment_editText) {
      // On gaining focus the emoji panel is hidden immediately and shown again after 300 ms. The
      // keyboard is requested after 100 ms and the list scrolls to the bottom after 500 ms, once
      // both have settled.
      if (bFocus) {
        ViewUtils.hide(mEmojiLinearLayout, 0);
        ViewUtils.show(mEmojiLinearLayout, 300);
        showInputMethod(100);
        AsyncHandler.getUiHandler().postDelayed(new Runnable() {

          @Override
          public void run() {
            scrollToBottom();
          }
        }, 500);

      }
    }

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.commit_send: {
        // Blank or whitespace-only text is ignored. The button is then throttled for 2500 ms to
        // block double sends.
        if (mCommentContentView.getText().toString().trim().length() >= 1) {
          Statistics.getInstance().onEvent("action_click_whisper_send", TAG);
          Utils.postClickInterval(mSendBtn, 2500);
          WhisperMessage message = new WhisperMessage();
          // Optimistic local message: the negated current time in milliseconds is a temporary id
          // (1,000,000 ms gives -1000000). The send callbacks find the row by it, and setIsSend(2)
          // marks it as pending.
          message.setId(-System.currentTimeMillis());
          message.setAuthorid(Integer.parseInt(AppConfig.getAuthorUid(this)));
          message.setAvatar(AppConfig.getAuthorImg(this));
          message.setContent(mCommentContentView.getText().toString().trim());
          message.setCreated_on(TimeUtil.getCurrentTime());
          message.setIsSend(2);
          mWhisperAdapter.addItem(message);
          changeUnexpectedView();
          // The trimmed text is captured in the message before the editor is cleared, so clearing
          // cannot affect what is sent.
          mWhisperPresenter.sendWhisper(mFriendInfo.uid, message);
          mCommentContentView.setText("");
          AsyncHandler.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
              scrollToBottom();
            }
          }, 100);
        }
      }
      break;
      case R.id.edit_comment_editText: {
        ViewUtils.hide(mEmojiLinearLayout, 0);
        ViewUtils.show(mEmojiLinearLayout, 250);
        showInputMethod(0);

      }

      break;

      case R.id.commit_add_emotion: {
        Statistics.getInstance().onEvent("action_click_addemoji", TAG);
        // A collapsed emoji panel is opened and the list scrolled down. Then, if the keyboard is
        // up or the editor focused, the flag is set and the keyboard hidden so the panel stays.
        // Otherwise, with the panel visible, the keyboard is brought back after 100 ms.
        if (mEmojiLinearLayout.getVisibility() == View.GONE) {
          ViewUtils.show(mEmojiLinearLayout, 0);
          AsyncHandler.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
              scrollToBottom();
            }
          }, 100);
        }
        if (mIsInputShow || mCommentContentView.isFocused()) {
          mEmojiClickHideFlag = true;
          hideInputMethod(0);
        } else if (mEmojiLinearLayout.getVisibility() == View.VISIBLE) {
          showInputMethod(100);
        } else {
          AsyncHandler.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
              scrollToBottom();
            }
          }, 100);

        }
      }
      break;
    }

  }


  /**
   * After the given delay, focuses the editor and asks for the soft keyboard. A further 200 ms
   * later it aligns the emoji pager to the keyboard height the proxy reports.
   */
  public void showInputMethod(long time) {
    if (mHandler != null) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (mCommentContentView != null) {
            mCommentContentView.requestFocus();
            imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mCommentContentView, InputMethodManager.SHOW_IMPLICIT);
            AsyncHandler.getUiHandler().postDelayed(new Runnable() {
              @Override
              public void run() {
                mEmojiViewPager.alignInputMehtod(mInputMethodManagerProxy.getSoftInputHeight());
              }
            }, 200);
          }
        }
      }, time);
    }
  }

  private boolean isInputMethodActive() {
    return mCommentContentView.isFocused();
  }

  /**
   * Acts only when the input manager reports itself active. It then hides the keyboard, throttles
   * the emoji button for 1000 ms and clears editor focus 200 ms later, so the next tap refocuses
   * the editor and fires onFocusChange again.
   */
  private void hideInputMethod(long time) {
    if (mHandler != null) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (imm == null) {
            imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          }
          if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mCommentContentView.getApplicationWindowToken(), 0);
            Utils.postClickInterval(mAddEmotion, 1000);
            AsyncHandler.getUiHandler().postDelayed(new Runnable() {
              @Override
              public void run() {
                mCommentContentView.clearFocus();
              }
            }, 200);
          }
        }
      }, time);
    }
  }

  /**
   * Reopens the older-page gate and ends the refresh indicator so the user can retry.
   */
  @Override
  public void OnGetWhisperFailed(String error) {
    isLoadMoreDone = true;
    mRecyclerView.onLoadRefreshDone();
    changeUnexpectedView();
  }

  @Override
  public void OnSendWhisperFailed(String error, WhisperMessage whisperMessage) {
    // The failed message is located by its temporary negative id; state 0 marks it as failed on
    // redraw. Nothing happens if the row is gone.
    final int position = mWhisperAdapter.getPositionById(whisperMessage.getId());
    if (position >= 0) {
      whisperMessage.setIsSend(0);
      mWhisperAdapter.notifyItemChanged(position);
    }
  }

  /**
   * With a network, the empty view is the list placeholder and ordinary chats always show the
   * compose bar. Without one, the no-network view is used and the compose bar hides only when the
   * list is empty, so an existing chat stays writable offline.
   */
  public void changeUnexpectedView() {
    if (NetworkStatusManager.getInstance().isNetworkAvailable(true)) {
      mRecyclerView.changeUnexpectedView(getEmptyView());
      if (mUserType == 1) {
        mPostCommentLayout.setVisibility(View.VISIBLE);
      }
    } else {
      mRecyclerView.changeUnexpectedView(getNoNetView());
      if (mUserType == 1 && mWhisperAdapter.getItemCount()==0) {
        mPostCommentLayout.setVisibility(View.GONE);
      }
    }
  }


  @Override
  public void OnGetWhisperSuccessed(WhisperMessageList whisperMessageList) {
    isLoadMoreDone = true;
    mRecyclerView.onLoadRefreshDone();
    mWhisperAdapter.add(whisperMessageList.mWhisperMessageList);
    changeUnexpectedView();
  }

  /**
   * Newer messages are merged through addExactPosition when the list already has rows; an empty
   * list takes them with a plain add.
   */
  @Override
  public void OnGetLatestWhisperSuccessed(WhisperMessageList whisperMessageList) {
    isLoadMoreDone = true;
    mRecyclerView.onLoadRefreshDone();
    if (mWhisperAdapter.getItemCount() > 0) {
      mWhisperAdapter.addExactPosition(whisperMessageList.mWhisperMessageList);
    } else {
      mWhisperAdapter.add(whisperMessageList.mWhisperMessageList);
    }
    changeUnexpectedView();
  }

  @Override
  public void OnSendWhisperSuccessed(String message, WhisperMessage whisperMsg, long newId) {
    // Builds the conversation summary for the message list: the friend's identity, the sent text
    // and time as last content, the server id, and an unread count of "0", since the user just
    // wrote it.
    MyMessage myMessage = new MyMessage();
    myMessage.setId(newId);
    myMessage.setFrom_uid(Integer.parseInt(mFriendInfo.uid));
    myMessage.setNickname(mFriendInfo.nickName);
    myMessage.setAvatar(mFriendInfo.avatar);
    myMessage.setLast_content(whisperMsg.getContent());
    myMessage.setLast_post(whisperMsg.getCreated_on());
    myMessage.setUnread_count("0");
    AppMessageConfig.setMyMessage(myMessage, this);
    AppMessageConfig.setLastContent(this, mFriendInfo.uid, myMessage.getLast_content());
    // The optimistic row is found by its temporary id and updated in place: the server id replaces
    // it and state 1 marks it as sent. If the row cannot be found, only the stored summary
    // changes.
    int position = mWhisperAdapter.getPositionById(whisperMsg.getId());
    LogUtils.d("dev", position + " content:" + mWhisperAdapter + " " + whisperMsg.getId());
    if (position >= 0) {
      mWhisperAdapter.getItem(position).setId(newId);
      mWhisperAdapter.getItem(position).setIsSend(1);
      mWhisperAdapter.notifyItemChanged(position);
    }
  }

  @Override
  public void smoothToBottom() {
    // Targets the last adapter position; an empty list gives -1, and no scroll is made.
    int pos = mWhisperAdapter.getItemCount() - 1;
    if (pos >= 0) {
      mRecyclerView.smoothScrollToPosition(pos);
    }
  }

  @Override
  public void scrollToBottom() {
    int pos = mWhisperAdapter.getItemCount() - 1;
    int scrollX = mRecyclerView.getScrollX();
    // 用一个很大的偏移量滚动到底部
    mRecyclerView.scrollBy(scrollX, Integer.MAX_VALUE);
  }

}
