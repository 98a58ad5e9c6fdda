/*
 * A single Otto bus that enforces the main thread. Posts from other threads are queued onto the
 * main looper through mainHandler, so subscribers always run on the main thread. A background post
 * returns before its subscribers run.
 */
package garvevex.common;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Single process-wide bus. register logs IllegalArgumentException instead of throwing it. unregister logs any
 * Exception.
 */
public final class BusProvider extends Bus {
    private static final Bus instance = new BusProvider();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BusProvider() {
        // ThreadEnforcer.MAIN makes the inherited register, unregister and post insist on the main
        // thread, which is why post hops threads.
        super(ThreadEnforcer.MAIN, "default");
    }

    public static Bus getInstance() {
        return instance;
    }

    @Override
    public void register(Object o) {
        try {
            super.register(o);
        } catch (IllegalArgumentException e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void unregister(Object o) {
        try {
            super.unregister(o);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    // Always hands the event to the bus on the main thread.
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // BusProvider.super calls Bus.post from inside the Runnable rather than this
                    // override, so the queued event is delivered directly instead of being posted
                    // again.
                    BusProvider.super.post(event);
                }
            });
        }
    }
}
