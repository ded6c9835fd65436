/*
 * Ships Puree log batches to an Amazon Kinesis stream through a KinesisRecorder. init must run
 * first: it builds the recorder in a private app directory and reads the stream name, and both are
 * kept in static fields shared by every instance. send walks the JSON array one element per
 * AsyncTask, flattening each log object and saving it to the recorder's local store. When the
 * iterator is exhausted, a final task submits all saved records and then completes the stored
 * AsyncResult.
 */
package jp.sydatro.android.util.puree.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.cookpad.puree.async.AsyncResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.AwsClient;
import jp.sydatro.android.util.puree.PureeLoggingManager;

public class KinesisStreamManager extends AwsClient implements PureeLoggingManager {

    /**
     * Static, so a later init on any instance replaces the recorder and stream used by all of
     * them.
     */
    private static KinesisRecorder mRecorder = null;
    private static String mStream = null;
    /**
     * Overwritten by each send; the submit task completes whichever result is stored when it
     * finishes.
     */
    private AsyncResult mResult = null;

    @Override
    public void init(final Context context) {
        mRecorder = new KinesisRecorder(
                context.getDir(context.getString(R.string.kinesis_directory), Context.MODE_PRIVATE),
                Regions.US_WEST_2, getCredentialsProviderOfUsWest2(context));
        mStream = context.getString(R.string.kinesis_stream);
    }

    @Override
    public void send(JsonElement jsonArray, AsyncResult result) {
        // A non-array batch returns here without touching the result.
        if (!jsonArray.isJsonArray()) {
            return;
        }
        mResult = result;
        // Starts the chain; the array is read through this one iterator across all the tasks.
        saveRecursively(((JsonArray) jsonArray).iterator());
    }

    // Saves one record per task, then submits everything once the iterator is exhausted.
    private void saveRecursively(final Iterator<JsonElement> iterator) {
        if (iterator.hasNext()) {
            new AsyncSaveRecords().execute(iterator);
        } else {
            new AsyncSendRecords().execute();
        }
    }

    private class AsyncSaveRecords extends AsyncTask<Iterator<JsonElement>, Void, Iterator<JsonElement>> {

        @SafeVarargs
        @Override
        protected final Iterator<JsonElement> doInBackground(Iterator<JsonElement>... iterators) {
            // Each element must be a JSON object, or this cast fails in the background task.
            JsonObject logJson = (JsonObject) iterators[0].next();
            mRecorder.saveRecord(extract(logJson), mStream);

            // Handing back the same iterator lets onPostExecute continue from the next element.
            return iterators[0];
        }

        @Override
        protected void onPostExecute(final Iterator<JsonElement> jsonElements) {
            // Runs on the main thread, so each record's save is scheduled only after the previous
            // one finished, which keeps records in array order.
            saveRecursively(jsonElements);
        }
    }

    private class AsyncSendRecords extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Submits all records the recorder holds on disk, not only this batch's.
                mRecorder.submitAllRecords();
            } catch (AmazonClientException e) {
                // A client failure is only reported; onPostExecute still calls success.
                ExceptionReport.log(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            // Skipped when send was given a null result.
            if (mResult != null) {
                mResult.success();
            }
        }
    }

    // Copies the entries of the parameter maps up to the top level of the log object.
    private String extract(final JsonObject logJson) {
        // An absent map gives null and is skipped.
        JsonObject stringParams = logJson.getAsJsonObject("stringParams");
        if (stringParams != null) {
            for (Map.Entry<String, JsonElement> entry : stringParams.entrySet()) {
                // add replaces any existing key of the same name, and the nested map stays in
                // place; e.g. {"event_name":"x","stringParams":{"a":"b"}} becomes
                // {"event_name":"x","stringParams":{"a":"b"},"a":"b"}.
                logJson.add(entry.getKey(), entry.getValue());
            }
        }

        JsonObject integerParams = logJson.getAsJsonObject("integerParams");
        if (integerParams != null) {
            for (Map.Entry<String, JsonElement> entry : integerParams.entrySet()) {
                logJson.add(entry.getKey(), entry.getValue());
            }
        }

        // Applied last, so a boolean param wins over a string or integer param with the same key.
        JsonObject booleanParams = logJson.getAsJsonObject("booleanParams");
        if (booleanParams != null) {
            for (Map.Entry<String, JsonElement> entry : booleanParams.entrySet()) {
                logJson.add(entry.getKey(), entry.getValue());
            }
        }

        // The flattened object's JSON text is the record payload.
        return logJson.toString();
    }
}
