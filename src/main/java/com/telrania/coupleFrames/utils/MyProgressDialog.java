package com.telrania.coupleFrames.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** The modal "Loading" dialog shown while a picture is being worked on. */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
    }
}
