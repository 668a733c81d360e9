package com.telvodor.taxiexplorer;

/**
 * The application class named in the manifest. getInstance() returns the running instance once
 * onCreate has started.
 */
public final class MainApplication_
    extends MainApplication
{

    private static MainApplication INSTANCE_;

    public static MainApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }
}
