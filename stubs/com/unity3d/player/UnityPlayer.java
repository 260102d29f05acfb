// Stand-in for Unity's player, the host that loads this plug-in: only what the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Unity's player sets this itself; here, callers must assign it.
     */
    public static Activity currentActivity;
}
