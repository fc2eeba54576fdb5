// Stand-in for the phone's camera (a device): instead of a camera stack it hands over the picture
// the camera "sees", a picture file chosen by the start command or a test with setPicture(path).
// Used by the app's scanner screen com.zxing.activity.CaptureActivity.
package sim.phonecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class PhoneCamera {
    private static String sPicturePath = null;

    private PhoneCamera() {
    }

    /** The picture file in front of the camera from now on; null for nothing in view. */
    public static synchronized void setPicture(String path) {
        sPicturePath = path;
    }

    /** One frame: the picture in view, or null when there is none or the file can't be read. */
    public static synchronized Bitmap takePicture() {
        if (sPicturePath == null) {
            return null;
        }
        try {
            byte[] data = Files.readAllBytes(Paths.get(sPicturePath));
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }
}
