/*
 * Shows a dialog without a system title whose title, message and two button labels come from
 * fragment arguments. BaseDialog_ reads those arguments and binds the views before initViews
 * copies the texts into them. A click on either button is forwarded to the OnActionListener with
 * the dialog itself, and nothing happens when no listener is set.
 */
package com.telvodor.taxiexplorer.domains.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Dialog with a title, a message and two buttons. The buttons only forward to OnActionListener,
 * which decides whether to dismiss.
 */
@EFragment(R.layout.dialog_base)
public class BaseDialog extends DialogFragment {

    /**
     * Filled from the arguments by BaseDialog_; stays null when the builder did not set it.
     */
    @FragmentArg
    protected String title;

    @FragmentArg
    protected String message;

    @FragmentArg
    protected String textButtonLeft;

    @FragmentArg
    protected String textButtonRight;

    @ViewById(R.id.dialog_base_tv_title)
    protected TextView tvTitle;

    @ViewById(R.id.dialog_base_tv_message)
    protected TextView tvMessage;

    @ViewById(R.id.dialog_base_btn_left)
    protected Button btnLeft;

    @ViewById(R.id.dialog_base_btn_right)
    protected Button btnRight;

    /**
     * Not part of the arguments, so a dialog recreated from saved state has no listener until one
     * is set again.
     */
    private OnActionListener onActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has its own title view.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @AfterViews
    protected void initViews() {
        // The four texts come from the arguments read in onCreate, before the view exists.
        tvTitle.setText(title);
        tvMessage.setText(message);
        btnLeft.setText(textButtonLeft);
        btnRight.setText(textButtonRight);
    }

    @Click(R.id.dialog_base_btn_left)
    protected void btnLeftClicked(View view) {
        // Without a listener a click does nothing and the dialog stays open.
        if (onActionListener != null) {
            onActionListener.onButtonLeftClickListener(this);
        }
    }

    @Click(R.id.dialog_base_btn_right)
    protected void btnRightClicked(View view) {
        if (onActionListener != null) {
            onActionListener.onButtonRightClickListener(this);
        }
    }

    /**
     * Set it before the dialog is shown, or early clicks are lost.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Each callback receives the dialog so the handler can dismiss it or read from it.
     */
    public interface OnActionListener {
        void onButtonLeftClickListener(BaseDialog dialog);

        void onButtonRightClickListener(BaseDialog dialog);
    }
}
