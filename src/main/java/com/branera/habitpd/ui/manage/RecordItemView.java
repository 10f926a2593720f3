/*
 * Turns a list of habit records, each an id plus a date string, into RecyclerView rows. Each row
 * shows the date with dots inserted and whether a memo exists for that id and date. The memo check
 * is a query against the checkdate table of the makehabit database, which is opened once in the
 * constructor. Row colors follow the darkmode preference, and tapping a row opens MemoActivity for
 * that record.
 */
package com.branera.habitpd.ui.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

import java.util.ArrayList;

/**
 * 습관 기록 리스트 보기 어뎁터
 *
 */
public class RecordItemView extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * May be null, in which case getItemCount reports 0 rows.
     */
    private ArrayList<RecordItem> mList = null;
    private Activity context = null;
    SQLiteDatabase ReadDB;
    /**
     * Holds the memo of the last checkdate row read by any bind call, so it is shared across rows
     * rather than kept per row.
     */
    String memo;

    public RecordItemView(Activity context, ArrayList<RecordItem> list){
        this.context = context;
        this.mList = list;
        // Opened once here and reused by every onBindViewHolder query, so binding a row does not
        // reopen the database.
        ReadDB = this.context.openOrCreateDatabase(
                "makehabit",
                Context.MODE_PRIVATE,
                null);
    }

    @Override
    public int getItemCount() {
        return (null != mList ? mList.size() : 0);
    }

    /**
     * 해당 위치의 기록에 대한 데이터 바인딩
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomViewHolder viewHolder = (CustomViewHolder) holder;
        String date_data = mList.get(position).getMember_date();

        // Declared final so the click listener below can capture it for the Intent extra.
        final int id = mList.get(position).getMember_id();

        // The date must have at least 6 characters or substring throws. For example, 20210305
        // splits into 2021, 03 and 05 and is shown as 2021.03.05.
        String year = date_data.substring(0,4);
        String month = date_data.substring(4,6);
        String day = date_data.substring(6);

        viewHolder.practice_date.setText(year + "." + month + "." + day);

//        다크모드
        boolean isDarkMode = PreferenceManager.getBoolean(context,"darkmode");

        // 읽을 데이터
        Cursor cursor = ReadDB.rawQuery
                (
                        "SELECT * FROM checkdate WHERE name_id = ? AND date = ? ",
                        new String[]{String.valueOf(id), date_data}
                );

        // Every row matching the id and date is visited. The label ends up reflecting the last
        // row's memo, and a null memo column selects the empty label.
        int count = cursor.getCount();

        for (int i = 0; i < count; i++){
            cursor.moveToNext();

            memo = cursor.getString(cursor.getColumnIndex("memo"));

            if(memo==null){
                viewHolder.exist_memo.setText(R.string.empty);
            }else{
                viewHolder.exist_memo.setText(R.string.noempty);
            }
        }

        // 다크모드
        if(isDarkMode){
            viewHolder.practice_date.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.exist_memo.setTextColor(Color.parseColor("#ffffff"));
        }else{
            viewHolder.practice_date.setTextColor(context.getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            viewHolder.exist_memo.setTextColor(context.getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
        }

        // 각각의 아이템의 클릭 리스너
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MemoActivity receives the record's int id under "id" and the unformatted date
                // string under "date", the same value used in the query above.
                Intent intent = new Intent(v.getContext(), MemoActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("date",date_data);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * 리사이클러 뷰 아이템이 생성될 때 호출
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewgroup, int viewType){
//        리사이클러뷰 아이템의 레이아웃 설정
        View view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.record_item,null);
        // Each new row wraps the inflated record_item layout in a CustomViewHolder, which
        // onBindViewHolder casts back to fill it.
        return new CustomViewHolder(view);
    }

    /**
     * Caches the two TextViews looked up once per inflated row, so binding only sets their text
     * and colors.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView practice_date;
        protected TextView exist_memo;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            this.practice_date = itemView.findViewById(R.id.practice_date);
            this.exist_memo = itemView.findViewById(R.id.exist_memo);
        }
    }
}
