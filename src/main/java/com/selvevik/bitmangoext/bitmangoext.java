/*
 * Static bridge that Unity code calls to reach Android features through
 * UnityPlayer.currentActivity. It covers alert dialogs, share, camera and album requests sent as
 * intents to NativeProxyActivity, rotation-lock and media-volume access, a manifest meta-data
 * value, ad banner height and a single +1 button overlay. Work that touches views is posted as a
 * Runnable to the UI thread, and init also blocks its caller until its Runnable has run. Dialog
 * results flow back through the static niListener. The +1 button's layout is kept in a static
 * field so that make and remove calls pair up and at most one button is attached at a time.
 */
package com.selvevik.bitmangoext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.plus.PlusOneButton;
import com.unity3d.player.UnityPlayer;

public class bitmangoext {

    /**
     * Read by the UI-thread dialog handlers, so setListener must have stored a non-null listener
     * before any dialog button is pressed or a dialog is cancelled.
     */
    public static NativeInterfaceListener niListener;
    final static int OPEN_GALLERY = 0;
    final static int OPEN_CAMERA_APP = 1;
    private final static int SAVE_IMAGE = 2;




    /**
     * Written by init's Runnable on the UI thread and read by init's caller once wait returns.
     */
    private static boolean isAsyncTaskExist = true;

    public static void setListener(NativeInterfaceListener listener) {
        niListener = listener;
        Log.v("NativeInterface", "bitmangoext : set Listener");

    }

