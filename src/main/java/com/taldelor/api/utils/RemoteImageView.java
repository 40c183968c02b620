package com.taldelor.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An image shown from a local file, fetched first from its URL into that file when missing;
 * the placeholder shows until then, and when there is none.
 */
public class RemoteImageView extends ImageView {
    
    private Drawable placeholder;
    
    private String url;
    
    private String localPath;
    
    public RemoteImageView(Context context, Drawable placeholder) {
        super(context);
        this.placeholder = placeholder;
        setScaleType(ScaleType.FIT_XY);
        setImageDrawable(placeholder);
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    
    public void load() {
        // The placeholder goes first, so a reused view never shows its previous image while
        // loading.
        setImageDrawable(placeholder);
        // Copies for the fetch thread, which keeps this call's values even if the setters run
        // again.
        final String u = url, path = localPath;
        // With no path, or only whitespace, nothing is cached or fetched and the placeholder
        // stays.
        if (TextUtil.isEmpty(path)) {
            return;
        }
        // A file already there is shown at once, with no fetch.
        if (new File(path).isFile()) {
            show(path);
        } else if (!TextUtil.isEmpty(u)) {
            new Thread() {
                public void run() {
                    if (fetch(u, path)) {
                        // The view may only be changed on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // the row may show another image by now
                                if (path.equals(localPath)) {
                                    show(path);
                                }
                            }
                        });
                    }
                }
            }.start();
        }
    }
    
    private void show(String path) {
        // decodeFile gives null for a file it can't decode, and then the current image stays.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }
    
    /** Copies what the URL serves into the file; false when it can't be had. */
    public static boolean fetch(String url, String path) {
        // The download goes to a ".part" file first, such as "a.png.part", and is then renamed, so
        // a half-written file is never taken as fetched.
        File tmp = new File(path + ".part");
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            // The fetch counts as done only if the rename succeeds.
            return tmp.renameTo(new File(path));
        } catch (Exception e) {
            Logger.log("RemoteImageView", "fetch " + url + ": " + e);
            // The partial file is removed, so the next try starts afresh.
            tmp.delete();
            return false;
        }
    }
}
