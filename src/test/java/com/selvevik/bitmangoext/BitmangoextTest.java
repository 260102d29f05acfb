/*
 * Drives bitmangoext under Robolectric against a plain activity set as
 * UnityPlayer.currentActivity, with a proxy listener that logs every callback into calls, and
 * checks both what is shown and which callbacks arrive in what order. Dialog and UI work runs when
 * the main looper is idled, and share, camera and gallery jobs are answered by building the
 * NativeProxyActivity that bitmangoext started and feeding it a result. Saved pictures are read
 * back from the app's external files folder to check their scaled size.
 */
package com.selvevik.bitmangoext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.plus.PlusOneButton;
import com.unity3d.player.UnityPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.lang.reflect.Proxy;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BitmangoextTest {
    /**
     * Each callback as its method name plus its first argument only, in arrival order, for example
     * "alertButtonClicked OK".
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh activity for each test, so intents and dialogs from one test never reach
        // another.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        bitmangoext.setListener((NativeInterfaceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NativeInterfaceListener.class}, (p, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                }));
    }

    /**
     * Clicks a button on the latest dialog and idles the main looper so the posted callbacks run,
     * then returns the dialog so the caller can check that it closed.
     */
    private AlertDialog tap(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void alertShowsButtonsAndReportsTapsAndCancel() {
        bitmangoext.showAlert("Title", "Message", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        // A one-button alert hides the negative button rather than leaving it out.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(tap(DialogInterface.BUTTON_POSITIVE).isShowing());
        assertEquals(Arrays.asList("alertButtonClicked OK"), calls);

        calls.clear();
        bitmangoext.showAlert("T", "M", "Yes", "No");
        tap(DialogInterface.BUTTON_NEGATIVE);
        // The negative button reports its own label first and then a cancel, so a listener sees
        // both.
        assertEquals(Arrays.asList("alertButtonClicked No", "alertButtonCanceled"), calls);

        calls.clear();
        bitmangoext.showAlert("T", "M", "Yes", "No");
        // Canceling without a tap reports only the cancel.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("alertButtonCanceled"), calls);
    }

    @Test
    public void alertWithoutActivityShowsNothing() {
        UnityPlayer.currentActivity = null;
        bitmangoext.showAlert("T", "M", "OK");
        // With no current activity nothing is shown, so the latest dialog stays null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void initWaitsForTheCheckOnTheUiThread() throws Exception {
        FutureTask<Boolean> init = new FutureTask<>(bitmangoext::init);
        new Thread(init).start();
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper so
        // init's work there can run; the timed get then fails the test if init is still waiting.
        for (int i = 0; i < 500 && !init.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(init.get(1, TimeUnit.SECONDS));
    }

    @Test
    public void rotationLockFollowsAutoRotate() {
        // With auto-rotate not switched on, the lock reads as on; writing 1 turns it off and
        // writing 0 turns it back on.
        assertTrue(bitmangoext.isRotationLock());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertFalse(bitmangoext.isRotationLock());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertTrue(bitmangoext.isRotationLock());
    }

    @Test
    public void userLevelComesFromMetaData() {
        // Without a userLevel meta-data entry the result is "0".
        assertEquals("0", bitmangoext.GetUserLevel());
        Bundle metaData = new Bundle();
        metaData.putString("userLevel", "7");
        // Writes the meta-data into the package info that Robolectric's package manager returns
        // for this app, so the next read sees "7".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("7", bitmangoext.GetUserLevel());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerHeightUsesScreenDensity() {
        // A banner is 50 dp tall, and xhdpi has a density of 2.0, so 50 x 2.0 gives 100 pixels.
        assertEquals(100, bitmangoext.GetBannerHeightInPixel(AdSize.BANNER));
    }

    @Test
    public void mediaVolumeIsSetAndRead() {
        bitmangoext.SetMediaVolume(5);
        assertEquals(5, bitmangoext.GetMediaVolume());
    }

    @Test
    public void plusOneButtonIsPlacedOnceAndRemoved() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        bitmangoext.makePlusOneButton("http://a", 1, 2, 10, 20);
        // A second call while a button exists adds no view; it keeps the first size and margins
        // and takes only the new URL.
        bitmangoext.makePlusOneButton("http://b", 0, 0, 0, 0);
        assertEquals(before + 1, content.getChildCount());
        FrameLayout layout = (FrameLayout) content.getChildAt(before);
        PlusOneButton button = (PlusOneButton) layout.getChildAt(0);
        assertEquals("http://b", button.url);
        assertEquals(2, button.size);
        assertEquals(10, ((FrameLayout.LayoutParams) layout.getLayoutParams()).leftMargin);
        assertEquals(20, ((FrameLayout.LayoutParams) layout.getLayoutParams()).topMargin);

        bitmangoext.removePlusOneButton();
        // Removing twice is harmless, and the next make builds a new layout instead of reusing the
        // old one.
        bitmangoext.removePlusOneButton();
        assertEquals(before, content.getChildCount());
        bitmangoext.makePlusOneButton("http://c", 1, 2, 10, 20);
        assertNotSame(layout, content.getChildAt(before));
    }

    @Test
    public void applicationIsCreatedFromTheManifest() {
        // Robolectric builds the Application class named in the manifest, not a plain one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NativeInterfaceApplication);
    }

    /** Builds the proxy from the intent that bitmangoext started, answers its request, returns it. */
    private IntentForResult answer(int resultCode, Intent data) {
        NativeProxyActivity proxy = Robolectric.buildActivity(NativeProxyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        IntentForResult request = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(request.intent, resultCode, data);
        // Every answer must leave the proxy finishing, whatever the result was.
        assertTrue(proxy.isFinishing());
        return request;
    }

    private Bitmap saved(String name) {
        // Gives null when the file is missing, so a size check on it then fails with an exception.
        return BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(null), name).getPath());
    }

    @Test
    public void shareOpensChooserAndReportsClose() {
        bitmangoext.showShare("Share", "Hello");
        // The answer comes before the checks because the chooser is only captured once the proxy
        // has started it.
        Intent chooser = answer(Activity.RESULT_OK, null).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));
        bitmangoext.showShare("Share", "Hello");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("showShareClosed true", "showShareClosed false"), calls);
    }

    @Test
    public void photoIsScaledAndSaved() {
        bitmangoext.takePhoto(4, 3, "photo.png");
        // A 40 x 20 bitmap saved as 4 x 3 shows that the scaling ignores the aspect ratio.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(Activity.RESULT_OK, data).intent.getAction());
        assertEquals(4, saved("photo.png").getWidth());
        assertEquals(3, saved("photo.png").getHeight());
        bitmangoext.takePhoto(4, 3, "photo.png");
        // A cancel with no data saves nothing and reports takePhotoCanceled.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("takePhotoSucceeded photo.png", "takePhotoCanceled"), calls);
    }

    @Test
    public void albumPictureIsScaledAndSaved() throws Exception {
        // A real PNG in the cache folder, so the proxy can open its file URI through the content
        // resolver.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bitmangoext.selectAlbum(5, 7, "album.png");
        IntentForResult request = answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        assertEquals(5, saved("album.png").getWidth());
        assertEquals(7, saved("album.png").getHeight());
        bitmangoext.selectAlbum(5, 7, "album.png");
        // A URI to a missing file makes the open fail, so the pick is reported as canceled.
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked.getParent(), "gone.png"))));
        assertEquals(Arrays.asList("selectAlbumSucceeded album.png", "selectAlbumCanceled"), calls);
    }
}
