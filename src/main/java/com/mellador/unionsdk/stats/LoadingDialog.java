package com.mellador.unionsdk.stats;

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

    public void show() {
        // A dialog cannot be built without an activity, so the call is quietly dropped.
        if(EngineBridge.peekActivity() == null)
            return;

        // Calls made while the dialog is showing are ignored, so one dismiss closes it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The dialog is built once and reused, bound to the activity that was current at the first
        // show. Its window background is cleared so only the loading layout is visible.
        if (dialog == null) {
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
