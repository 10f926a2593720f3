/*
 * Shows and edits the memo of one checkdate row, picked by the habit id and yyyyMMdd date from the
 * launching intent. onCreate themes the screen from the darkmode preference, reads the current
 * memo into the EditText and then wires the save button. The button's listener captures the
 * database handle and the id and date, so all three must exist before it is attached. Save and the
 * up arrow both end the screen with finish.
 */
package com.branera.habitpd.ui.manage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

/**
 * The memo of one checked day: the checkdate row of the "id" and "date" (yyyyMMdd) extras, with
 * the day as the title. Save writes the memo to that row, or NULL when it is empty, and closes.
 */
public class MemoActivity extends AppCompatActivity {
    private static String dbName = "makehabit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);

        // A missing id extra reads as 0.
        final int id = getIntent().getIntExtra("id", 0);
        final String date = getIntent().getStringExtra("date");

        // Splits yyyyMMdd into its first four characters, the next two and the rest, joined by
        // dots. The date extra must be non-null and at least six characters long, or substring
        // throws.
        getSupportActionBar().setTitle(date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout layout = findViewById(R.id.memo_layout);
        final EditText memo = findViewById(R.id.memo);
        if (PreferenceManager.getBoolean(getApplicationContext(), "darkmode")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#404040")));
            layout.setBackgroundColor(Color.parseColor("#202020"));
            memo.setTextColor(Color.WHITE);
            memo.setHintTextColor(Color.GRAY);
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
            memo.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
        }
        getSupportActionBar().setElevation(0);

        final SQLiteDatabase db = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT memo FROM checkdate WHERE name_id = ? AND date = ?",
                new String[]{String.valueOf(id), date});
        // When no row matches, moveToFirst returns false and the field keeps its empty text.
        if (cursor.moveToFirst()) {
            memo.setText(cursor.getString(0));
        }
        cursor.close();

        Button save = findViewById(R.id.memo_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = memo.getText().toString();
                // Only an existing row is updated; no row is created if none matches. An empty
                // field is written as NULL rather than as an empty string.
                db.execSQL("UPDATE checkdate SET memo = ? WHERE name_id = ? AND date = ?",
                        new Object[]{text.length() == 0 ? null : text, id, date});
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen the
        // same way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
