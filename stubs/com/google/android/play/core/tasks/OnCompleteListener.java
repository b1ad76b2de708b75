/* Stand-in for Play Core's OnCompleteListener (app store library, not served). */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {

    void onComplete(Task<ResultT> task);
}
