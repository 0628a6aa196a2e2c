/*
 * Copies the bytes at the first address passed to execute into a file in the app's cache
 * directory, reading 8 KB at a time on a background thread. The file name is cut from the
 * constructor's address, while the bytes come from execute's first argument. If an IOException
 * occurs, the partial file is deleted and nothing is returned.
 */
package com.bralevo;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file into the cache dir, under the name after the last '/' of its address.
 */
public class DownloadFileAsync extends AsyncTask<String, Void, Void> {
    private final Context context;
    private final String url;

    public DownloadFileAsync(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected Void doInBackground(String... urls) {
        File file = new File(context.getCacheDir(), url.substring(url.lastIndexOf("/") + 1));
        try {
            InputStream in = new URL(urls[0]).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return null;
    }
}
