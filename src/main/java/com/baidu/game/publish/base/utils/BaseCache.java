package com.baidu.game.publish.base.utils;

import android.content.Context;

import com.baidu.game.publish.base.rsa.ThreadPools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

/**
 * A JSON document cached in a private file by name, with a bundled default, and a background
 * thread for the work that fills it.
 */
public abstract class BaseCache {

    /**
     * One thread for all subclasses: their tasks run one after another, never at once.
     */
    private static final ExecutorService executor = ThreadPools.newExecutor();

    /** Records what the cache was filled for (a channel or version), once it is saved. */
    protected abstract void saveChannel(Context context, String value);

    protected static void execute(Runnable task) {
        executor.execute(task);
    }

    protected static boolean saveCachedJson(Context context, JSONObject json, String name) {
        try {
            // MODE_PRIVATE replaces any earlier file of this name.
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(json.toString().getBytes("utf-8"));
            out.close();
            return true;
        } catch (Exception e) {
            // Any failure to open, encode or write gives false.
            return false;
        }
    }

    /** Null when nothing valid is cached. */
    protected static JSONObject loadCachedJson(Context context, String name) {
        try {
            return readJson(context.openFileInput(name));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The bundled default: the asset of that name, or else the raw resource; null when absent.
     */
    protected static JSONObject loadDefaultJson(Context context, String name, boolean fromAssets) {
        try {
            if (fromAssets) {
                return readJson(context.getAssets().open(name));
            }
            int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            // getIdentifier gives 0 for a name with no raw resource.
            return id == 0 ? null : readJson(context.getResources().openRawResource(id));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject readJson(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // All bytes are gathered before decoding, so a UTF-8 character split across two reads
        // stays whole.
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // The text must be a JSON object; an array throws and the callers give null.
        return new JSONObject(bytes.toString("utf-8"));
    }
}
