/*
 * Handles one request per launch for bitmangoext: onCreate reads the "type" extra and starts the
 * system share chooser, camera or gallery for a result, and onActivityResult turns that result
 * into at most one callback on the shared static bitmangoext.niListener, then finishes. Before
 * reporting success for camera and gallery, savePicture scales and saves the image using the
 * width, height and fileName extras of the starting intent, and a failed save is reported as a
 * cancel. Results are told apart only by request code, using bitmangoext's constants next to
 * SHARE_TEXT.
 */
package com.selvevik.bitmangoext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows nothing itself: starts the system's share chooser, camera app or gallery for a result,
 * reports that result to bitmangoext.niListener, and finishes.
 */
public class NativeProxyActivity extends Activity {

    /**
     * The share request code, which must differ from bitmangoext.OPEN_CAMERA_APP and OPEN_GALLERY
     * because onActivityResult picks its branch by this number alone.
     */
    private final static int SHARE_TEXT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the started activity is open: its result still comes here.
            return;
        }
        Intent intent = getIntent();
        // Any other or missing type starts nothing.
        String type = intent.getStringExtra("type");
        if ("share".equals(type)) {
            Intent send = new Intent(Intent.ACTION_SEND);
            // The MIME type is taken from the starting intent's own type, not from the "type"
            // extra, which only selects the job.
            send.setType(intent.getType());
            send.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("text"));
            startActivityForResult(Intent.createChooser(send, intent.getStringExtra("title")), SHARE_TEXT);
        } else if ("camera".equals(type)) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), bitmangoext.OPEN_CAMERA_APP);
        } else if ("album".equals(type)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), bitmangoext.OPEN_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The starting intent keeps its extras after recreation, so the name survives even when
        // onCreate returned early.
        String fileName = getIntent().getStringExtra("fileName");
        // Short-circuiting means a cancel, a null data intent or a share never reaches
        // savePicture, so no file is touched in those cases.
        boolean saved = resultCode == RESULT_OK && data != null && requestCode != SHARE_TEXT
                && savePicture(requestCode, data, fileName);
        if (requestCode == SHARE_TEXT) {
            // Only RESULT_OK counts as shared; a canceled chooser reports false.
            bitmangoext.niListener.showShareClosed(resultCode == RESULT_OK);
        } else if (requestCode == bitmangoext.OPEN_CAMERA_APP) {
            // A failed save is reported the same way as a user cancel, so the listener never gets
            // a file name that was not written.
            if (saved) {
                bitmangoext.niListener.takePhotoSucceeded(fileName);
            } else {
                bitmangoext.niListener.takePhotoCanceled();
            }
        } else if (requestCode == bitmangoext.OPEN_GALLERY) {
            if (saved) {
                bitmangoext.niListener.selectAlbumSucceeded(fileName);
            } else {
                bitmangoext.niListener.selectAlbumCanceled();
            }
        }
        // The activity finishes after every result, including request codes it does not know.
        finish();
    }

    /**
     * Scales the camera's bitmap or the picked image to width x height and saves it as a PNG in
     * the app's external files folder, where Unity's persistentDataPath points.
     */
    private boolean savePicture(int requestCode, Intent data, String fileName) {
        Intent intent = getIntent();
        try {
            Bitmap picture;
            if (requestCode == bitmangoext.OPEN_CAMERA_APP) {
                // Without an output URI, the camera app returns its picture as a bitmap in the
                // "data" extra.
                picture = data.getParcelableExtra("data");
            } else {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    // decodeStream gives null for data that is not an image, and
                    // createScaledBitmap then throws, which ends in the catch below.
                    picture = BitmapFactory.decodeStream(in);
                }
            }
            // The aspect ratio is not kept: a 40 x 20 bitmap asked to be 4 x 3 comes out exactly 4
            // x 3, and a missing width or height of 0 throws and returns false.
            Bitmap scaled = Bitmap.createScaledBitmap(picture,
                    intent.getIntExtra("width", 0), intent.getIntExtra("height", 0), true);
            // An existing file of the same name is overwritten.
            try (FileOutputStream out = new FileOutputStream(new File(getExternalFilesDir(null), fileName))) {
                return scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            Log.e("NativeInterface", "Failed to save picture " + fileName + ": " + e);
            return false;
        }
    }
}
