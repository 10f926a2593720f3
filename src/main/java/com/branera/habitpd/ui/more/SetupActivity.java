/*
 * Settings screen whose one control is a switch for habit notifications. On creation it opens the
 * local "makehabit" SQLite database, keeps a cursor over every habit row, and counts the rows
 * whose alarm column is '1' to set the switch's starting state. Turning the switch off marks every
 * habit's alarm as '0' and, row by row, copies that habit's time value into the shared time field
 * before calling alarmcancel, which uses it as the request code of the broadcast to cancel. Action
 * bar, text and background colours follow the stored darkmode preference.
 */
package com.branera.habitpd.ui.more;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;
import com.branera.habitpd.ui.home.AlarmReceiver;
import com.branera.habitpd.ui.home.DeviceBootReceiver;

public class SetupActivity extends AppCompatActivity {

    private static String dbName = "makehabit";
    /**
     * Request code of the alarm to cancel; it must be set before each alarmcancel call, because
     * that method reads this field instead of taking a parameter.
     */
    int time;
    SQLiteDatabase habitDB;
    Cursor allHabitsCursor;
    Cursor alarmHabitsCursor;
    /**
     * Number of rows in allHabitsCursor, fixed when the screen is created and used as the loop
     * bound when cancelling.
     */
    int count;
    /**
     * Rows with alarm = '1'; one or more turns the switch on at start.
     */
    int count2;


    /**
     * AlarmManager matches a PendingIntent by its request code and target, so time and
     * AlarmReceiver must equal the values used when the alarm was set. Afterwards
     * DeviceBootReceiver is disabled without killing the app, so it stops receiving broadcasts.
     */
    private void alarmcancel() {
        PackageManager pm = this.getPackageManager();
        ComponentName receiver = new ComponentName(this, DeviceBootReceiver.class);
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, time, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (PendingIntent.getBroadcast(this, time, intent, 0) != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);

        }
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Both dialogs only inform: their OK buttons do nothing beyond dismissing.
     */
    public void dialog1() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SetupActivity.this, R.style.MyAlertDialogStyle2);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.allownotifications);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }

    public void dialog2() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SetupActivity.this, R.style.MyAlertDialogStyle2);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.rejectsnotification);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);
        boolean isNight = PreferenceManager.getBoolean(getApplicationContext(), "darkmode");
        getSupportActionBar().setTitle(R.string.setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (isNight) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#404040")));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }
        getSupportActionBar().setElevation(0);

        // The two cursors below stay open for the activity's life; allHabitsCursor is read later
        // by the switch listener.
        habitDB = getApplication().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        allHabitsCursor = habitDB.rawQuery("SELECT * FROM habit ", null);
        alarmHabitsCursor = habitDB.rawQuery("SELECT * FROM habit WHERE alarm =  '1'", null);
        count = allHabitsCursor.getCount();
        count2 = alarmHabitsCursor.getCount();

        Switch msgSwitch = findViewById(R.id.messageonoff);
        msgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    dialog1();
                } else {
                    dialog2();
                    // The loop below still reads time from the cursor queried before this update,
                    // so each habit's alarm is cancelled even though the database rows have
                    // changed.
                    habitDB.execSQL("UPDATE habit SET alarm = '0'");
                    // Cancel the alarm of every habit
                    for (int i = 0; i < count; i++) {
                        // Walks positions 0 to count-1; with count 0 nothing is cancelled and the
                        // boot receiver stays as it was.
                        allHabitsCursor.moveToPosition(i);
                        time = allHabitsCursor.getInt(allHabitsCursor.getColumnIndex("time"));
                        alarmcancel();
                    }
                }
            }
        });
        // The listener is already attached, so this call runs it whenever it changes the switch's
        // state; turning it on shows the allow dialog.
        if (count2 >= 1) {
            msgSwitch.setChecked(true);
        } else {
            msgSwitch.setChecked(false);
        }
        TextView title1 = findViewById(R.id.title1);
        TextView title2 = findViewById(R.id.title2);
        LinearLayout linearLayout = findViewById(R.id.setup_layout);

        if (isNight) {
            linearLayout.setBackgroundColor(Color.parseColor("#202020"));
            title1.setTextColor(Color.WHITE);
            title2.setTextColor(Color.WHITE);
            msgSwitch.setTextColor(Color.WHITE);
        } else {
            title1.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title2.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            msgSwitch.setTextColor(Color.BLACK);
            linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen; other items go to the default
            // handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
