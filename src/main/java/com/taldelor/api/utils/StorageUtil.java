package com.taldelor.api.utils;

import android.os.Environment;

import java.io.File;

/** Folders of the chat's files on external storage, made when first asked for. */
public class StorageUtil {
    
    private static String dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "taldelor/" + name);
        // The path is returned whether or not mkdirs succeeds, such as taldelor/avatar under
        // external storage.
        dir.mkdirs();
        return dir.getPath();
    }
    
    public static String getAvatarDir() {
        return dir("avatar");
    }
    
    public static String getVoiceDir() {
        return dir("voice");
    }
}
