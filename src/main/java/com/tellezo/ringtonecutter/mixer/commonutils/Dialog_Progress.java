package com.tellezo.ringtonecutter.mixer.commonutils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.interfaces.CancelTask;

/**
 * Progress dialog shown while ffmpeg cuts or mixes. Only its cancel control closes it from the
 * user's side; that also tells the caller to stop the task.
 */
public class Dialog_Progress {
    AlertDialog dialog;
    TextView progress;

    public Dialog_Progress(Context context, final CancelTask cancelTask) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        progress = view.findViewById(R.id.textView);
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTask.cancelTask(true);
                dialogDismiss();
            }
        });
    }

    public void show() {
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setTextOfProgress(String text) {
        progress.setText(text);
    }

    public void dialogDismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
