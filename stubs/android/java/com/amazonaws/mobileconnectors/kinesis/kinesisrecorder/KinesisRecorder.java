// Stand-in for the AWS Kinesis recorder (com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder):
// saved records stay in memory per stream (Kinesis is not reached, so submitting sends nothing).
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KinesisRecorder {
    private final List<String[]> records = Collections.synchronizedList(new ArrayList<String[]>());

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
    }

    public void saveRecord(String data, String streamName) {
        records.add(new String[] {streamName, data});
    }

    public void submitAllRecords() {
    }

    /** Saved records as {stream, data} pairs. */
    public List<String[]> getRecords() {
        return records;
    }
}
