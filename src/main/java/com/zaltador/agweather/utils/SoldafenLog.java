package com.zaltador.agweather.utils;

import android.content.Context;
import android.os.Environment;

import com.soldafen.library.AndroidLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SoldafenLog
{
    /** True if we are debugging */
    public static final boolean D = true;

    /** Class tag */
    private static final String TAG = "SoldafenLog";

    private File sdCard = null, dir = null, file = null;

    private String filename = "LOG";

    private FileOutputStream fileOutputStream = null;

    /**
     * The context is not used, and the file is always LOG.txt under the Soldafen directory.
     */
    public SoldafenLog(Context context)
    {
        this.sdCard = Environment.getExternalStorageDirectory();
        dir = new File(this.sdCard.getAbsolutePath() + "/Soldafen");
        dir.mkdirs(); // create directory if not exist
        file = new File(dir, filename + ".txt");

        try
        {
            // Opened in append mode so earlier entries survive. If opening fails, the stream stays
            // null and every write is skipped.
            fileOutputStream = new FileOutputStream(file, true);
        }
        catch (FileNotFoundException e)
        {
            AndroidLog.printStackTrace(TAG, e);
        }
    }

    /**
     * Constructor for Log will instantiate a new log file with the name
     * passed in through the param and a .txt extension.
     * 
     * @param fileName
     *            - file name of the log.
     */
    public SoldafenLog(String fileName)
    {
        this.sdCard = Environment.getExternalStorageDirectory();
        dir = new File(this.sdCard.getAbsolutePath() + "/Soldafen");
        dir.mkdirs(); // create directory if not exist
        file = new File(dir, fileName + ".txt");

        try
        {
            fileOutputStream = new FileOutputStream(file, true);
        }
        catch (FileNotFoundException e)
        {
            AndroidLog.printStackTrace(TAG, e);
        }
    }

    /**
     * Appends a line to the log file.
     * 
     * @param body
     *            - The log body to write.
     */
    public void writeBTLog(String body)
    {
        // String.valueOf turns a null body into the text "null" instead of throwing.
        StringBuilder str = new StringBuilder(String.valueOf(body));
        str.append('\n');

        try
        {
            if (fileOutputStream != null)
                fileOutputStream.write(str.toString().getBytes());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
