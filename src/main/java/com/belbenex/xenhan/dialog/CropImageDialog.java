/*
 * Shows a full-width dialog in which the user crops a picture file, then hands the cropped result
 * back as a new file. onCreate must run first: it looks up the views, styles the crop frame and
 * then loads the image, turned upright according to its EXIF orientation. Pressing OK writes the
 * cropped bitmap through ImagePicker.takeBitmapFile and passes that file and this dialog to the
 * SelectImageCropped callback.
 */
package com.belbenex.xenhan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.media.ImagePicker;
import com.belbenex.xenhan.util.Utils;
import com.isseiaoki.simplecropview.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CropImageDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private File image;
    /**
     * Receives the cropped file and the dialog. The dialog does not dismiss itself on OK, so the
     * callback decides when to close it.
     */
    private SelectImageCropped selectImageCropped;
    private CropImageView cropImageView;

    public interface SelectImageCropped {
        void onClickOkListener(File file, Dialog dialog);
    }

    public CropImageDialog(Activity activity, File image, SelectImageCropped selectImageCropped) {
        super(activity);
        this.activity = activity;
        this.image = image;
        this.selectImageCropped = selectImageCropped;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_crop_image);
        // Set after the content, so the dialog spans the screen width while its height follows the
        // crop view.
        this.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        initView();
        configCropImage();
        initData();
    }

    public void initView() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        Button buttonOk = (Button) findViewById(R.id.button_ok);

        buttonCancel.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
    }

    public void configCropImage() {
        cropImageView.setFrameStrokeWeightInDp(1);
        cropImageView.setHandleSizeInDp(4);
        cropImageView.setOverlayColor(ContextCompat.getColor(activity, R.color.crop_img_overlay));
        cropImageView.setFrameColor(ContextCompat.getColor(activity, R.color.crop_img_frame));
        cropImageView.setHandleColor(ContextCompat.getColor(activity, R.color.crop_img_frame));
        cropImageView.setGuideColor(ContextCompat.getColor(activity, R.color.crop_img_frame));
        // Guide lines are hidden, so the guide color set above shows only if this mode is changed.
        cropImageView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
        cropImageView.setTouchPaddingInDp(10);
        cropImageView.setMinFrameSizeInDp(10);
    }

    public void initData() {
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + image.getPath());
        int orientation = Utils.rotateDetect(image.getPath());
        Bitmap bm_rotate;
        // Only the three rotation codes are handled; any other value, including flipped
        // orientations or a missing tag, leaves the bitmap as loaded. Example: a photo tagged
        // ORIENTATION_ROTATE_90 is turned by 90 degrees before display.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bm_rotate = Utils.rotate(bitmap, 90);
                bitmap = bm_rotate;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bm_rotate = Utils.rotate(bitmap, 180);
                bitmap = bm_rotate;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bm_rotate = Utils.rotate(bitmap, 270);
                bitmap = bm_rotate;
                break;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                this.dismiss();
                break;
            case R.id.button_ok:
                // Takes the part of the image inside the crop frame at the moment OK is pressed.
                Bitmap bmCropped = cropImageView.getCroppedBitmap();

                File file = ImagePicker.takeBitmapFile(activity, bmCropped);
                selectImageCropped.onClickOkListener(file, this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
