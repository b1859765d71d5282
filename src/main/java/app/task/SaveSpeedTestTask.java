/*
 * Inserts one speed-test result through a Room insertion adapter, inside a transaction on a
 * background thread. The new row id and the result then go to a listener on the main thread. The
 * id passes from doInBackground to onPostExecute through the rowId field.
 */
package app.task;

import android.os.AsyncTask;

import androidx.room.EntityInsertionAdapter;

import app.cache.CacheStore;
import app.cache.SpeedTestDaoImpl;
import app.core.helpers.CommonHelpers;
import app.model.SpeedTestResult;

/**
 * Saves a {@link SpeedTestResult} to the specified {@link CacheStore}.
 */
public class SaveSpeedTestTask extends AsyncTask<Void, Void, SpeedTestResult> {

    public SpeedTestResult result;
    public ResultListener listener;
    public CacheStore database;
    public long rowId;

    public SaveSpeedTestTask(SpeedTestResult result, ResultListener listener, CacheStore database) {
        this.result = result;
        this.listener = listener;
        this.database = database;
    }

    @Override
    public SpeedTestResult doInBackground(Void[] params) {
        if (result == null) {
            // nothing to save
            CommonHelpers.logDebug("SaveSpeedTestResultTask", "Received a NULL SpeedTestResult");
            return null;
        }

        // The store must be a SpeedTestDaoImpl; any other CacheStore makes this cast throw.
        SpeedTestDaoImpl dao = (SpeedTestDaoImpl) database;
        dao.database.beginTransaction();
        long insertedId;
        try {
            // insert inside a transaction; the adapter releases its shared statement afterwards
            EntityInsertionAdapter<SpeedTestResult> adapter = dao.insertionAdapter;
            insertedId = adapter.insertAndReturnId(result);
            // Reached only if the insert did not throw; endTransaction then commits, and otherwise
            // it rolls back.
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        rowId = insertedId;
        return result;
    }

    @Override
    public void onPostExecute(SpeedTestResult result) {
        // With a null result the listener still runs, receiving row id 0 and null.
        if (listener != null) {
            listener.onResult(rowId, result);
        }
    }

    public interface ResultListener {
        void onResult(long rowId, SpeedTestResult result);
    }
}
