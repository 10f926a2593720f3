/*
 * Builds the More tab. onCreateView reads the local makehabit database to see whether ad removal
 * was bought (table adonoff) and to count rows in habit and checkdate. The check count picks a
 * level image and label. It then wires buttons for purchase, store listing, setup, famous-saying
 * settings and dark mode, and colors the views by darkmode. Last it connects the billing client,
 * which fills skuRemove_ad asynchronously. A purchase flows through dialog, doBillingFlow,
 * onPurchasesUpdated, handlePurchase and consumeListener. That last step records the purchase in
 * adonoff and restarts MainActivity.
 */
package com.branera.habitpd.ui.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.branera.habitpd.MainActivity;
import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 더보기 화면
 *
 */
public class MoreFragment extends Fragment implements PurchasesUpdatedListener {
    private MoreViewModel moreViewModel;

    /**
     * Static reference assigned to this fragment at the end of onCreateView, so it points at the
     * most recently created instance.
     */
    public static MoreFragment mContext;

//    광고 제거 실행하기 위한 변수들
    int remove_ad = 0;

//    레벨, 습관개수, 총체크개수에 들어갈 변수
    int habit_count = 0;
    int check_count = 0;

    private BillingClient mBillingClient;
    /**
     * Stays null until the asynchronous SKU query returns details whose sku equals skuremoveads.
     */
    SkuDetails skuRemove_ad;

//    데이터 베이스
    SQLiteDatabase habitDB;
    /**
     * Both the purchase record and the habit data live in this one database, and tableName names
     * the table holding the purchase flag rows.
     */
    private static String dbName = "makehabit";
    private static String tableName = "adonoff";

//    인앱결제 아이디
    String skuremoveads = "remove_ad";

    ConstraintLayout more_layout;

