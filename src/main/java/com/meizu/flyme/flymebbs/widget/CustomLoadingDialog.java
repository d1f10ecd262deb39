package com.meizu.flyme.flymebbs.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;

/**
 * A small dialog with a spinning progress view and a line of text (the dialog's title).
 */
public class CustomLoadingDialog extends Dialog {

    private TextView mMessageView;
    private CharSequence mMessage;

    public CustomLoadingDialog(Context context) {
        super(context, R.style.CustomLoadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_loading_dialog);
        mMessageView = (TextView) findViewById(R.id.custom_loading_dialog_message);
        if (mMessage == null) {
            mMessage = getContext().getString(R.string.custom_loading_dialog_default);
        }
        mMessageView.setText(mMessage);
    }

    /**
     * The title is shown under the progress view instead of in a title bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        mMessage = title;
        if (mMessageView != null) {
            mMessageView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }
}
