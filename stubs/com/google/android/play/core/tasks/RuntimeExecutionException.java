/* Stand-in for Play Core's RuntimeExecutionException (app store library, not served). */
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
