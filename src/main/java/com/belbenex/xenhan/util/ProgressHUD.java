/*
 * Shows a full-screen dialog with an animated spinner and an optional message, laid out by
 * progress_hud. show builds one with the ProgressHUD theme and displays it. Back presses and
 * outside touches are ignored, so the caller must dismiss the returned instance. The spinner
 * animation starts on window focus changes, after the views exist.
 */
package com.belbenex.xenhan.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.xenhan.R;

public class ProgressHUD extends Dialog {
    private String mMessage = "";

    public ProgressHUD(Context context, int theme, String message){
        super(context, theme);
        this.mMessage = message;
    }

    public ProgressHUD(Context context, String message) {
        super(context);
        this.mMessage = message;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        // Assumes the layout gives spinnerImageView an AnimationDrawable background; start runs on
        // every focus change, and it has no effect while the animation is already running.
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_hud);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.setTitle("");
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.progress_hud_bg)));



        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0.2f;
        getWindow().setAttributes(lp);


        // A null or empty message hides the text view, leaving the spinner alone in the centre.
        if(this.mMessage == null || this.mMessage.isEmpty()){
            findViewById(R.id.message).setVisibility(View.GONE);
        }
        else{
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(this.mMessage);
        }

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static ProgressHUD show(Context context, String message) {
        ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD, message);
        dialog.show();
        return dialog;
    }
}
