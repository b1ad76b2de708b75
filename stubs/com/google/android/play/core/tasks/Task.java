/* Stand-in for Play Core's Task (app store library, not served): the result of a store request. */
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {

    public abstract boolean isSuccessful();

    /** Throws RuntimeExecutionException when the request failed. */
    public abstract ResultT getResult();

    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
