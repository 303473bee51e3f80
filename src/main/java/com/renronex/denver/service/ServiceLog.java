/*
 * Appends tagged log lines to a text file under external storage, one file per day, and echoes
 * them to logcat. Because level is fixed at Release, log currently writes nothing. When Debug is
 * set, each call opens, appends, flushes and closes its own writer, so no file handle stays open
 * between calls. If that write fails, the stack trace goes to a separate daily exception file.
 */
package com.renronex.denver.service;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ServiceLog {

    public static final LogLevel level = LogLevel.Release;
    public static final String logDir = Environment.getExternalStorageDirectory() + "/GD Service";

    /**
     * Directory creation errors are only printed, so a missing directory surfaces later as the
     * FileWriter's IOException. The writer appends, with a buffer of 8168 chars.
     */
    private static BufferedWriter openWriter() throws IOException {
        try {
            File makeDir = new File(logDir);
            if (!makeDir.exists()) {
                makeDir.mkdirs();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String fileNameString = "GD Service" + "_" + fileDateStamp() + ".log";
        BufferedWriter writer = new BufferedWriter(new FileWriter(logDir + "/" + fileNameString, true), 8168);
        return writer;
    }

    public static void log(String tag, String message) {

        // Only the Debug level reaches logcat or any file.
        if (level.equals(LogLevel.Debug)) {
            Log.i(tag, message);

            try {
                BufferedWriter writer = openWriter();
                writer.append(timestamp() + "\t" + "GD Service" + "/" + tag + "\t" + message + "\n");
                writer.flush();
                writer.close();
            }
            catch (IOException e) {

                // The directory is checked again because the first failure may come from it being
                // absent. A failure in this fallback write is only printed, so log never throws
                // IOException to its caller.
                File makeDir = new File(logDir);
                if (!makeDir.exists()) {
                    makeDir.mkdirs();
                }
                String exceptionFileNameString = "GD Service" + "_Exception_" + fileDateStamp() + ".log";
                try {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(logDir + "/" + exceptionFileNameString, true), 8168);
                    writer.append(timestamp() + "\t" + "GD Service" + "/Exception" + "\n" + Log.getStackTraceString(e) + "\n");
                    writer.flush();
                    writer.close();
                }
                catch (IOException fall) {
                    fall.printStackTrace();
                }
            }
        }
    }

    /**
     * Eight digits, month then day then year, so all calls on the same day share one file name. If
     * formatting throws, Date.toString() is used instead.
     */
    private static String fileDateStamp() {
        Date date = new Date(System.currentTimeMillis());
        String format = "MMddyyyy";
        try {
            String result = new SimpleDateFormat(format, Locale.ENGLISH).format(date);
            return result;
        }
        catch (Exception e) {
            return date.toString();
        }
    }

    private static String timestamp() {
        Date date = new Date(System.currentTimeMillis());
        // Set a human-friendly format for the date timestamp.
        String format = "MM/dd/yyyy'T'hh:mm:ss";

        // Add the milliseconds.
        format += ".SSS";

        try {
            String result = new SimpleDateFormat(format, Locale.ENGLISH).format(date);
            return result;
        }
        catch (Exception e) {
            return date.toString();
        }
    }

    public enum LogLevel {
        Debug, Release
    }
}