    //    광고 제거 다이얼로그
    public void dialog(){

        // Shows a dialog listing the purchase effects. Its positive button either shows an
        // already-purchased toast or starts billing with whatever skuRemove_ad currently holds.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.MyAlertDialogStyle2);
        builder.setTitle(R.string.buy);
        builder.setMessage(getString(R.string.effect1) + "\n" + getString(R.string.effect2)
                + "\n" + getString(R.string.effect3));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(remove_ad==1){
                    Toast.makeText(getActivity(),"이미 구매하셨습니다.",Toast.LENGTH_LONG).show();
                }else{
                    doBillingFlow(skuRemove_ad);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

//    로컬 데이터베이스 insert
    private void insertdb(){
        try{
            // Each call adds one more row with ad '1'. The reader in onCreateView stops at the
            // first row equal to 1, so repeated inserts do not change the result.
            habitDB = getActivity().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

//           SQL - 데이터 삽입
            habitDB.execSQL("INSERT INTO "
                    +tableName +" (ad)  Values ('1');");

//           db 닫아주기
            habitDB.close();

        }catch(SQLiteException e){
            // SQL failures are only logged, so a failed insert leaves no purchase record and
            // remove_ad stays 0 on the next view creation.
            Log.e("",e.getMessage());
        }
    }

    private void doBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // This library version returns an int response code from launchBillingFlow. The branch
        // below handles the already-owned case by taking the current in-app purchases and passing
        // them to onPurchasesUpdated with OK. Those purchases are then consumed and recorded
        // exactly like a new purchase.
        int responseCode = mBillingClient.launchBillingFlow(getActivity(),flowParams);
        // 이미 보유한 상품이면 기존 구매 내역으로 처리
        if(responseCode==7){
            Purchase.PurchasesResult queryPurchase = mBillingClient.queryPurchases("inapp");
            List<Purchase> items = queryPurchase.getPurchasesList();
            onPurchasesUpdated(BillingClient.BillingResponse.OK,items);
        }
    }

    //    구매 완료 확인
    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(int responseCode, String purchaseToken) {
            // Only a successful consume records the purchase and restarts. Any other response code
            // leaves both the database and the screen unchanged.
            if(responseCode == BillingClient.BillingResponse.OK){
                insertdb();
                Toast.makeText(getContext(),"구매해주셔서 감사합니다.",Toast.LENGTH_LONG).show();
//                앱 재시작
                Intent i = new Intent(getContext(), MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // finished, so the app reloads its screens with the new ad flag.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    };

    //    구입 완료 처리
    private void handlePurchase(Purchase purchase){
        // Every handled purchase is consumed, and consumeListener then writes the local adonoff
        // row that the app reads at startup.
        String token = purchase.getPurchaseToken();
        mBillingClient.consumeAsync(token,consumeListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        moreViewModel =
                ViewModelProviders.of(this).get(MoreViewModel.class);

        View root = inflater.inflate(R.layout.fragment_more, container, false);

//        광고 제거 데이터 가져옴
        try{
            // If the adonoff table does not exist, rawQuery throws an SQLiteException, which is
            // caught below, and remove_ad stays 0.
            SQLiteDatabase adDB = getActivity().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

            Cursor cursor = adDB.rawQuery("SELECT * FROM " +
                    tableName + " ", null);

            if(cursor != null) {

                int cnt = cursor.getCount();

                for (int i = 0; i < cnt; i++) {
                    cursor.moveToNext();

                    // The loop stops at the first row whose ad value is 1, so later rows are never
                    // read.
                    if(cursor.getInt(cursor.getColumnIndex("ad"))==1){
                        remove_ad = 1;
                        break;
                    }
                }
            }
        }catch(SQLiteException e){
        Log.e("",e.getMessage());
        }

//        레벨, 습관갯수, 총체크 갯수 가져오기(로컬 데이터베이스)
        SQLiteDatabase readDB;
        SQLiteDatabase checkDB;

        // Two handles to the same database serve the two count queries. If the habit query throws,
        // neither count is set and both stay 0.
        try{
            readDB = getActivity().openOrCreateDatabase(dbName,Context.MODE_PRIVATE, null);
            checkDB = getActivity().openOrCreateDatabase(dbName,Context.MODE_PRIVATE, null);

            Cursor cursor = readDB.rawQuery("SELECT * FROM habit ", null);
            Cursor cursor2 = checkDB.rawQuery("SELECT * FROM checkdate ", null);

            if(cursor!=null){
                habit_count = cursor.getCount();
            }
            if(cursor2!=null){
                check_count = cursor2.getCount();
            }
        }catch(SQLiteException e){
            Log.e("",e.getMessage());
        }

//        레벨 정보 변경(나무, 열매 등)
        ImageView imagelevel = root.findViewById(R.id.imagelevel);
        TextView textlevel = root.findViewById(R.id.textlevel);

        // The checks run in ascending order and each later match overrides the earlier one. For
        // example, check_count 75 passes 10, 30 and 60 but not 90, so the tree image and label
        // remain. Below 10 the layout defaults stay.
        if(check_count>=10){
            imagelevel.setImageResource(R.drawable.sprout);
            textlevel.setText(R.string.sprout);
        }
        if(check_count>=30){
            imagelevel.setImageResource(R.drawable.plant);
            textlevel.setText(R.string.plant);
        }
        if(check_count>=60){
            imagelevel.setImageResource(R.drawable.tree);
            textlevel.setText(R.string.tree);
        }
        if(check_count>=90){
            imagelevel.setImageResource(R.drawable.flower);
            textlevel.setText(R.string.flower);
        }
        if(check_count>=150){
            imagelevel.setImageResource(R.drawable.fruit);
            textlevel.setText(R.string.fruit);
        }

        TextView habit_num_title = root.findViewById(R.id.habit_num_title);
        TextView total_check_num_title = root.findViewById(R.id.total_check_num_title);
        TextView review_comment = root.findViewById(R.id.review_comment);

        TextView habit_num = root.findViewById(R.id.habit_num);
        habit_num.setText(String.valueOf(habit_count));
        TextView total_check_num = root.findViewById(R.id.total_check_num);
        total_check_num.setText(String.valueOf(check_count));

//        광고제거버튼 누름
        TextView no_ads = root.findViewById(R.id.no_ads);
        no_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });

//        마켓으로 이동
        TextView goMarket = root.findViewById(R.id.gomarket);
        goMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the store listing URI lets the system choose which app opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branera.habitpd"));
                startActivity(intent);
            }
        });

//        기타 설정으로 이동
        TextView goSetup = root.findViewById(R.id.gosetup);
        goSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetupActivity.class);
                startActivity(intent);
            }
        });

