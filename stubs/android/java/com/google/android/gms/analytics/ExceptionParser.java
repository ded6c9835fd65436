// Stand-in for Google Analytics v3 (com.google.android.gms.analytics.ExceptionParser): turns an uncaught exception
// into a report description.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
