/*
 * Holds a lazily created single instance carrying partner credentials, plus static helpers for a
 * permission check and for compressing and decompressing byte data. The compression pair picks its
 * codec by reflection: compressStringWith wraps an in-memory sink in the given OutputStream
 * subclass, and decompressBytesWith wraps an in-memory source in the given InputStream subclass.
 * gzipString, gunzipBytes and inflate fix the codec and turn any exception into a null result.
 */
package com.ixberia;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
Primary Authentication Credentials


You must set 'partnerId' and 'partnerSecret' to the partner's API credentials.
 */
public class AppCredentials
{
    /**
     * The instance is created on the first call and the same object is returned afterwards, so
     * credentials set on it are seen by every later caller of getInstance.
     */
    public static AppCredentials getInstance() {
        if (instance == null) {
            instance = new AppCredentials();
        }

        return instance;
    }

    private static AppCredentials instance;


    /**
     * Package-private and null until assigned; the request code reads this and partnerSecret for
     * both the Authorization header and the request body.
     */
    String partnerId;

    String partnerSecret;

    private AppCredentials()
    {

    }

    public static boolean hasPermission(final Context context, final String permission_id)
    {

        // checkCallingOrSelfPermission grants if either the calling process over IPC or this app
        // itself holds the permission.
        int permission = context.checkCallingOrSelfPermission(permission_id);


        if (permission == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Compresses the UTF-8 bytes of text through any stream class that has a constructor
     * taking a single OutputStream. Returns null for null input.
     */
    public static byte[] compressStringWith(String text, Class<? extends OutputStream> streamClass) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
    {

        if (text == null)
            return null;

        ByteArrayOutputStream arr = new ByteArrayOutputStream();

        // getDeclaredConstructor matches only a constructor declared with exactly one OutputStream
        // parameter; a class without one throws NoSuchMethodException, which gzipString turns into
        // null.
        OutputStream zipper = streamClass.getDeclaredConstructor(OutputStream.class).newInstance(arr);

        byte[] dataToCompress = text.getBytes("UTF-8");

        try
        {
            zipper.write(dataToCompress);
        }
        finally
        {
            // Closing writes the codec's trailing bytes into arr (for gzip, the CRC and length),
            // so toByteArray must run after close or the output would be truncated.
            zipper.close();
        }

        return arr.toByteArray();
    }

    public static byte[] gzipString(String instring)
    {

        try
        {
            return compressStringWith(instring, GZIPOutputStream.class);

        } catch (Exception e)
        {
            // A null result means either null input or a failure, and callers cannot tell the two
            // apart.
            return null;
        }
    }

    public static byte[] decompressBytesWith(byte[] dataToUncompress, Class<? extends InputStream> streamClass) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
    {

        if (dataToUncompress == null)
            return null;

        ByteArrayInputStream inputData = new ByteArrayInputStream(dataToUncompress);

        InputStream unzipper = streamClass.getDeclaredConstructor(InputStream.class).newInstance(inputData);

        // 4kb buffer approach
        ByteArrayOutputStream arr = new ByteArrayOutputStream(dataToUncompress.length);

        byte[] buf = new byte[4096];

        int len;

        try
        {
            // Reads up to 4096 bytes per call until read returns -1; the output buffer starts at
            // the compressed length and grows as needed, so 1,000 compressed bytes expanding to
            // 10,000 cause several regrowths.
            while ((len = unzipper.read(buf)) != -1)
            {
                arr.write(buf, 0, len);
            }
        }
        finally
        {
            unzipper.close();
        }

        return arr.toByteArray();
    }

    public static byte[] gunzipBytes(byte[] dataToUncompress)
    {

        try
        {
            return decompressBytesWith(dataToUncompress, GZIPInputStream.class);

        } catch (Exception e)
        {
            return null;
        }
    }


    public static byte[] inflate(byte[] dataToUncompress)
    {

        try
        {
            // InflaterInputStream with its default Inflater expects zlib-wrapped deflate data;
            // gzip or raw deflate input fails here and yields null.
            return decompressBytesWith(dataToUncompress, InflaterInputStream.class);

        } catch (Exception e)
        {
            return null;
        }
    }

}
