/*
 * Hosts the bottom-navigation screen and prepares the SQLite database on every launch. onCreate
 * wires the navigation view to the NavController with home and more as top-level destinations and
 * colors the bar from the darkmode preference. It then creates the habit, checkdate, adonoff and
 * weekday tables if they are absent. For version codes up to 23 it adds whichever of the sequence,
 * goal and memo columns an older schema lacks. Pressing back opens BannerAdActivity rather than
 * leaving.
 */
package com.branera.habitpd;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.branera.habitpd.ui.BannerAdActivity;

public class MainActivity extends AppCompatActivity
{
    private static String dbName = "makehabit";
    private static String tableName = "habit";
    /**
     * Opened in the table-creation block, used for every ALTER and UPDATE in the migration blocks,
     * and closed at the end of the second one.
     */
    SQLiteDatabase habitDB = null;

    /**
     * Stays 0 if the package lookup fails, which still satisfies both version checks.
     */
    int versionCode;

    @Override
    public void onBackPressed()
    {
        // Because super.onBackPressed is not called, back never closes this activity itself; it
        // only starts BannerAdActivity.
        Intent intent = new Intent(
                getApplicationContext(),//현재제어권자
                BannerAdActivity.class); // 다음넘어갈 클래스 지정
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_more)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // PreferenceManager has no import here, so it resolves to this package's own class; it is
        // read for the darkmode flag, giving dark gray when true and white otherwise.
        if (PreferenceManager.getBoolean(getApplicationContext(), "darkmode")) {
            navView.setBackgroundColor(Color.parseColor("#292a2d"));
        } else {
            navView.setBackgroundColor(Color.parseColor("#ffffff"));
        }


        //database관련
        try
        {
            Application app = getApplication();
            habitDB = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

            // IF NOT EXISTS makes these statements no-ops after the first run. Tables made here
            // already contain sequence, goal and memo, so the migration checks below find them and
            // skip the ALTERs.
            String habitSQL = "CREATE TABLE IF NOT EXISTS "+ tableName + "( " +
                    "id integer PRIMARY KEY autoincrement,  " +
                    "name VARCHAR(40),  " +
                    "alarm integer,  " +
                    "alarmtime VARCHAR(5),  " +
                    "time VARCHAR(12),  " +
                    "startdate VARCHAR(10),  " +
                    "sequence integer,  " +
                    "goal integer " +
                    ");";

            // checkdate has no primary key, so nothing stops duplicate rows.
            String checkSQL = "CREATE TABLE IF NOT EXISTS checkdate( " +
                    "name_id integer,  " +
                    "date VARCHAR(8),  " +
                    "memo text" +
                    ");";

            // LoadingActivity reads this table, and a row with ad equal to 1 suppresses its
            // interstitial; nothing in this class inserts rows.
            String adSQL = "CREATE TABLE IF NOT EXISTS adonoff( " +
                    "ad integer" +
                    ");";

            String weekdaySQL = "CREATE TABLE IF NOT EXISTS weekday( " +
                    "time VARCHAR(12),  " +
                    "sun integer,  " +
                    "mon integer,  " +
                    "tue integer,  " +
                    "wed integer,  " +
                    "thu integer,  " +
                    "fri integer,  " +
                    "sat integer " +
                    ");";

            habitDB.execSQL(habitSQL);
            habitDB.execSQL(checkSQL);
            habitDB.execSQL(adSQL);
            habitDB.execSQL(weekdaySQL);

        }
        catch (SQLiteException e)
        {
            Toast.makeText(getApplication(), e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("",  e.getMessage());
        }

        //db업데이트
        try {
            // Reads the installed version code. A build numbered 23 or lower, as BuildConfig's 22
            // is, runs both migration blocks on every launch.
            versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //버전코드 23 이하일 때
        if(versionCode <= 23)
        {
            try
            {
                Application app = getApplication();
                SQLiteDatabase db = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

                // sqlite_master keeps each table's CREATE text and ALTER TABLE rewrites it, so
                // zero matching rows means the habit schema never mentions sequence. The match is
                // textual, so that word anywhere in the text counts.
                String table_info = "SELECT sql FROM sqlite_master WHERE tbl_name='habit' AND sql LIKE '%sequence%' ";
                Cursor c = db.rawQuery( table_info, null);
                if(c.getCount()==0)
                {
                    String updata2 = "ALTER TABLE habit ADD COLUMN sequence integer ";
                    habitDB.execSQL(updata2);

                    // Backfills sequence with each row's position in the query result, so rows
                    // returned with ids 4, 7 and 9 get 0, 1 and 2. The quoted numbers are stored
                    // as integers because of the column's integer affinity.
                    Cursor cursor = db.rawQuery("SELECT * FROM habit ",null);
                    int count = cursor.getCount();
                    if(cursor!=null)
                    {
                        for(int i=0; i<count; i++)
                        {
                            cursor.moveToNext();
                            int id = cursor.getInt(cursor.getColumnIndex("id"));

                            String updataSQL = "UPDATE habit SET sequence = '"+i+"' WHERE id = '"+id+"'";
                            habitDB.execSQL(updataSQL);
                        }
                    }
                    cursor.close();
                }
                c.close();
                // Only this read connection closes here; habitDB stays open for the next block.
                db.close();
            }
            catch (SQLiteException e)
            {
                Log.e("",  e.getMessage());
            }
        }

        //버전코드 23 이하일 때
        if(versionCode <= 23)
        {
            try
            {
                Application app = getApplication();
                SQLiteDatabase db = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

                String table_info = "SELECT sql FROM sqlite_master WHERE tbl_name='habit' AND sql LIKE '%goal%' ";
                Cursor c = db.rawQuery( table_info, null);
                if(c.getCount()==0)
                {
                    String updata_goal = "ALTER TABLE habit ADD COLUMN goal integer ";
                    // The new goal column is left NULL on existing rows; unlike sequence, it gets
                    // no backfill.
                    habitDB.execSQL(updata_goal);
                }

                // Same textual check, this time for memo in checkdate's schema.
                String table_info2 = "SELECT sql FROM sqlite_master WHERE tbl_name='checkdate' AND sql LIKE '%memo%' ";
                Cursor c2 = db.rawQuery( table_info2, null);
                if(c2.getCount()==0)
                {
                    String updata_memo = "ALTER TABLE checkdate ADD COLUMN memo text ";
                    habitDB.execSQL(updata_memo);
                }
                c.close();
                c2.close();
                db.close();

                habitDB.close();
            }
            catch (SQLiteException e)
            {
                Log.e("",  e.getMessage());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter purchaseFilter = new IntentFilter("com.appcoins.billing.PURCHASES_UPDATED");
    }

}
