/*
 * Extends NotifyAboutSelectedCityDialog with its lifecycle wiring. onCreate copies the four string
 * arguments into fields, and onCreateView inflates the dialog layout. onViewCreated then notifies
 * this fragment, so onViewChanged finds the views, hooks both buttons to btn1Clicked and
 * btn2Clicked, and runs initViews. onDestroyView drops the view references so they aren't held
 * past the view's life. FragmentBuilder_ puts the strings into an arguments Bundle that build()
 * attaches to a new instance, so the values are kept when the fragment is recreated.
 */
package com.telvodor.taxiexplorer.domains.main;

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
 * Subclass that reads the arguments, inflates dialog_notify_about_selected_city, binds the views
 * and wires the buttons. Create it through builder().
 */
public final class NotifyAboutSelectedCityDialog_
    extends NotifyAboutSelectedCityDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys written by FragmentBuilder_ and read by injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    public static final String MESSAGE_ARG = "message";
    public static final String TEXT_BUTTON1_ARG = "textButton1";
    public static final String TEXT_BUTTON2_ARG = "textButton2";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout; internalFindViewById searches only beneath it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in the activity. Registration happens in init_; the notification
        // comes later, from onViewCreated.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the superclass's view if it makes one. Only when that is null is the layout
        // inflated here, with attachToRoot false, because the returned view is attached by the
        // caller.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_notify_about_selected_city, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and the bound fields. onViewChanged sets them again if the view is
        // recreated.
        contentView_ = null;
        tvTitle = null;
        tvMessage = null;
        btn1 = null;
        btn2 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, before any view exists, so initViews already sees them.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Comes after onCreateView has stored contentView_; sooner, every lookup would return
        // null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NotifyAboutSelectedCityDialog_.FragmentBuilder_ builder() {
        return new NotifyAboutSelectedCityDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.dialog_notify_tv_title));
        tvMessage = ((TextView) hasViews.internalFindViewById(R.id.dialog_notify_tv_message));
        btn1 = ((Button) hasViews.internalFindViewById(R.id.dialog_notify_btn_1));
        btn2 = ((Button) hasViews.internalFindViewById(R.id.dialog_notify_btn_2));
        if (btn1!= null) {
            btn1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NotifyAboutSelectedCityDialog_.this.btn1Clicked(view);
                }

            }
            );
        }
        if (btn2!= null) {
            btn2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NotifyAboutSelectedCityDialog_.this.btn2Clicked(view);
                }

            }
            );
        }
        // Called last, after the fields and handlers are set, because initViews uses all four
        // views directly.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing key leaves the field unchanged.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                // getString returns null for a key stored with null, so title(null) leaves title
                // null.
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(MESSAGE_ARG)) {
                message = args_.getString(MESSAGE_ARG);
            }
            if (args_.containsKey(TEXT_BUTTON1_ARG)) {
                textButton1 = args_.getString(TEXT_BUTTON1_ARG);
            }
            if (args_.containsKey(TEXT_BUTTON2_ARG)) {
                textButton2 = args_.getString(TEXT_BUTTON2_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NotifyAboutSelectedCityDialog_.FragmentBuilder_, NotifyAboutSelectedCityDialog>
    {


        @Override
        public NotifyAboutSelectedCityDialog build() {
            // Each build makes a new instance but attaches the builder's own args Bundle. Two
            // builds from one builder therefore share that Bundle.
            NotifyAboutSelectedCityDialog_ fragment_ = new NotifyAboutSelectedCityDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NotifyAboutSelectedCityDialog_.FragmentBuilder_ title(String title) {
            // Stored under TITLE_ARG and read back in onCreate.
            args.putString(TITLE_ARG, title);
            return this;
        }

        public NotifyAboutSelectedCityDialog_.FragmentBuilder_ message(String message) {
            args.putString(MESSAGE_ARG, message);
            return this;
        }

        public NotifyAboutSelectedCityDialog_.FragmentBuilder_ textButton1(String textButton1) {
            args.putString(TEXT_BUTTON1_ARG, textButton1);
            return this;
        }

        public NotifyAboutSelectedCityDialog_.FragmentBuilder_ textButton2(String textButton2) {
            args.putString(TEXT_BUTTON2_ARG, textButton2);
            return this;
        }

    }

}