//        명언 설정 화면으로 이동
        TextView fsaying = root.findViewById(R.id.fsaying);
        fsaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FsayingActivity.class);
                startActivity(intent);
            }
        });

//        다크모드 설정
        more_layout = root.findViewById(R.id.more_layout);

        // Captured once when the view is created and final so the listener can use it. The toggle
        // therefore flips relative to this value, stores the opposite, and restarts MainActivity
        // so every screen rereads the preference.
        final boolean isDarkMode = PreferenceManager.getBoolean(getContext(),"darkmode");

        TextView darkmode = root.findViewById(R.id.dark_mode);
        darkmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDarkMode){
                    PreferenceManager.setBoolean(getContext(),"darkmode",false);

//                앱 전체 재시작
                    Intent i = new Intent(getContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }else{
                    PreferenceManager.setBoolean(getContext(),"darkmode",true);

//                앱 전체 재시작
                    Intent i = new Intent(getContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });

//        다크모드 각각의 설정
        if(isDarkMode){
            // The button text shows the mode the user would switch to, and all listed views share
            // one fixed color for the current mode.
            darkmode.setText(R.string.light_mode);
            more_layout.setBackgroundColor(Color.parseColor("#202020"));
            textlevel.setTextColor(Color.parseColor("#ffffff"));
            habit_num_title.setTextColor(Color.parseColor("#ffffff"));
            total_check_num_title.setTextColor(Color.parseColor("#ffffff"));
            habit_num.setTextColor(Color.parseColor("#ffffff"));
            total_check_num.setTextColor(Color.parseColor("#ffffff"));
            no_ads.setTextColor(Color.parseColor("#ffffff"));
            goMarket.setTextColor(Color.parseColor("#ffffff"));
            goSetup.setTextColor(Color.parseColor("#ffffff"));
            fsaying.setTextColor(Color.parseColor("#ffffff"));
            review_comment.setTextColor(Color.parseColor("#ffffff"));
            darkmode.setTextColor(Color.parseColor("#ffffff"));
        }else{
            darkmode.setText(R.string.dark_mode);
            more_layout.setBackgroundColor(Color.parseColor("#ffffff"));
            textlevel.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            habit_num_title.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            total_check_num_title.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            habit_num.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            total_check_num.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            no_ads.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            goMarket.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            goSetup.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            fsaying.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            review_comment.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
            darkmode.setTextColor(getResources().getColor(
                    R.color.common_google_signin_btn_text_light));
        }

//        인앱 서버와 연결
        mBillingClient = BillingClient.newBuilder(getContext()).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponse) {
                // The SKU query runs only after a successful connection, and asks for in-app
                // details of the single product id.
                if(billingResponse== BillingClient.BillingResponse.OK){

                    List<String> skuList = new ArrayList<String>();
                    skuList.add(skuremoveads);

                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    // A non-OK response or a null list leaves skuRemove_ad as it
                                    // was.
                                    if (responseCode == BillingClient.BillingResponse.OK
                                            && skuDetailsList != null){
                                        for(SkuDetails skuDetails : skuDetailsList){
                                            String sku = skuDetails.getSku();
                                            skuDetails.getPrice();

                                            if(skuremoveads.equals(sku)){
                                                skuRemove_ad = skuDetails;
                                            }
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // Set last, after the view and billing setup have been started.
        mContext = this;
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 구매 결과 처리
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Only an OK result with a non-null list is processed, and each purchase in it is
        // consumed. Other response codes are ignored here.
        if(responseCode == BillingClient.BillingResponse.OK
                && purchases != null){
            for(Purchase purchase : purchases){
                handlePurchase(purchase);
            }
        }
    }
}
