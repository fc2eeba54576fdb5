package com.zalnelio.mykj.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Folders of the app's own files and small path helpers. Every *_FILE_PATH ends with "/", so
 * callers may join a file name straight on (PREVIEW_FILE_PATH + identity).
 */
public class LuFileManager {
    private static final String TAG = "LuFileManager";

    /** Snapshots and downloaded pictures (local album, photos). */
    public static String IMAGE_FILE_PATH = null;
    /** Recordings and downloaded videos (local album, videos). */
    public static String VIDEO_FILE_PATH = null;
    /** Small pictures: album thumbnails, preset pictures, shared QR codes. */
    public static String THUMB_FILE_PATH = null;
    /** Last frame of each camera/channel, shown in the device list. */
    public static String PREVIEW_FILE_PATH = null;
    /** Alarm pictures downloaded with a push message. */
    public static String ALARM_FILE_PATH = null;

    /**
     * Called from LuBasicApplication.onCreate. The folders live in the app's external files dir
     * (the internal files dir when there is no external storage) and are created here, since
     * callers write into them with a plain FileOutputStream.
     */
    public static void initFilePath(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        IMAGE_FILE_PATH = makeFolder(root, "Image");
        VIDEO_FILE_PATH = makeFolder(root, "Video");
        THUMB_FILE_PATH = makeFolder(root, "Thumb");
        PREVIEW_FILE_PATH = makeFolder(root, "Preview");
        ALARM_FILE_PATH = makeFolder(root, "Alarm");
    }

    private static String makeFolder(File root, String name) {
        File dir = new File(root, name);
        if (!dir.exists() && !dir.mkdirs()) {
            LuLog.e(TAG, "can not create folder " + dir.getPath());
        }
        return dir.getPath() + "/";
    }

    /**
     * Joins a folder and a file name with exactly one "/", e.g. ("/a/Image/", "x.jpg") and
     * ("/a/Image", "x.jpg") both give "/a/Image/x.jpg".
     */
    public static String appendingPathComponent(String path, String component) {
        if (path.endsWith("/")) {
            return path + component;
        }
        return path + "/" + component;
    }

    /** The file name of a path: "/a/b/c.mp4" gives "c.mp4"; a name without "/" is returned as is. */
    public static String lastPathComponent(String path) {
        int pos = path.lastIndexOf("/");
        if (pos < 0) {
            return path;
        }
        return path.substring(pos + 1);
    }

    public static boolean isImage(String fileName) {
        String name = fileName.toLowerCase(Locale.ENGLISH);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".bmp");
    }

    /** .prv is the app's own recording before it is turned into mp4. */
    public static boolean isVideo(String fileName) {
        String name = fileName.toLowerCase(Locale.ENGLISH);
        return name.endsWith(".mp4") || name.endsWith(".prv") || name.endsWith(".avi")
                || name.endsWith(".h264") || name.endsWith(".h265");
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        saveBitmap(bitmap, path, 100);
    }

    /**
     * Writes the bitmap as JPEG with the given quality (0..100), creating the folder if needed.
     */
    public static void saveBitmap(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (IOException e) {
            LuLog.e(TAG, "save bitmap failed: " + path + " " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** First frame of a video file, or null when it can't be read. */
    public static Bitmap getMp4Bitmap(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            LuLog.e(TAG, "read video frame failed: " + path);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
