/*
 * Turns strings, byte arrays and file contents into MD5 digests written as upper-case hexadecimal,
 * 32 characters for the 16-byte digest. getMD5Str encodes the string as UTF-8 and hands it to
 * getDataMD5, while getFileMD5 memory-maps the whole file into the digest. Both paths format each
 * byte through appendHexPair using the hexDigits table. Failures are logged or ignored and
 * reported as a null result.
 */
package com.meizu.flyme.flymebbs.encryption;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final String TAG = "MD5-->";
    /**
     * Index i holds the hex digit for value i, so letters come out as A to F.
     */
    private static char hexDigits[] = {'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * * 将字符串转为MD5
     */
    public static String getMD5Str(String str) {
        String md5Value = null;
        try {
            // Fixed UTF-8 encoding makes the digest independent of the platform's default charset.
            md5Value = getDataMD5(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return md5Value;
    }

    /**
     * * 将文件内容转为MD5
     */
    public static String getFileMD5(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // Maps the file read-only from offset 0 for file.length() bytes, so one update hashes
            // all of it; FileChannel.map rejects sizes above Integer.MAX_VALUE, which ends in the
            // catch and a null return.
            md.update(fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length()));
            return bufferToHex(md.digest());
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Runs on every path, including after the return inside the try, so the stream is
            // closed whether hashing succeeded or not.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    Log.e(TAG, e1.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * * 将二进制数据转为MD5
     */
    public static String getDataMD5(byte[] data) {

        String md5Value = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bMD5Value = messageDigest.digest(data);
            StringBuffer strMD5 = new StringBuffer();
            for (byte b : bMD5Value) {
                appendHexPair(b, strMD5);
            }
            md5Value = strMD5.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return md5Value;
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * The one-argument form passes offset 0 and the full length, so the whole digest is formatted.
     */
    private static String bufferToHex(byte bytes[], int offset, int length) {
        // Capacity is 2*length because each byte becomes two characters.
        StringBuffer stringbuffer = new StringBuffer(2 * length);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            appendHexPair(bytes[i], stringbuffer);
        }
        return stringbuffer.toString();
    }

    public static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking with 0xf0 before shifting keeps sign extension out for negative bytes; for
        // example, (byte)0xA7 gives 0xA0 >> 4 = 10, which is 'A', and 0x7, which is '7', so "A7".
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

}
