/*
 * Shows a device's share QR code together with its id and shares it as a JPEG image. The bitmap
 * comes from LuRootSettingActivity.qrcodeBitmap. willEnterEditMode snapshots the content layout
 * into a file named after the device id through viewShot and compressAndGenImage, reusing any file
 * already at that path. It then passes the path to LuUtils.shareImages.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.smarx.notchlib.NotchScreenManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LuShareQRCodeActivity extends LuBasicActivity{

    public String   mQRCodePath = null;
    private String  devid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.lu_share_device));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.btn_fen_def);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        devid = getIntent().getStringExtra("devid");
        // One file per device under THUMB_FILE_PATH; once written, later shares reuse it.
        mQRCodePath = LuFileManager.THUMB_FILE_PATH + devid + ".jpg";

        setupSubviews();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        Bitmap qrcodeBitmap = LuRootSettingActivity.qrcodeBitmap;
        ((ImageView)findViewById(R.id.qrcode_imageview)).setImageBitmap(qrcodeBitmap);
        ((TextView)findViewById(R.id.share_tip)).setText(devid);
    }

    @Override
    public void willEnterEditMode(boolean isEditMode) {
        LuLog.d(TAG, "qrcodr tmp path: " + mQRCodePath);
        if (!new File(mQRCodePath).exists()) {
            // The navigation image is hidden while the snapshot is drawn so it stays out of the
            // picture, then shown again.
            findViewById(R.id.navigation_imgview).setVisibility(View.GONE);
            viewShot(findViewById(R.id.content_layout), mQRCodePath);
            findViewById(R.id.navigation_imgview).setVisibility(View.VISIBLE);
            if (!new File(mQRCodePath).exists()) {
                return;
            }
        }

        ArrayList<String> imageUris = new ArrayList<>();
        imageUris.add(mQRCodePath);
        // Sharing is skipped above if the snapshot could not be written.
        LuUtils.shareImages(m_context, imageUris, getString(R.string.global_share));
    }

    public void viewShot(View view, String tmpFile){
        if (view == null) {
            LuLog.d(TAG, "view is null");
            return;
        }
        LuLog.d(TAG, "viewShot");
        // The view must already be laid out, because Bitmap.createBitmap throws
        // IllegalArgumentException when the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        int white = ContextCompat.getColor(m_context, R.color.theamHighlightColor);
        // The bitmap starts transparent and JPEG has no alpha, so every pixel is first set to the
        // theme color. This gives see-through parts of the view a solid background.
        for (int i = 0; i<bitmap.getWidth(); i++){
            for (int j = 0; j<bitmap.getHeight(); j++){
                bitmap.setPixel(i, j, white);
            }
        }
        view.draw(new Canvas(bitmap));
        try {
            compressAndGenImage(bitmap, tmpFile);
            LuLog.d(TAG, "--->截图保存地址：" + tmpFile);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so the existence check in willEnterEditMode sees the
            // failure and the broken file is not reused later.
            new File(tmpFile).delete();
        }
    }

    public void compressAndGenImage(Bitmap image, String fileName) throws IOException {
        int options = 70;   //  JPEG quality (0-100)
        // Compresses into memory first and then writes the bytes in one call. The stream is closed
        // in finally even if the write fails, and any IOException goes back to viewShot.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, options, os);
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            byte[] bytes = os.toByteArray();
            fos.write(bytes);
            LuLog.d(TAG, "compressAndGenImage--->文件大小：" + bytes.length + "，压缩比例：" + options);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_share_qrcode;
    }
}
