package com.mellador.unionsdk.stats;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.mellador.unionsdk.R;

/**
 * loading dialog
 */
public class LoadingDialog {
    //基于holder的单例模式
    private static final class SingletonHolder {
        private static final LoadingDialog instance = new LoadingDialog();
    }

    public static LoadingDialog getInstance() {
        return LoadingDialog.SingletonHolder.instance;
    }

    private LoadingDialog() {
    }

    private AlertDialog dialog;
    private Activity activity;

    public void show() {
        // A dialog cannot be built without an activity, so the call is quietly dropped.
        if(EngineBridge.peekActivity() == null)
            return;

        // Calls made while the dialog is showing are ignored, so one dismiss closes it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The dialog is built once per activity and reused while that activity is current. Its
        // window background is cleared so only the loading layout is visible.
        if (dialog == null || activity != EngineBridge.peekActivity()) {
            activity = EngineBridge.peekActivity();
            //创建一个dialog
            dialog = new AlertDialog.Builder(EngineBridge.peekActivity())
                    .setView(LayoutInflater.from(EngineBridge.peekActivity())
                            .inflate(R.layout.loading, null))
                    .create();
            //清除背景
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
