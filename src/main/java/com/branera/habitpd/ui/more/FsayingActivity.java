/*
 * Settings screen for the famous sayings: a switch turns them on or off and two text options pick
 * a big or small size, all stored through PreferenceManager. The on/off choice is saved under
 * "fsayonoff". The size is saved under "fsaysize", true for big and false for small. onCreate
 * reads these flags and darkmode, wires the listeners, restores the switch, and then colors the
 * views. The size highlight is applied last because the dark/light pass overwrites every text
 * color. The action bar's up button finishes the activity.
 */
package com.branera.habitpd.ui.more;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

/**
 * 명언 설정(나타남 여부, 크기)
 *
 */
public class FsayingActivity extends AppCompatActivity {
    TextView fsay_big;
    TextView fsay_small;
    /**
     * Boxed Booleans, so the null checks further down skip restoring a choice when no value is
     * returned.
     */
    Boolean fsay_size;
    Boolean fsay_onoff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsaying);

//        다크모드
        boolean isDarkMode = PreferenceManager.getBoolean(getApplicationContext(),"darkmode");

//        명언 크기, 나타남여부 설정 불러옴
        fsay_size = PreferenceManager.getBoolean(FsayingActivity.this,"fsaysize");
        fsay_onoff = PreferenceManager.getBoolean(FsayingActivity.this,"fsayonoff");

        getSupportActionBar().setTitle(R.string.famous_saying);
        // The up arrow enabled here is handled by onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

//        다크모드 각 라인
        if(isDarkMode){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#404040")));
        }else{
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }
        // Zero elevation removes the action bar shadow so it blends with the layout background set
        // below.
        getSupportActionBar().setElevation(0);

//      명언 나타남 여부 스위치
        Switch fsay_onoff_switch = findViewById(R.id.fsayonoff);
        // Writes the preference on every change. The listener is attached before the restore step,
        // so the setChecked calls there also fire it and write back the same value.
        fsay_onoff_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    PreferenceManager.setBoolean(FsayingActivity.this,"fsayonoff",true);
                }else{
                    PreferenceManager.setBoolean(FsayingActivity.this,"fsayonoff",false);
                }
            }
        });

//      명언 크기 설정
//      크게 선택
        fsay_big = findViewById(R.id.fsay_big);
        // The listener refers to fsay_small, which is only assigned on the following lines. This
        // works because clicks can only arrive after onCreate has finished assigning both views.
        fsay_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.setBoolean(FsayingActivity.this,"fsaysize",true);
                // Clicking highlights the chosen option and resets the other to a fixed color,
                // whichever mode is active.
                fsay_big.setTextColor(Color.parseColor("#9febdc"));
                fsay_small.setTextColor(Color.parseColor("#000000"));
            }
        });
//      작게 선택
        fsay_small = findViewById(R.id.fsay_small);
        fsay_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.setBoolean(FsayingActivity.this,"fsaysize",false);
                fsay_small.setTextColor(Color.parseColor("#9febdc"));
                fsay_big.setTextColor(Color.parseColor("#000000"));
            }
        });

//      이전에 선택한 것이 있으면 스위치 적용
        if(fsay_onoff!=null){
            if(fsay_onoff){
                fsay_onoff_switch.setChecked(true);
            }else{
                fsay_onoff_switch.setChecked(false);
            }
        }

//        다크모드 각 라인 색
        LinearLayout fsayinglayout = findViewById(R.id.fsaying_layout);
        TextView title1 = findViewById(R.id.title1);
        TextView title2 = findViewById(R.id.title2);
        TextView title3 = findViewById(R.id.title3);

        // Colors the background, the three titles, the switch text and both size options,
        // depending on the darkmode flag read at the start of onCreate.
        if(isDarkMode){
            fsayinglayout.setBackgroundColor(Color.parseColor("#202020"));

            title1.setTextColor(Color.parseColor("#ffffff"));
            title2.setTextColor(Color.parseColor("#ffffff"));
            title3.setTextColor(Color.parseColor("#ffffff"));

            fsay_onoff_switch.setTextColor(Color.parseColor("#ffffff"));
            fsay_big.setTextColor(Color.parseColor("#ffffff"));
            fsay_small.setTextColor(Color.parseColor("#ffffff"));
        }else{
            fsayinglayout.setBackgroundColor(Color.parseColor("#ffffff"));

            title1.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            title2.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            title3.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));

            fsay_onoff_switch.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            fsay_big.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            fsay_small.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
        }


//        명언 크기 설정 연결
        if(fsay_size!=null){
            if(fsay_size){
                fsay_big.setTextColor(Color.parseColor("#9febdc"));
            }else{
                fsay_small.setTextColor(Color.parseColor("#9febdc"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:{
//                액션바 백버튼 누르면 실행
                finish();
                return true;
            }
        }
        // Menu items other than the up button fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
