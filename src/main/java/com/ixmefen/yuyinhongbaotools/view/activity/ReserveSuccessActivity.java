/*
 * Shows the paid amount, read from the money intent extra and formatted into a string resource,
 * with a back button that closes the screen.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmefen.yuyinhongbaotools.R;

import constant.AppKeys;

/**
 * Says that the payment of the money it is given succeeded.
 */
public class ReserveSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_success);
        // WXPayEntryActivity fills this extra from the payment's extData.
        String money = getIntent().getStringExtra(AppKeys.moneyKey());
        ((TextView) findViewById(R.id.pay_money)).setText(getString(R.string.pay_success_money, money));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
