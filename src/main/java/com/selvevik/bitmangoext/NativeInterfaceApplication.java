/*
 * Application subclass that, when the process starts, logs its creation, tries to load
 * android.os.AsyncTask by name and builds an anonymous AsyncTask instance, all before passing
 * control to the framework's own onCreate.
 */
package com.selvevik.bitmangoext;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class NativeInterfaceApplication extends Application {

    @Override
    public void onCreate() {
        Log.e("NativeInterface", "NativeInterfaceApplication onCreate Called");
        try {
            // A missing class is only logged, and any other Throwable is swallowed, so startup
            // always goes on to super.onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            Log.e("NativeInterface", "android.os.AsyncTask not exist.");
        } catch (Throwable e) {
            // do nothing
        }
        // Created but never executed
        new AsyncTask<Void, Void, Set<String>>() {


            @Override
            protected Set<String> doInBackground(Void... params) {
                return new HashSet<String>();
            }

            protected void onPostExecute(Set<String> installedPackages) {
            }
        };
        super.onCreate();
    }

}
