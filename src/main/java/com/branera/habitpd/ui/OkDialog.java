/*
 * Follow-up dialog for a positive answer, built on the same review_dialog2 layout as NoDialog but
 * with different title strings. OK stores the "review" flag as true through PreferenceManager,
 * opens the app's store page with a view intent and closes the dialog, while cancel only closes
 * it.
 */
package com.branera.habitpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

public class OkDialog extends Dialog {
    /**
     * Context passed to the constructor, used for both the preference write and starting the view
     * intent.
     */
    private Context mContext;
    private TextView btn_ok;
    private TextView btn_cancel;

    public OkDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.review_dialog2);
        TextView title;
        title =findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_ok_title);
        TextView title2;
        title2 =findViewById(R.id.dialog_title2);
        title2.setText(R.string.dialog_ok_title2);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setText(R.string.okok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before startActivity, so it stays set even if opening the
                // store page then fails.
                PreferenceManager.setBoolean(mContext,"review",true);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branera.habitpd"));
                mContext.startActivity(intent);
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
