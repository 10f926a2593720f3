/*
 * Builds the record list for one habit. onCreate themes the screen and attaches one RecordItemView
 * adapter built over mArrayList. onResume then refills that list from the checkdate table each
 * time the screen comes back. Each RecordItem carries the habit id and one yyyyMMdd date, in date
 * order.
 */
package com.branera.habitpd.ui.manage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

import java.util.ArrayList;

/**
 * Lists the checked days of the habit in the "id" extra through RecordItemView. The list is read
 * again on every return, so a memo saved in MemoActivity shows at once.
 */
public class RecordActivity extends AppCompatActivity {
    private static String dbName = "makehabit";
    private ArrayList<RecordItem> mArrayList = new ArrayList<>();
    private RecordItemView mAdapter;
    /**
     * Read once in onCreate and reused by every onResume query; it is 0 when the extra is missing.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        id = getIntent().getIntExtra("id", 0);

        getSupportActionBar().setTitle(R.string.records);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recordList = findViewById(R.id.recordlistview);
        if (PreferenceManager.getBoolean(getApplicationContext(), "darkmode")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#404040")));
            recordList.setBackgroundColor(Color.parseColor("#202020"));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            recordList.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        getSupportActionBar().setElevation(0);

        recordList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecordItemView(this, mArrayList);
        recordList.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptied first, because onResume runs on every return and would otherwise append the same
        // dates again.
        mArrayList.clear();
        SQLiteDatabase db = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        // Dates are fixed-width yyyyMMdd text, so string order is also calendar order.
        Cursor cursor = db.rawQuery("SELECT date FROM checkdate WHERE name_id = ? ORDER BY date",
                new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            RecordItem item = new RecordItem();
            item.setMember_id(id);
            item.setMember_date(cursor.getString(0));
            mArrayList.add(item);
        }
        cursor.close();
        // The dates are already held in RecordItems as strings, so the database can close before
        // the list is redrawn.
        db.close();
        // Redraws the RecyclerView from the refilled items.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
