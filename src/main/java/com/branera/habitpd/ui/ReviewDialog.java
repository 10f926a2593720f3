/*
 * First step of a two-step review prompt on the review_dialog layout. OK opens an OkDialog and
 * cancel opens a NoDialog. Each is made non-cancelable, so back and outside touches do not close
 * it, and this dialog then dismisses itself.
 */
package com.branera.habitpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branera.habitpd.R;

public class ReviewDialog extends Dialog {
    private Context mContext;
    private TextView btn_ok;
    private TextView btn_cancel;

    public ReviewDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.review_dialog);

        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OkDialog okDialog = new OkDialog(mContext);
                okDialog.setCancelable(false);
                // The follow-up dialog is shown before this one is dismissed; both use the same
                // stored context.
                okDialog.show();
                dismiss();
            }
        });

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoDialog noDialog = new NoDialog(mContext);
                noDialog.setCancelable(false);
                noDialog.show();
                dismiss();
            }
        });
    }
}
