/*
 * Callbacks for alert, share, camera and album outcomes; bitmangoext stores one implementation
 * through setListener.
 */
package com.selvevik.bitmangoext;

public interface NativeInterfaceListener {
    public void alertButtonCanceled ();
    public void alertButtonClicked(String button);
    public void showShareClosed(boolean success);
    public void takePhotoCanceled();
    public void takePhotoSucceeded(String name);
    public void selectAlbumCanceled();
    public void selectAlbumSucceeded(String name);
}
