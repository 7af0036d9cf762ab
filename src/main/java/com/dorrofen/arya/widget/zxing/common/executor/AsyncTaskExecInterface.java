/*
 * Abstracts how an AsyncTask is started with its typed varargs parameters.
 */
package com.dorrofen.arya.widget.zxing.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
