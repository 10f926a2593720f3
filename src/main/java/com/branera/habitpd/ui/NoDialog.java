/*
 * Follow-up dialog for a negative answer, reusing the review_dialog2 layout but filling in its own
 * title texts and button labels. OK opens a send intent with a fixed feedback recipient and then
 * closes the dialog, while cancel only closes it. The constructor's context is kept because the
 * dialog starts the email activity from it.
 */
package com.branera.habitpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branera.habitpd.R;

public class NoDialog extends Dialog {
    /**
     * Context passed to the constructor; the email intent is started from it.
     */
    private Context mContext;
    private TextView btn_ok;
    private TextView btn_cancel;

    public NoDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.review_dialog2);
        TextView title;
        title =findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_no_title);
        TextView title2;
        title2 =findViewById(R.id.dialog_title2);
        title2.setText(R.string.dialog_no_title2);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setText(R.string.okok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mailto = "feedback@mail.example";
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The type and EXTRA_EMAIL prefill the message; which app handles the send is
                // resolved by the system from this intent.
                emailIntent.setType("plain/Text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
                mContext.startActivity(emailIntent);
                dismiss();
            }
        });

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setText(R.string.nono);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
