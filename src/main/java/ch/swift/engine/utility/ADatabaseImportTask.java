/*
 * Base of the tasks that import data files into the database. DatabaseHelper reports its progress
 * through publishProgress(type, progress, max, count): type is the imported file ("question" for
 * questions), progress in percent, count rows of max done. The subclass turns that into
 * AsyncTask progress (Integer values).
 */
package ch.swift.engine.utility;

import android.os.AsyncTask;

public abstract class ADatabaseImportTask extends AsyncTask<Integer, Integer, Void> {

    public abstract void publishProgress(String type, int progress, int max, int count);
}
