package jp.sydatro.android.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.lib.ExceptionReport;

import org.apache.commons.io.IOUtils;

/**
 * Provides a function to get lines of text from a text file.
 */
public class TextReader {

    /**
     * Gets lines of text from a specified text file and returns a list.
     * @param path Path to directory that contains a text file to be read
     * @param fileName Name of a text file to be read
     * @return List of string lines
     */
    public static List<String> getLines(String path, String fileName) {
        // Any IO failure is logged, and the lines read so far are returned, which is an empty list
        // if the file could not be opened.
        List<String> textLines = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(new File(path, fileName)));
            String line;
            while ((line = br.readLine()) != null) {
                textLines.add(line);
            }
        } catch (IOException e) {
            ExceptionReport.log(e);
        } finally {
            // br stays null when opening fails, and closeQuietly accepts that.
            IOUtils.closeQuietly(br);
        }
        return textLines;
    }

}