    /**
     * Reports whether android.os.AsyncTask loads when checked on the UI thread. The flag is reset
     * to true first, so a Throwable other than ClassNotFoundException still yields true.
     */
    public static boolean init() {
        isAsyncTaskExist = true;
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                    Log.e("NativeInterface", "android.os.AsyncTask not exist");
                    isAsyncTaskExist = false;
                } catch (Throwable e) {
                    // do nothing
                }
                // Here this is the Runnable itself, which is the same object the caller locked and
                // now waits on.
                synchronized (this) {
                    this.notify();
                }
            }
        };
        // Block the caller until the check has run on the UI thread
        try {
            // When init is called off the UI thread, holding the lock while posting makes the
            // Runnable's notify block until wait has released the monitor, so the wake-up is not
            // lost.
            synchronized (initRunnable) {
                UnityPlayer.currentActivity.runOnUiThread(initRunnable);
                initRunnable.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the value returned may still be the initial
            // true.
            Log.e("NativeInterface", "Thread interrupted while waiting");
        }
        Log.v("NativeInterface", "init end");

        return isAsyncTaskExist;
    }

    private bitmangoext(){}


    /**
     * Single-button form: the empty negative label makes the four-argument overload leave out the
     * negative button.
     */
    public static void showAlert(String title, String message, String button){
        showAlert(title, message, button, "");
    }
    public static void showAlert(final String title, final String message, final String positiveButton, final String negativeButton){
        Log.d("SelvevikExt", "called showAlert");
        // Without a current activity, no dialog is built and no listener callback ever fires.
        if (UnityPlayer.currentActivity == null) {
            Log.e("SelvevikExt", "showAlert : Activity is null..");
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);

                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The button's label text is reported instead of an index, so two
                                // buttons with the same label cannot be told apart.
                                niListener.alertButtonClicked(positiveButton);
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Log.v("scjoo", "alert canceled");
                                // Fires on back press or outside touch, and also after the
                                // negative button, because that handler calls cancel.
                                niListener.alertButtonCanceled();
                            }
                        });
                // A null or empty label leaves the dialog with the positive button only.
                if (negativeButton != null && !negativeButton.equals("")) {
                    builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            niListener.alertButtonClicked(negativeButton);
                            // Unlike dismiss, cancel also triggers the cancel listener, so a
                            // negative press reports alertButtonClicked and then
                            // alertButtonCanceled.
                            dialog.cancel();
                        }
                    });
                }

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }



	/**
	 * The zero size and empty file name fill the same extras that takePhoto and selectAlbum set,
	 * so the "type" value "share" is what sets this request apart.
	 */
	public static void showShare(String title,String text){
        Intent proxy = new Intent(UnityPlayer.currentActivity, NativeProxyActivity.class);
        proxy.setType("text/plain");
        proxy.putExtra("width",0);
        proxy.putExtra("height",0);
        proxy.putExtra("fileName","");
        proxy.putExtra("title",title);
        proxy.putExtra("text",text);
        proxy.putExtra("type","share");
        UnityPlayer.currentActivity.startActivity(proxy);
	}

	/**
	 * Returns true unless the auto-rotate setting reads 1; a failed read leaves the value at 0 and
	 * so also reports locked.
	 */
	public static boolean isRotationLock(){
		int accelerometer_rotation =0; 
		try {
		    accelerometer_rotation =  Settings.System.getInt(
		                    UnityPlayer.currentActivity.getContentResolver(),
		                    Settings.System.ACCELEROMETER_ROTATION);  // 0|1
		    } catch (Exception e) {
		        Log.i("RotationLockUtil", "Couldn't retrieve auto rotation setting: " +
		                e.getMessage());
		    }		
		if(accelerometer_rotation==1){
			return false;
		}
		return true;
	}
	/**
	 * Builds the same extras as selectAlbum and differs only in the "type" value, "camera" instead
	 * of "album".
	 */
	public static void takePhoto(int imgWidth,int imgHeight,String name){
        Intent proxy = new Intent(UnityPlayer.currentActivity,NativeProxyActivity.class);
        proxy.putExtra("width",imgWidth);
        proxy.putExtra("height",imgHeight);
        proxy.putExtra("fileName",name);
        proxy.putExtra("type","camera");
        UnityPlayer.currentActivity.startActivity(proxy);
	}
	public static void selectAlbum(int imgWidth,int imgHeight,String name){
        Intent proxy = new Intent(UnityPlayer.currentActivity,NativeProxyActivity.class);
        proxy.putExtra("width",imgWidth);
        proxy.putExtra("height",imgHeight);
        proxy.putExtra("fileName",name);
        proxy.putExtra("type","album");
        UnityPlayer.currentActivity.startActivity(proxy);
	}

    /**
     * Returns "0" when the meta-data cannot be read, either because the package is not found or
     * because there is no bundle, which surfaces as a NullPointerException. If the bundle exists
     * but has no "userLevel" key, getString returns null, and that null is returned.
     */
    public static String GetUserLevel()
    {
        String userLevel = "0";
        try {
            ApplicationInfo ai = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            userLevel = bundle.getString("userLevel");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("bitmangoext", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("bitmangoext", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return userLevel;
    }

    /**
     * Converts the ad size's height to pixels using the current activity's display metrics.
     */
    public static int GetBannerHeightInPixel(AdSize adSize)
    {
        return adSize.getHeightInPixels(UnityPlayer.currentActivity);
    }

    /**
     * The level is in the music stream's own steps, from 0 up to that stream's maximum, not a
     * percentage.
     */
    public static int GetMediaVolume(){
        AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        return  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    }
    public static void SetMediaVolume(int amount){
        AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        // A flags value of 0 applies the level without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,amount,0);
    }



    /**
     * Request code passed to every initialize call on the +1 button.
     */
    private final static int PLUSONE_REQUEST_CODE = 0;
    private static FrameLayout plusOneButtonLayout = null;


    static PlusOneButton plusOneButton = null;

    public static void makePlusOneButton(final String url, final int annotation, final int size, final int x, final int y) {

        Runnable plusOneRunnable = new Runnable() {
            @Override
            public void run() {
                // Only the first call builds and attaches the button. Later calls only
                // re-initialize the existing one with the new url, and their annotation, size and
                // position arguments are ignored.
                if (plusOneButtonLayout == null)
                {
                    plusOneButton = new PlusOneButton(UnityPlayer.currentActivity);
                    plusOneButtonLayout = new FrameLayout(UnityPlayer.currentActivity);
                    plusOneButtonLayout.addView(plusOneButton);

                    plusOneButton.setSize(size);
                    plusOneButton.setAnnotation(annotation);
                    plusOneButton.initialize(url, PLUSONE_REQUEST_CODE);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // x and y become pixel margins from the top-left of the activity's content
                    // area.
                    params.leftMargin = x;
                    params.topMargin = y;
                    UnityPlayer.currentActivity.addContentView(plusOneButtonLayout, params );

                }
                else{
                    plusOneButton.initialize(url, PLUSONE_REQUEST_CODE);
                    Log.e("bitmangoext", "Failed to make plusonebutton cause already exist.");
                }
            }
        };
        // Runs on the UI thread because it creates and attaches views.
        UnityPlayer.currentActivity.runOnUiThread(plusOneRunnable);
    }

    public static void removePlusOneButton() {

        Runnable removePlusOneBtnRunnable = new Runnable() {
            @Override
            public void run() {
        // Detaches the wrapper from the parent that addContentView gave it. Clearing the field
        // lets the next makePlusOneButton build a fresh button.
        if ( plusOneButtonLayout != null )
        {
            ((ViewManager)plusOneButtonLayout.getParent()).removeView(plusOneButtonLayout);
            plusOneButtonLayout = null;
        }
        else{
            Log.e("bitmangoext", "Failed to remove plusonebutton cause do not exist.");
        }
            }
        };
        UnityPlayer.currentActivity.runOnUiThread(removePlusOneBtnRunnable);
    }
}
