/*
 * Gives callers the UI, computation and I/O RxJava schedulers behind one interface.
 */
package com.telvodor.taxiexplorer.utils.rx;

import io.reactivex.Scheduler;

public interface SchedulerProvider {

    Scheduler ui();

    Scheduler computation();

    Scheduler io();
}
