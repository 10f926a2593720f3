/*
 * Shows a full-screen banner ad page that closes when its layout is tapped. Before any ad request,
 * onCreate reads the adonoff table of the "makehabit" database, and if any row has ad set to 1,
 * remove_ad becomes 1 and no ad is loaded. Pressing back does not return to an earlier screen; it
 * ends the app instead.
 */
package com.branera.habitpd.ui;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.branera.habitpd.R;

public class BannerAdActivity extends AppCompatActivity {
    private AdView mAdView;
    /**
     * 0 means the ad is shown; onCreate sets it to 1 once a row of adonoff has ad = 1, and it is
     * read only after that scan.
     */
    int remove_ad = 0;

    @Override
    public void onBackPressed() {
        // Together the three calls end the whole app: the task goes to the background, is finished
        // and removed from recents, then the current process is killed.
        moveTaskToBack(true);
        finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_ad);

        ConstraintLayout ad_layout = findViewById(R.id.constraintlayout);
        // Any tap on the root layout closes this page.
        ad_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSupportActionBar().hide();

        SQLiteDatabase adDB;
        String dbName = "makehabit";

        try{
            Application mContext = this.getApplication();
            adDB = mContext.openOrCreateDatabase(dbName,MODE_PRIVATE,null);

            String selectAd = "SELECT * FROM adonoff ";

            Cursor ad = adDB.rawQuery(selectAd,null);

            // The scan stops at the first row whose ad column is 1; an empty table, or rows
            // holding only other values, leave remove_ad at 0.
            if (ad!= null) {
                int recordCount= ad.getCount();

                for (int i=0; i<recordCount; i++){
                    ad.moveToNext();
                    int remove_ad1 = ad.getInt(ad.getColumnIndex("ad"));

                    if (remove_ad1 == 1) {
                        remove_ad = 1;
                        break;
                    }
                }
            }
        } catch (SQLiteException libError) {
            Log.e("", libError.getMessage());
        }

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        //광고 사이즈 조절 코드
        AdSize adSize = new AdSize(300, 50);

        //광고 표시위치 xml 레이아웃추가
        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        if (remove_ad == 0) {
            mAdView.loadAd(adRequest);
        }
    }
}
