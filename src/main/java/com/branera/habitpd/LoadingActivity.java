/*
 * Shows a splash screen for 2.5 seconds, then opens MainActivity and, unless an ad-removal
 * purchase is recorded, shows an interstitial ad. onCreate starts the ad load, reads the adonoff
 * table into remove_ad and builds the intent before it calls startLoading, whose delayed runnable
 * reads all three.
 */
package com.branera.habitpd;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class LoadingActivity extends AppCompatActivity
{
    Intent intent;
    private InterstitialAd mInterstitialAd;

    /**
     * Stays 0, meaning ads are shown, unless onCreate finds an adonoff row whose ad column is 1.
     */
    int remove_ad = 0;

    private void startLoading() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 2.5초 후에 Runnable 객체의 run 메서드가 호출돼요!

                startActivity(intent);
                // The ad check below still runs after finish, because the runnable keeps
                // executing; the ad is shown only if its load completed within the 2.5 second
                // delay, and a later load is never retried.
                finish();
                //어드모드 제거구매 값이 0이면 광고띄우기
                if(remove_ad == 0)
                {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }

            }
        }, 2500);

    }

    /**
     * Left empty so the back button does nothing during the splash delay.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        //광고시작
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //광고제거 구매 여부를 DB에서 가져오기
        try
        {
            Application app = getApplication();
            SQLiteDatabase db = app.openOrCreateDatabase("makehabit", Context.MODE_PRIVATE, null);
            // On a first launch the adonoff table is only created later by MainActivity, so this
            // query throws SQLiteException, which is caught below, and remove_ad stays 0.
            Cursor cursor = db.rawQuery("SELECT * FROM adonoff ",null);

            if(cursor!=null){
                int count = cursor.getCount();
                // Stops at the first row whose ad is 1; an empty table leaves remove_ad at 0.
                for(int i=0; i<count; i++){
                    cursor.moveToNext();
                    int ad = cursor.getInt(cursor.getColumnIndex("ad"));
                    if(ad == 1) //1이면 구매했으므로 광고없음
                    {
                        remove_ad = 1;
                        break;
                    }

                }

            }
        }
        catch (SQLiteException se)
        {
            Log.e("",  se.getMessage());
        }

        intent = new Intent(
                getApplicationContext(),//현재제어권자
                MainActivity.class); // 다음넘어갈 화면

        // 액션바 감추기
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // 로딩화면 시작
        startLoading();
    }


}
