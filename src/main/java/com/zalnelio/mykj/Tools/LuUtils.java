package com.zalnelio.mykj.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalnelio.mykj.BuildConfig;
import com.zalnelio.mykj.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: dialogs, starting screens and system pages, sharing and playing
 * local files, Wi-Fi facts of the phone, QR codes and small text formats.
 */
public class LuUtils {
    private static final String TAG = "LuUtils";

    /** OEM builds. This app's flavor (ZALNELIO) is built with BuildConfig.g_current_oem = 1. */
    public static final int g_oem_zalnelio = 1;
    public static final int g_oem_hiplus = 2;
    public static final int g_current_oem = BuildConfig.g_current_oem;

    /** Button callbacks of showOnlyOKDialog / showConfirmDialog. */
    public interface LuConfirmDialogInterface {
        void didClickedOK();
        void didClickedCancel();
    }

    ////////////////////Dialogs//////////////

    /**
     * A message with one confirm button. title may be null (no title); listener may be null.
     * Only the button closes it.
     */
    public static void showOnlyOKDialog(Context context, String title, String message, final LuConfirmDialogInterface listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.global_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.didClickedOK();
                }
            }
        });
        builder.show();
    }

    /** A question with cancel and confirm buttons. */
    public static void showConfirmDialog(Context context, String title, String message, LuConfirmDialogInterface listener) {
        showConfirmDialog(context, title, message, context.getString(R.string.global_cancel),
                context.getString(R.string.global_confirm), listener);
    }

    /**
     * A question with a cancel button labelled cancelTitle (didClickedCancel) and a confirm button
     * labelled okTitle (didClickedOK). Only the buttons close it.
     */
    public static void showConfirmDialog(Context context, String title, String message, String cancelTitle, String okTitle,
                                         final LuConfirmDialogInterface listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.didClickedCancel();
                }
            }
        });
        builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.didClickedOK();
                }
            }
        });
        builder.show();
    }

    public static BottomSheetDialog onCreateBottomDialog(Context context, int layoutId, boolean show) {
        return showBottomDialog(new BottomSheetDialog(context), layoutId, show);
    }

    /**
     * A bottom sheet holding the layout, in the given theme; shown at once when show is true.
     * Callers find their views with dialog.findViewById.
     */
    public static BottomSheetDialog onCreateBottomDialog(Context context, int layoutId, int themeResId, boolean show) {
        return showBottomDialog(new BottomSheetDialog(context, themeResId), layoutId, show);
    }

    private static BottomSheetDialog showBottomDialog(BottomSheetDialog dialog, int layoutId, boolean show) {
        dialog.setContentView(layoutId);
        if (show) {
            dialog.show();
        }
        return dialog;
    }

    ////////////////////Screens and system pages//////////////

    /** Starts a screen; bundle (may be null) becomes its extras. */
    public static void gotoActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startIntent(context, intent);
    }

    public static void gotoActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** From a context that is no activity (the application) the screen opens in a new task. */
    private static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The system Wi-Fi list, to join another network (camera hotspot, home Wi-Fi). */
    public static void toWiFiSetting(Context context) {
        startIntent(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /** This app's page in the system settings (permissions). */
    public static void toSelfSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        startIntent(context, intent);
    }

    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static void sendSystemEmail(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        startIntent(context, Intent.createChooser(intent, null));
    }

    /** Notification channel of the alarm messages (id and name). */
    public static String notifyChannelID() {
        return "com.zalnelio.mykj.alarm";
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    ////////////////////Keyboard//////////////

    public static void hideSoftKeyBoard(Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** True when v is a text field and the touch ev falls outside it. */
    public static boolean isShouldHideSoftKeyBoard(View v, MotionEvent ev) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    ////////////////////Local files//////////////

    /** A content:// Uri from the app's FileProvider, which other apps may open (a file:// one throws). */
    public static Uri getFileUriForPath(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static void shareImages(Context context, ArrayList<String> paths, String title) {
        shareFiles(context, paths, title, "image/*");
    }

    public static void shareVideos(Context context, ArrayList<String> paths, String title) {
        shareFiles(context, paths, title, "video/*");
    }

    /** The system share sheet with one file (ACTION_SEND) or several (ACTION_SEND_MULTIPLE). */
    private static void shareFiles(Context context, ArrayList<String> paths, String title, String type) {
        Intent intent = new Intent();
        if (paths.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, getFileUriForPath(context, paths.get(0)));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : paths) {
                uris.add(getFileUriForPath(context, path));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startIntent(context, Intent.createChooser(intent, title));
    }

    public static void playVideoBySystem(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUriForPath(context, path), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startIntent(context, intent);
    }

    public static void playNetVideoBySystem(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startIntent(context, intent);
    }

    /**
     * Copies a photo or video into the phone's gallery (DCIM/Camera). "*" of the app's file names
     * is not allowed there and becomes "_".
     */
    public static void saveFileToDCIMCamera(Context context, File file) {
        String name = file.getName().replace("*", "_");
        boolean isImage = LuFileManager.isImage(name);
        String mimeType = isImage ? "image/jpeg" : "video/mp4";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                Uri collection = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    LuLog.e(TAG, "gallery refused " + name);
                    return;
                }
                OutputStream os = resolver.openOutputStream(uri);
                copyFile(file, os);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File dst = new File(dir, name);
                copyFile(file, new FileOutputStream(dst));
                MediaScannerConnection.scanFile(context, new String[]{dst.getPath()}, new String[]{mimeType}, null);
            }
            LuLog.d(TAG, "saved to gallery: " + name);
        } catch (IOException e) {
            LuLog.e(TAG, "save to gallery failed: " + file.getPath() + " " + e.getMessage());
        }
    }

    private static void copyFile(File src, OutputStream os) throws IOException {
        InputStream is = new FileInputStream(src);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.flush();
        } finally {
            is.close();
            os.close();
        }
    }

    public static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
        } finally {
            is.close();
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    ////////////////////Wi-Fi//////////////

    /**
     * Name of the Wi-Fi the phone is joined to, without the quotes Android puts around it;
     * "" when not joined or unknown (no location permission).
     */
    public static String getConnectedSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The phone's Wi-Fi IPv4 address, e.g. "192.168.1.23"; "127.0.0.1" when it has none (not on
     * Wi-Fi), so the text always has four parts.
     */
    public static String getLocalIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getIpAddress() != 0) {
                return intToIp(info.getIpAddress());
            }
        }
        return "127.0.0.1";
    }

    /**
     * Broadcast address of the phone's Wi-Fi network: address | ~netmask, e.g. 192.168.1.23 /
     * 255.255.255.0 gives "192.168.1.255". "255.255.255.255" when Wi-Fi gives no address.
     */
    public static String getBroadcastAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "255.255.255.255";
        }
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            return "255.255.255.255";
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        return intToIp(broadcast);
    }

    /** Android keeps IPv4 addresses as an int with the first byte lowest. */
    private static String intToIp(int ip) {
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF, (ip >> 24) & 0xFF);
    }

    ////////////////////QR code//////////////

    /** The text as a black-on-white QR code picture, or null when it can't be encoded. */
    public static Bitmap createQrcode(Context context, String text) {
        int size = 600;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            LuLog.e(TAG, "create qrcode failed: " + e.getMessage());
            return null;
        }
    }

    ////////////////////Text//////////////

    private static final Pattern g_numberPattern = Pattern.compile("[0-9]+");
    private static final Pattern g_ipPattern = Pattern.compile(
            "((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])");

    /** Digits only, at least one. */
    public static boolean isOnlyNumber(String str) {
        return str != null && g_numberPattern.matcher(str).matches();
    }

    /** A dotted IPv4 address, each part 0..255 without leading zeros, e.g. "192.168.1.1". */
    public static boolean isValidIP(String ip) {
        return ip != null && g_ipPattern.matcher(ip).matches();
    }

    /** Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String timeFormatFromSecond(int second) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", second / 3600, (second % 3600) / 60, second % 60);
    }

    /** A file size for display: "512B", "1.50KB", "2.25MB", "1.00GB". */
    public static String stringFromBytes(long bytes) {
        if (bytes < 1024) {
            return String.format(Locale.ENGLISH, "%dB", bytes);
        } else if (bytes < 1024L * 1024) {
            return String.format(Locale.ENGLISH, "%.2fKB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.2fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.ENGLISH, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }
}
