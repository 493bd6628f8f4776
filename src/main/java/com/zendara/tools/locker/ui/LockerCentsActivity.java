/*
 * Shows a bonus message after the first-run category choice and routes the user onward. onCreate
 * shows the message with an empty amount, then sends a BatchTaskUploadRequest carrying a
 * TaskRecord.BonusRecord. On success with credit above zero it shows a coin notification with the
 * total and puts the amount into the message; failures and parse errors leave the placeholder.
 * Each button opens another screen and finishes this one, and back opens LockerCoinsActivity.
 */
package com.zendara.tools.locker.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zendara.core.app.App;
import com.zendara.tools.util.CoinsNotifier;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.ui.base.BaseActivity;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.task.BatchTaskUploadRequest;

import org.apache.http.Header;

public class LockerCentsActivity extends BaseActivity implements View.OnClickListener{

    private TextView centsView;
    public final static void start(Context context) {
        Intent intent = new Intent(context, LockerCentsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle object) {
        setTransparentStatusBar();
        super.onCreate(object);
        setContentView(R.layout.activity_locker_cents);
        initViews();
        loadCents();
    }

    private void initViews(){
        centsView = (TextView)findViewById(R.id.tv_cents);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.cpf_recharge).setOnClickListener(this);
        findViewById(R.id.cpf_task).setOnClickListener(this);
    }
    private void loadCents(){
        // The placeholder text is set before the request, so the screen has its message while the
        // request runs.
        centsView.setText(Html.fromHtml(getString(R.string.locker_cents_choosing_interests, "")));
        new BatchTaskUploadRequest(App.getInstance(), new TaskRecord.BonusRecord()) {

            @Override
            public void onSuccess(ApiResponse<CreditInfo> response, Header[] headers) {
                try{
                    // If reading the data object of the response throws, the catch leaves the
                    // placeholder text in place.
                    CreditInfo creditInfo = CreditInfo.fromJson(response.json.optJSONObject("data"));
                    // Zero or negative credit changes nothing; otherwise totalCredit goes to the
                    // notification and the award itself into the message.
                    if(creditInfo.credit > 0){
                        CoinsNotifier.showCoinsNotification(LockerCentsActivity.this, creditInfo.totalCredit, false);
                        centsView.setText(Html.fromHtml(getString(R.string.locker_cents_choosing_interests, Integer.valueOf(creditInfo.credit))));
                    }
                }catch (Exception e){
                }
            }

            @Override
            public void onFailure(Exception error) {

            }
        }.send();
    }


    @TargetApi(19)
    private void setTransparentStatusBar(){
        // Window layout flags; the KitKat variant adds FLAG_TRANSLUCENT_STATUS
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 67178240 : 69376;

        getWindow().addFlags(flags);
    }

    @Override
    public void onClick(View v) {
        // Each button starts its target and then finishes this screen, so it is not left on the
        // back stack.
        switch (v.getId()){
            case R.id.btn_finish:
                NewsLockerActy.openNews(this);
                finish();
                break;
            case R.id.cpf_recharge:
                LockerCoinsActivity.launchRecharge(this);
                finish();
                break;
            case R.id.cpf_task:
                LockerCoinsActivity.launchToTask(this);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LockerCoinsActivity and closes this screen instead of returning to the
        // previous one.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            LockerCoinsActivity.launch(this);
            finish();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
