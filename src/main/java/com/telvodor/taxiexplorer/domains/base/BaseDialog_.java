/*
 * Extends BaseDialog with the lifecycle steps its annotations need: onCreate copies the argument
 * bundle into the fields, onCreateView inflates dialog_base, and onViewCreated binds the views,
 * wires both buttons and calls initViews. onDestroyView drops the view references again. Instances
 * come from builder(), whose setters write the same keys that onCreate reads back.
 */
package com.telvodor.taxiexplorer.domains.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the arguments, inflates dialog_base, binds the views and wires the
 * buttons. Create it through builder().
 */
public final class BaseDialog_
    extends BaseDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys written by FragmentBuilder_ and read by injectFragmentArguments_; they match the
     * field names.
     */
    public static final String TITLE_ARG = "title";
    public static final String MESSAGE_ARG = "message";
    public static final String TEXT_BUTTON_LEFT_ARG = "textButtonLeft";
    public static final String TEXT_BUTTON_RIGHT_ARG = "textButtonRight";
    /**
     * Carries the view-change notice from onViewCreated to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView; null outside the view lifecycle.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only during init_ and super.onCreate so this fragment registers on its own
        // notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are copied into the fields here, before any view exists.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            // Lookups before onCreateView or after onDestroyView return null.
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When super supplies no view, dialog_base is inflated without attaching it to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_base, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and its fields are released so none outlive the view; onViewCreated binds them
        // again for a new view.
        contentView_ = null;
        tvTitle = null;
        tvMessage = null;
        btnLeft = null;
        btnRight = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use is builder().title(t).message(m).textButtonLeft(l).textButtonRight(r).build().
     */
    public static BaseDialog_.FragmentBuilder_ builder() {
        return new BaseDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.dialog_base_tv_title));
        tvMessage = ((TextView) hasViews.internalFindViewById(R.id.dialog_base_tv_message));
        btnLeft = ((Button) hasViews.internalFindViewById(R.id.dialog_base_btn_left));
        btnRight = ((Button) hasViews.internalFindViewById(R.id.dialog_base_btn_right));
        // Click handlers are attached only to buttons found in the layout.
        if (btnLeft!= null) {
            btnLeft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseDialog_.this.btnLeftClicked(view);
                }

            }
            );
        }
        if (btnRight!= null) {
            btnRight.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseDialog_.this.btnRightClicked(view);
                }

            }
            );
        }
        // Runs last, after the fields and click handlers are set.
        initViews();
    }

    private void injectFragmentArguments_() {
        // Null when the dialog was built without arguments, in which case the fields keep their
        // defaults.
        Bundle args_ = getArguments();
        // A missing key leaves the field unchanged.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(MESSAGE_ARG)) {
                message = args_.getString(MESSAGE_ARG);
            }
            if (args_.containsKey(TEXT_BUTTON_LEFT_ARG)) {
                textButtonLeft = args_.getString(TEXT_BUTTON_LEFT_ARG);
            }
            if (args_.containsKey(TEXT_BUTTON_RIGHT_ARG)) {
                textButtonRight = args_.getString(TEXT_BUTTON_RIGHT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BaseDialog_.FragmentBuilder_, BaseDialog>
    {


        @Override
        public BaseDialog build() {
            // The dialog is created as BaseDialog_ but returned as BaseDialog.
            BaseDialog_ fragment_ = new BaseDialog_();
            // The bundle filled by the setters becomes the fragment's arguments, read back in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BaseDialog_.FragmentBuilder_ title(String title) {
            // Calling a setter twice keeps the last value.
            args.putString(TITLE_ARG, title);
            return this;
        }

        public BaseDialog_.FragmentBuilder_ message(String message) {
            args.putString(MESSAGE_ARG, message);
            return this;
        }

        public BaseDialog_.FragmentBuilder_ textButtonLeft(String textButtonLeft) {
            args.putString(TEXT_BUTTON_LEFT_ARG, textButtonLeft);
            return this;
        }

        public BaseDialog_.FragmentBuilder_ textButtonRight(String textButtonRight) {
            args.putString(TEXT_BUTTON_RIGHT_ARG, textButtonRight);
            return this;
        }

    }

}
