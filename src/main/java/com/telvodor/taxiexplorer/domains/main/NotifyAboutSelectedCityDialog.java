package com.telvodor.taxiexplorer.domains.main;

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
 * Notice about the city chosen from the location, with two choices (select another city, keep
 * this one). The buttons only forward to OnActionListener, which decides whether to dismiss.
 */
@EFragment(R.layout.dialog_notify_about_selected_city)
public class NotifyAboutSelectedCityDialog extends DialogFragment {

    @FragmentArg
    protected String title;

    @FragmentArg
    protected String message;

    @FragmentArg
    protected String textButton1;

    @FragmentArg
    protected String textButton2;

    @ViewById(R.id.dialog_notify_tv_title)
    protected TextView tvTitle;

    @ViewById(R.id.dialog_notify_tv_message)
    protected TextView tvMessage;

    @ViewById(R.id.dialog_notify_btn_1)
    protected Button btn1;

    @ViewById(R.id.dialog_notify_btn_2)
    protected Button btn2;

    private OnActionListener onActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has its own title view.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @AfterViews
    protected void initViews() {
        tvTitle.setText(title);
        tvMessage.setText(message);
        btn1.setText(textButton1);
        btn2.setText(textButton2);
    }

    @Click(R.id.dialog_notify_btn_1)
    protected void btn1Clicked(View view) {
        if (onActionListener != null) {
            onActionListener.onButton1ClickListener(this);
        }
    }

    @Click(R.id.dialog_notify_btn_2)
    protected void btn2Clicked(View view) {
        if (onActionListener != null) {
            onActionListener.onButton2ClickListener(this);
        }
    }

    /**
     * Set it before the dialog is shown, or early clicks are lost.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onButton1ClickListener(NotifyAboutSelectedCityDialog dialog);

        void onButton2ClickListener(NotifyAboutSelectedCityDialog dialog);
    }
}
