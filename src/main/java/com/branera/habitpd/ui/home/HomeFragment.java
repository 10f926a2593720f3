/*
 * Hosts the home screen. It shows a reorderable habit list loaded from the habit table, a title
 * shown when that table is empty, a floating button that opens AddActivity, and a random quote
 * styled from preferences. onCreateView wires the RecyclerView, the HabitItemView adapter and an
 * ItemTouchHelper whose callback reports moves to the adapter; the fragment itself receives drag
 * starts from the adapter's handle. mArrayList is shared with the adapter, so every reload clears
 * it before showList refills it in sequence order and sets count. onResume reloads the list, so
 * habits added in AddActivity appear on return.
 */
package com.branera.habitpd.ui.home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements HabitItemView.OnStartDragListener {

    private HomeViewModel homeViewModel;
    private RecyclerView mRecyclerView;
    private HabitItemView mAdapter;
    private ArrayList<HabitItem> mArrayList;
    /**
     * Created in onCreateView; onStartDrag relies on it, so drags can start only after the view
     * exists.
     */
    ItemTouchHelper mItemTouchHelper;
    private static String dbName = "makehabit";
    private static String tableName = "habit";
    SQLiteDatabase habitDB = null;

    TextView textView;
    TextView fsaytext;

    Boolean fsay_size;
    Boolean fsay_onoff;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);

        View root = inflater.inflate(R.layout.fragment_home, container, false);

        //floating 버튼 클릭 이벤트
        FloatingActionButton fab = root.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddActivity.class);
                startActivity(intent);
            }
        });
        // Both preferences are read once per view creation, so a change takes effect when the view
        // is rebuilt.
        fsay_size = PreferenceManager.getBoolean(getContext(),"fsaysize");
        fsay_onoff = PreferenceManager.getBoolean(getContext(),"fsayonoff");
        TextView txt = root.findViewById(R.id.fsaytext);
        if(fsay_onoff) {
            txt.setVisibility(View.VISIBLE);
        }else {
            txt.setVisibility(View.GONE);
        }
        if(fsay_size){
            // setTextSize(float) uses scaled pixels, so these are 20sp and 17sp.
            txt.setTextSize(20);
        } else{
            txt.setTextSize(17);
        }

        //습관 텍스트뷰 참조
        textView = root.findViewById(R.id.textView);

        //리사이클러뷰 객체 불러오기
        mRecyclerView = root.findViewById(R.id.habitlistview);

        //리니어레이아웃매니저로 등록
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 리사이클러뷰의 중첩 스크롤 비활성화
        mRecyclerView.setNestedScrollingEnabled(false);
        //리사이클러뷰에 들어갈 아이템
        //리스트에 저장
        mArrayList = new ArrayList<>();

        //어댑터에 아이템 넣어서 초기화
        mAdapter = new HabitItemView(this, getActivity(), mArrayList);

        //아이템 이동 이벤트 등록
        HabitItemTouchHelperCallback callback = new HabitItemTouchHelperCallback(mAdapter);

        // The callback holds the adapter as its move listener, so moves reach
        // HabitItemView.onItemMove, which writes the new order to the habit table.
        mItemTouchHelper = new ItemTouchHelper(callback);

        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        //리사이클러뷰에 어댑터 등록
        mRecyclerView.setAdapter(mAdapter);

        //초기화
        mArrayList.clear();
        //갱신
        mAdapter.notifyDataSetChanged();

        //list화
        showList();

        //count값이 0이면 title 보임
        if (count == 0) {
            // count was just set by showList; with no habit rows the empty-list title becomes
            // visible.
            textView.setVisibility(View.VISIBLE);
        }

        TextView fsaytext = root.findViewById(R.id.fsaytext);
        // The index below is scaled by the array length, so adding a quote only needs a new entry
        // here.
        int[] quote = {
                R.string.fs0,
                R.string.fs1,
                R.string.fs2,
                R.string.fs3,
                R.string.fs4,
                R.string.fs5,
                R.string.fs6,
                R.string.fs7,
                R.string.fs8,
                R.string.fs9,
                R.string.fs10,
                R.string.fs11,
                R.string.fs12,
                R.string.fs13,
                R.string.fs14,
                R.string.fs15,
                R.string.fs16,
                R.string.fs17,
                R.string.fs18,
                R.string.fs19,
                R.string.fs20,
                R.string.fs21,
                R.string.fs22,
                R.string.fs23,
                R.string.fs24,
                R.string.fs25,
                R.string.fs26,
                R.string.fs27,
                R.string.fs28,
                R.string.fs29,
                R.string.fs30,
                R.string.fs31,
                R.string.fs32,
                R.string.fs33,
                R.string.fs34,
                R.string.fs35,
                R.string.fs36,
                R.string.fs37,
                R.string.fs38,
                R.string.fs39,
                R.string.fs40,
                R.string.fs41,
                R.string.fs42,
                R.string.fs43,
                R.string.fs44,
                R.string.fs45,
                R.string.fs46,
                R.string.fs47,
                R.string.fs48,
                R.string.fs49,
                R.string.fs50,
                R.string.fs51,
                R.string.fs52,
                R.string.fs53,
                R.string.fs54,
                R.string.fs55,
                R.string.fs56,
                R.string.fs57,
                R.string.fs58,
                R.string.fs59,
                R.string.fs60,
                R.string.fs61,
                R.string.fs62,
                R.string.fs63,
                R.string.fs64,
                R.string.fs65,
                R.string.fs66,
                R.string.fs67,
                R.string.fs68,
                R.string.fs69,
                R.string.fs70,
                R.string.fs71,
                R.string.fs72,
                R.string.fs73,
                R.string.fs74,
                R.string.fs75,
                R.string.fs76,
                R.string.fs77,
                R.string.fs78,
                R.string.fs79,
                R.string.fs80,
                R.string.fs81,
                R.string.fs82,
                R.string.fs83,
                R.string.fs84,
                R.string.fs85,
                R.string.fs86,
                R.string.fs87,
                R.string.fs88,
                R.string.fs89,
                R.string.fs90,
                R.string.fs91,
                R.string.fs92,
                R.string.fs93,
                R.string.fs94,
                R.string.fs95,
                R.string.fs96,
                R.string.fs97,
                R.string.fs98,
                R.string.fs99,
                R.string.fs100,
                R.string.fs101,
                R.string.fs102,
                R.string.fs103,
                R.string.fs104,
                R.string.fs105,
                R.string.fs106,
                R.string.fs107
        };
        // Math.random() lies in [0, 1), so the index runs from 0 to quote.length - 1; for example,
        // 0.5 × 108 gives 54, which shows fs54.
        int randomIndex = (int)(Math.random() * quote.length);
        fsaytext.setText(quote[randomIndex]);

        CoordinatorLayout coordinatorLayout = root.findViewById(R.id.home_layout);
        LinearLayout linearLayout = root.findViewById(R.id.fsay_layout);
        Boolean darkmode = PreferenceManager.getBoolean(getContext(), "darkmode");
        // Dark mode here changes only the page background and the quote box; list rows pick their
        // own text color in HabitItemView.
        if (darkmode) {
            coordinatorLayout.setBackgroundColor(Color.parseColor("#202020"));
            fsaytext.setBackgroundColor(Color.parseColor("#292a2d"));
            fsaytext.setTextColor(Color.parseColor("#ffffff"));
        } else {
            coordinatorLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            fsaytext.setBackgroundColor(Color.parseColor("#e9e9e9"));
            fsaytext.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
        }

        return root;
    }

    /**
     * This also runs right after onCreateView on first display, so the list is loaded twice then.
     * The clear in reloadList keeps the second load from duplicating rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }
    private void reloadList() {
        //리사이클러뷰에 어댑터 등록
        mRecyclerView.setAdapter(mAdapter);

        //초기화
        mArrayList.clear();

        //갱신
        mAdapter.notifyDataSetChanged();

        //lis화
        showList();
        // Once any habit is loaded, the empty-list title is hidden.
        if (count != 0) {
            textView.setVisibility(View.GONE);
        }
    }


    /**
     * Called from the drag handle's ACTION_DOWN. ItemTouchHelper then follows the finger and
     * reports each position change through the callback.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Number of habit rows returned by the last query in showList. It keeps its previous value if
     * the open or the query throws.
     */
    int count;

    //List 출력
    protected void showList() {
        // Opens its own connection, separate from the one the adapter keeps, and closes it when
        // done.
        try {
            SQLiteDatabase db = getContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

            // Ascending sequence gives the order that onItemMove maintains by writing adapter
            // positions into sequence.
            Cursor cur = db.rawQuery("SELECT * FROM " + tableName + " ORDER BY sequence ASC", null);
            count = cur.getCount();

            if (cur != null) {
                // An empty result skips the loop, because moveToFirst returns false.
                if (cur.moveToFirst()) {
                    do {
                        // Columns are looked up by name, so the habit table must have name and id
                        // columns.
                        String habit = cur.getString(cur.getColumnIndex("name"));
                        int id = cur.getInt(cur.getColumnIndex("id"));
                        //HabitItem에 추가
                        HabitItem hbitem = new HabitItem();
                        hbitem.setMember_id(id);
                        hbitem.setMember_habit(habit);

                        // 리싸이클러뷰에 HabitItem 정의한 데이터인 hbitem를 추가.
                        mArrayList.add(hbitem);
                        //리사이클러뷰 어댑터 데이터셋 변경 알림
                        mAdapter.notifyDataSetChanged();
                    } while (cur.moveToNext());
                }
            }
            cur.close();
            db.close();
        } catch (SQLiteException se) {
            // A SQL failure is only logged. The list stays as the caller cleared it, or partly
            // filled if the failure came mid-loop.
            Log.e("", se.getMessage());
        }
    }
}
