// Stand-in for the Google+ +1 button, which no registry serves: a plain button showing "+1"
// that keeps what it is given.
package com.google.android.gms.plus;

import android.content.Context;
import android.widget.Button;

/**
 * A plain Button labelled +1 here, unlike the library's FrameLayout-based button.
 */
public class PlusOneButton extends Button {
    public int size;
    public int annotation;
    public String url;
    public int requestCode;

    public PlusOneButton(Context context) {
        super(context);
        setText("+1");
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAnnotation(int annotation) {
        this.annotation = annotation;
    }

    public void initialize(String url, int requestCode) {
        this.url = url;
        this.requestCode = requestCode;
    }
}
