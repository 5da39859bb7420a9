/*
 * Logs Android messages tagged with the calling method. Most methods throw and catch a fresh
 * Exception only to read its stack trace, where element 0 is the logging method and element 1 is
 * its caller; that caller's string form becomes the log tag.
 */
package com.obleno.debug;

import android.util.Log;

public class Awp
{
    public static void error(String msg)
    {
        try
        {
            throw new Exception();
        }
        catch (Exception e)
        {

            StackTraceElement trace[] = e.getStackTrace();
            String allStack="";
            // Frames from index 1 outward are joined, each followed by " | ", so the message
            // carries the whole call chain above this method.
            for(int idTrace = 1 ; idTrace < trace.length ; idTrace++)
            {
                allStack +=trace[idTrace].toString() + " | ";
            }
            // A trace with one frame or fewer has no caller to use as a tag, so nothing is logged.
            if (trace.length > 1)
                Log.e(trace[1].toString(), msg+" -> "+allStack);
        }

    }

    public static void debugWithCaller(String txt)
    {
        try
        {
            throw new Exception();
        }
        catch (Exception e)
        {

            StackTraceElement trace[] = e.getStackTrace();
            if (trace.length > 1)
                Log.d(trace[1].toString(), txt);
        }

    }

    public static void info(String msg)
    {
        try
        {
            throw new Exception();
        }
        catch (Exception e)
        {

            StackTraceElement trace[] = e.getStackTrace();
            if (trace.length > 1)
                Log.i(trace[1].toString(), msg);
        }

    }
    public static void debug(String s)
    {
        // Empty strings are dropped, and a null argument throws NullPointerException from equals;
        // this method uses a fixed tag instead of the caller.
        if(!s.equals(""))
            Log.v("obleno phantom debug", s);
    }

    public static void info()
    {
        try
        {
            throw new Exception();
        }
        catch (Exception e)
        {

            StackTraceElement trace[] = e.getStackTrace();
            if (trace.length > 1)
                Log.i(trace[1].toString(), "::info");
        }
    }

    public static void d(Object o)
    {
        try
        {
            throw new Exception();
        }
        catch (Exception e)
        {

            StackTraceElement trace[] = e.getStackTrace();
            // Concatenating with "" turns the object into text, so null logs as "null".
            if (trace.length > 1)
                Log.i(trace[1].toString(), o+"");
        }

    }

}
