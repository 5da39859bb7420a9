package com.obleno.sdk.internal;

import android.util.Log;

import com.obleno.sdk.LoggingBehavior;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Writes the SDK's log lines to android.util.Log for the enabled {@link LoggingBehavior}s only.
 * Developer errors are enabled from the start.
 */
public final class Logger {

    private static final Set<LoggingBehavior> mLoggingBehaviors =
            Collections.synchronizedSet(EnumSet.of(LoggingBehavior.DEVELOPER_ERRORS));

    private Logger() {
    }

    public static void log(LoggingBehavior behavior, String tag, String msg) {
        if (!isLoggingBehaviorEnabled(behavior)) {
            return;
        }
        if (behavior == LoggingBehavior.ERRORS || behavior == LoggingBehavior.DEVELOPER_ERRORS) {
            Log.e(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return mLoggingBehaviors.contains(behavior);
    }

    /**
     * A copy, so later changes to the enabled set do not show through it.
     */
    public static Set<LoggingBehavior> getLoggingBehaviors() {
        Set<LoggingBehavior> behaviors = EnumSet.noneOf(LoggingBehavior.class);
        synchronized (mLoggingBehaviors) {
            behaviors.addAll(mLoggingBehaviors);
        }
        return Collections.unmodifiableSet(behaviors);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        mLoggingBehaviors.add(behavior);
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
        mLoggingBehaviors.remove(behavior);
    }

    public static void clearLoggingBehaviors() {
        mLoggingBehaviors.clear();
    }
}
