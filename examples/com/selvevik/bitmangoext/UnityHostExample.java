// Does Unity's part, and no more: runs under Robolectric (Android's host here), sets a plain
// Activity as the game's, prints each callback, and calls each job of bitmangoext once.
package com.selvevik.bitmangoext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdSize;
import com.unity3d.player.UnityPlayer;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * The activity that stands in for the game's; answer() reads the intents that bitmangoext
     * started from it.
     */
    private Activity game;

    @Test
    public void run() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // bitmangoext reaches the game only through this static field, so it must be set before
        // any job is called.
        UnityPlayer.currentActivity = game;
        // A dynamic proxy sends every listener method to one handler, which prints the method name
        // and its arguments and returns null, so it fits only methods that return void or an
        // object.
        bitmangoext.setListener((NativeInterfaceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NativeInterfaceListener.class}, (p, method, args) -> {
                    System.out.println("  callback " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        // init runs on another thread while this one drains the main looper, so any work that init
        // leaves for the main thread can run; the loop ends only when init returns.
        FutureTask<Boolean> init = new FutureTask<>(bitmangoext::init);
        new Thread(init).start();
        while (!init.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("init() = " + init.get());

        bitmangoext.showAlert("Welcome", "Play again?", "Yes", "No");
        // Robolectric records the last dialog shown, so the alert can be read and tapped without a
        // screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("alert: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " / "
                + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + ", " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "; tapping No");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the tap posted to the main thread, so its callbacks print before
        // the next job starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Each job starts NativeProxyActivity from the game, and answer must follow it at once
        // because it takes the next started intent.
        bitmangoext.showShare("Share score", "I scored 1200");
        answer("share", Activity.RESULT_OK, null);
        bitmangoext.takePhoto(64, 48, "photo.png");
        // The camera answer carries a 320 x 240 bitmap in the data extra, which the proxy scales
        // down to the 64 x 48 asked for.
        answer("takePhoto", Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        bitmangoext.selectAlbum(64, 48, "album.png");
        answer("selectAlbum", Activity.RESULT_CANCELED, null);

        System.out.println("isRotationLock() = " + bitmangoext.isRotationLock());
        System.out.println("GetUserLevel() = " + bitmangoext.GetUserLevel());
        System.out.println("GetBannerHeightInPixel(BANNER) = " + bitmangoext.GetBannerHeightInPixel(AdSize.BANNER));
        bitmangoext.SetMediaVolume(4);
        System.out.println("SetMediaVolume(4), GetMediaVolume() = " + bitmangoext.GetMediaVolume());

        bitmangoext.makePlusOneButton("https://example.com", 0, 1, 40, 80);
        // The button sits inside its own layout, which is what gets added to the activity and
        // carries the place.
        View layout = (View) bitmangoext.plusOneButton.getParent();
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) layout.getLayoutParams();
        System.out.println("+1 button \"" + bitmangoext.plusOneButton.getText() + "\" at " + place.leftMargin + ", " + place.topMargin);
        bitmangoext.removePlusOneButton();
        // Removal detaches that whole layout, so its parent becomes null.
        System.out.println("removed: " + (layout.getParent() == null));
    }

    /** Plays the system's part: the proxy that bitmangoext started gets this result. */
    private void answer(String job, int resultCode, Intent data) {
        // Building the proxy with the started intent and calling setup runs its onCreate, which
        // starts the share chooser, camera or gallery for a result.
        NativeProxyActivity proxy = Robolectric.buildActivity(NativeProxyActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(proxy).getNextStartedActivityForResult().intent;
        System.out.println(job + ": proxy started " + request + ", answered " + resultCode);
        // receiveResult delivers the answer to the proxy's onActivityResult under that request's
        // code, which reports to the listener and finishes.
        shadowOf(proxy).receiveResult(request, resultCode, data);
    }
}
