package de.obroria.smartinventur;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a raw resource as UTF-8 text. A read error is only logged and gives the text read so far.
 */
public class ReadFromFile {
    private final static String TAG = ReadFromFile.class.getSimpleName();

    public static String raw(Context context, int resId) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(resId)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                text.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "=== Datei lesen fehlgeschlagen", e);
        }
        return new String(text.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
