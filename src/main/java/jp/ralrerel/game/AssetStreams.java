/*
 * Reads packaged raw resources, and reads and writes save files named with a ".dat" suffix in
 * app-private storage. A save is staged: beginWrite or beginStreamWrite stores a name and offset
 * in static fields and returns an in-memory buffer, then flushToFile splices that buffer into the
 * existing file at that offset. Save bytes are masked with a 12-byte additive key indexed by file
 * position mod 12 whenever the API level is below 23 or BoeiU.encMode is 1.
 */
package jp.ralrerel.game;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class AssetStreams
{
    /**
     * Pending write shared by the begin methods and flushToFile; a second begin call replaces it
     * before any flush.
     */
    private static ByteArrayOutputStream buffer;
    private static String fileName;
    private static int startOffset;

    public static void flushToFile()
    {
        try
        {
            byte fileData[] = new byte[0x100000];
            byte newData[] = buffer.toByteArray();
            // End of the new data in the file. Example: startOffset 10 and 20 new bytes give 30,
            // so the rewrite keeps bytes 0-9, writes the 20 new bytes, then keeps bytes 30 onward.
            int i = startOffset + newData.length;
            String s = (new StringBuilder(String.valueOf(fileName))).append(".dat").toString();
            InputStream inputstream = GameActivity.appContext.openFileInput(s);
            int j = inputstream.read(fileData, 0, 0x100000);
            inputstream.close();
            // Mode 0 truncates the file, so the head and tail must both be written back.
            OutputStream outputstream = GameActivity.appContext.openFileOutput(s, 0);
            // The head is copied in its stored form, so it is not masked again.
            if(startOffset > 0)
                outputstream.write(fileData, 0, startOffset);
            // Passing startOffset as the phase masks buffer byte k with the key byte for file
            // position startOffset + k, which is what openSaveDataInput expects.
            if(Build.VERSION.SDK_INT < 23 || BoeiU.encMode == 1)
                encrypt(newData, startOffset, newData.length);
            outputstream.write(newData);
            if(i < j)
            {
                int k = i;
                for(int l = 0; k < j; l++)
                {
                    fileData[l] = fileData[k];
                    k++;
                }

                outputstream.write(fileData, 0, j - i);
            }
            outputstream.close();
        }
        catch(Exception exception) { }
    }

    /**
     * Subtracts the key in place from the first j bytes, where i is the file position of data[0].
     * Example: i = 5 uses key[5] for data[0] and key[0] for data[7].
     */
    private static byte[] decrypt(byte data[], int i, int j)
    {
        byte key[] = buildKey();
        int k = 0;
        do
        {
            if(k >= j)
                return data;
            data[k] = (byte)(data[k] - key[(k + i) % 12]);
            k++;
        } while(true);
    }

    /**
     * Adds the same phased key bytes, wrapping mod 256, so decrypt with an equal i undoes it.
     */
    private static byte[] encrypt(byte data[], int i, int j)
    {
        byte key[] = buildKey();
        int k = 0;
        do
        {
            if(k >= j)
                return data;
            data[k] = (byte)(data[k] + key[(k + i) % 12]);
            k++;
        } while(true);
    }

    /**
     * key[i] is character i of BoeiU.softKey, or of a fixed fallback string when that is null,
     * plus 142 * i, cut to a byte; the string needs at least 12 characters.
     */
    private static byte[] buildKey()
    {
        String s = BoeiU.softKey;
        if(s == null)
            s = "SAVE_KEY_PLACEHOLDER";
        byte key[] = new byte[12];
        int i = 0;
        do
        {
            if(i >= 12)
            {
                for(; i < 12; i++)
                    key[i] = -18;

                return key;
            }
            key[i] = (byte)(s.charAt(i) + i * 142);
            i++;
        } while(true);
    }

    /**
     * Writes name.dat as i zero bytes only if opening it for reading throws FileNotFoundException;
     * an existing file is kept and other errors are swallowed.
     */
    public static void createZeroedFile(String s, int i)
    {
        String s1 = (new StringBuilder(String.valueOf(s))).append(".dat").toString();
        try
        {
            try
            {
                GameActivity.appContext.openFileInput(s1).close();
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                OutputStream outputstream = GameActivity.appContext.openFileOutput(s1, 0);
                byte zeros[] = new byte[i];
                for(int j = 0; j < i; j++)
                    zeros[j] = 0;

                // A new "soft" file with encMode still 0 fixes the mode at 2, so from API 23 on it
                // is stored unmasked.
                if(s.equals("soft") && BoeiU.encMode == 0)
                {
                    Log.i("MyTrace", "makeSaveFile! (soft)");
                    BoeiU.encMode = 2;
                }
                if(Build.VERSION.SDK_INT < 23 || BoeiU.encMode == 1)
                    encrypt(zeros, 0, i);
                outputstream.write(zeros, 0, i);
                outputstream.close();
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Prefers a resource named with every dot replaced by "-i2x.", so "title.png" tries
     * "title-i2x.png" first, and records in ImageLoader.doubledImage which name resolved. Returns
     * null on failure.
     */
    public static DataInputStream openRawDataInput(String s)
    {
        try
        {
            int i = ImageResolver.resolveImageId(s.replaceAll("\\.", "-i2x\\."));
            if(i != -1)
                ImageLoader.doubledImage = true;
            else
            {
                i = ImageResolver.resolveImageId(s);
                ImageLoader.doubledImage = false;
            }
            return new DataInputStream(GameActivity.appContext.getResources().openRawResource(i));
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Returns a stream over the whole 1 MiB buffer, not just the bytes read from offset i onward,
     * so reading past the data yields zeros. Returns null on any error.
     */
    public static DataInputStream openSaveDataInput(String s, int i)
    {
        try
        {
            byte fileData[] = new byte[0x100000];
            String s1 = (new StringBuilder(String.valueOf(s))).append(".dat").toString();
            InputStream inputstream = GameActivity.appContext.openFileInput(s1);
            inputstream.skip(i);
            int j = inputstream.read(fileData, 0, 0x100000);
            inputstream.close();
            if(s.equals("soft") && BoeiU.encMode == 0)
            {
                Log.i("MyTrace", "openDataInputStream! (soft)");
                // Mode detection compares the first five buffered bytes with key[0..4]: all zero
                // after subtraction means masked (1), anything else means plain (2).
                byte soft1 = (byte)(fileData[0] - buildKey()[0]);
                byte soft2 = (byte)(fileData[1] - buildKey()[1]);
                byte soft3 = (byte)(fileData[2] - buildKey()[2]);
                byte soft4 = (byte)(fileData[3] - buildKey()[3]);
                byte soft5 = (byte)(fileData[4] - buildKey()[4]);
                int k;
                if(soft1 == 0 && soft2 == 0 && soft3 == 0 && soft4 == 0 && soft5 == 0)
                    k = 1;
                else
                    k = 2;
                BoeiU.encMode = k;
                Log.i("MyTrace", (new StringBuilder("soft1 = ")).append(soft1).append(" soft2 = ").append(soft2).append(" soft3 = ").append(soft3).toString());
                Log.i("MyTrace", (new StringBuilder("soft4 = ")).append(soft4).append(" soft5 = ").append(soft5).append(" BoeiU.spEncMode = ").append(BoeiU.encMode).toString());
            }
            if(Build.VERSION.SDK_INT < 23 || BoeiU.encMode == 1)
                decrypt(fileData, i, j);
            return new DataInputStream(new ByteArrayInputStream(fileData));
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Nothing reaches the file until flushToFile is called.
     */
    public static DataOutputStream beginWrite(String s, int i)
    {
        fileName = s;
        startOffset = i;
        buffer = new ByteArrayOutputStream();
        return new DataOutputStream(buffer);
    }

    public static InputStream openAsset(String s)
    {
        try
        {
            int i = ImageResolver.resolveImageId(s.replaceAll("\\.", "-i2x\\."));
            if(i != -1)
                ImageLoader.doubledImage = true;
            else
            {
                i = ImageResolver.resolveImageId(s);
                ImageLoader.doubledImage = false;
            }
            return GameActivity.appContext.getResources().openRawResource(i);
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public static OutputStream beginStreamWrite(String s, int i)
    {
        fileName = s;
        startOffset = i;
        buffer = new ByteArrayOutputStream();
        return buffer;
    }
}
