/*
 * Binds habit rows into the home RecyclerView and stores drag reordering in the database. Each
 * bind reads the checkdate rows for the row's habit id and strikes the name through when one of
 * their dates equals today's yyyyMMdd string; tapping a row opens CalendarActivity with that id
 * and name. Touching the drag handle asks the OnStartDragListener to start a drag. The touch
 * helper callback then reports each step to onItemMove, which swaps entries in the shared list and
 * swaps the stored sequence values. The list is owned by HomeFragment, which clears and refills
 * it; the adapter only reads and reorders it.
 */
package com.branera.habitpd.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class HabitItemView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  HabitItemTouchHelperCallback.OnItemMoveListener {
    private final OnStartDragListener mStartDragListener;
    private ArrayList<HabitItem> mList = null;
    private Activity context = null;
    /**
     * The date string is built once, when the adapter is constructed, so binds after midnight
     * still compare against the day of construction.
     */
    long now = System.currentTimeMillis();
    private static String dbName = "makehabit";
    Date date = new Date(now);
    SimpleDateFormat curDay = new SimpleDateFormat("yyyyMMdd");
    String formatDate = curDay.format(date);
    SQLiteDatabase habitDB;

    public HabitItemView(OnStartDragListener mStartDragListener, Activity context, ArrayList<HabitItem> list) {
        this.mStartDragListener = mStartDragListener;
        this.context = context;
        this.mList = list;
        // One connection kept for the adapter's lifetime and used by each bind and onItemMove.
        this.habitDB = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return (null != mList ? mList.size() : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CustomViewHolder customViewHolder = (CustomViewHolder) holder;

        final int id = mList.get(position).getMember_id();
        final String habit = mList.get(position).getMember_habit();

        Boolean darkmode = PreferenceManager.getBoolean(context, "darkmode");
        if(darkmode){
            customViewHolder.habit.setTextColor(Color.parseColor("#ffffff"));
        }else{
            customViewHolder.habit.setTextColor(context.getResources().getColor(R.color.common_google_signin_btn_text_light));
        }
        customViewHolder.habit.setText(habit);
        // One query per bind, matching name_id against the row's habit id.
        Cursor cur = habitDB.rawQuery("SELECT * FROM checkdate WHERE name_id = '" + id +"' ", null);
        int rowCount = cur.getCount();
        // A recycled row may still carry the strike of another habit, so it is cleared first.
        customViewHolder.habit.setPaintFlags(customViewHolder.habit.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // Any number of rows may match; a single row dated today is enough to set the strike, and
        // further matches only set it again.
        for(int i = 0; i < rowCount; i++){
            cur.moveToNext();
            @SuppressLint("Range") String date = cur.getString(cur.getColumnIndex("date"));
            // An exact string comparison, so stored dates must use the same eight-digit yyyyMMdd
            // form as formatDate.
            if(date.equals(formatDate)){
                customViewHolder.habit.setPaintFlags(customViewHolder.habit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        cur.close();

        // A new listener is set on every bind, so a recycled row always opens the calendar for its
        // current id and name.
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CalendarActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("habit",habit);
                new Intent(view.getContext(), MonthAdapter.class).putExtra("id",id);
                view.getContext().startActivity(intent);
            }
        });

        //드래그를 감지, 드래그 이미지를 누르면 드래그 시작
        customViewHolder.dragimage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                //이벤트 변수에서 움직임을 추출 후 actionmasked 변수에 저장
                int actionMasked = MotionEventCompat.getActionMasked(ev);

                //만약 이벤트가 DOWN(터치해서 손을 떼지 않음)이면
                if(actionMasked == MotionEvent.ACTION_DOWN){

                    //드래그를 시작하는 리스너에 홀더 전달
                    mStartDragListener.onStartDrag(customViewHolder);
                }
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs after the drag has been requested.
                return false;
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.habit_item, null);
        return new CustomViewHolder(view);
    }

    /**
     * Called by HabitItemTouchHelperCallback.onMove for each step of a drag, with adapter
     * positions. Dragging across several rows therefore arrives as a chain of single swaps.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // 실제 리스트를 교환한 후 어댑터에서도 아이템의 이동을 알려주어야 한다. 그 후 true 리턴
        Collections.swap(mList, fromPosition, toPosition);
        notifyItemMoved(fromPosition,toPosition);

        Log.d("HabitItemView",(fromPosition + " to " + toPosition));
        // The updates match rows by adapter position, so the stored sequence values are treated as
        // the 0-based positions that showList orders by.
        try {
            // Three steps with NULL as a marker: moving 2 to 3 first sets the row at 2 to NULL,
            // then the row at 3 to 2, then the NULL row to 3. Without the marker, the row just
            // moved would be caught again. Any row whose sequence was already NULL before the call
            // also ends up at toPosition.
            habitDB.execSQL("UPDATE " + "habit" +
                    " SET sequence = NULL"+
                    " WHERE sequence = '" + fromPosition + "'");
            habitDB.execSQL("UPDATE " + "habit" +
                    " SET sequence = '" + fromPosition + "'"+
                    " WHERE sequence = '" + toPosition + "'");
            habitDB.execSQL("UPDATE " + "habit" +
                    " SET sequence = '" + toPosition + "'"+
                    " WHERE sequence IS NULL");

        }catch(SQLiteException se){
            // On failure the list has already been swapped, so the screen and the table can differ
            // until the list is reloaded. The method still returns true.
            Toast.makeText( context,  se.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("",se.getMessage());
        }
        return true;
    }

    /**
     * Implemented by HomeFragment, which passes the holder to its ItemTouchHelper.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Looks up the text and drag handle once per inflated row, so binds reuse them instead of
     * searching the layout again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder{
        protected ImageView dragimage;
        protected TextView habit;

        public CustomViewHolder(final View itemView) {
            super(itemView);
            this.habit = itemView.findViewById(R.id.habit);
            this.dragimage = itemView.findViewById(R.id.dragimage);
        }
    }


}
