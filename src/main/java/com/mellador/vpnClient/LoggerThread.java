package com.mellador.vpnClient;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class LoggerThread extends Thread
{
    final String      tag;
    final InputStream is;
    final boolean     closeInput;

    public LoggerThread(String desc, InputStream is, boolean closeInput)
    {
        tag = desc;
        this.is = is;
        this.closeInput = closeInput;
        setName(desc);
    }

    @Override
    public final void run()
    {
        LineNumberReader lnr;

        try
        {
            lnr = new LineNumberReader(new InputStreamReader(is), 256);
            String line;
            while ((line = lnr.readLine()) != null)
            {
                Log.d(tag, line);
                onLogLine(line);
            }
        }
        catch (Exception e)
        {
            Log.e(tag, "error", e);
        }
        finally
        {
            if (closeInput)
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            Log.i(tag, "terminated");
            onTerminate();
        }
    }

    /**
     * Called for every line after it is logged. May be overridden to handle the log line.
     * 
     * @param line the line read from the stream
     */
    protected void onLogLine(String line)
    {
    }

    /**
     * Called when the thread terminates. May be overridden to perform any cleanup on
     * thread termination.
     */
    protected void onTerminate()
    {
    }
}
