/*
 * A dialog with no title bar, built from dialog_rating and holding two buttons. The rate button
 * sends an ACTION_VIEW intent for a store details page keyed by this app's own package name, then
 * dismisses. The close button only dismisses.
 */
package com.telrania.coupleFrames;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

/**
 * Asks the user to rate the app: Rate opens the app's store page, Close just closes the dialog.
 */
public class RatingDialog extends Dialog {

    public RatingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this call has to stay
        // above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating);
        findViewById(R.id.btn_rate).setOnClickListener(v -> {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
            dismiss();
        });
        findViewById(R.id.btn_close_rating).setOnClickListener(v -> dismiss());
    }
}
