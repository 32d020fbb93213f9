/*
 * Shows proxy rewards in two tabs, settled and unsettled, backed by a ViewPager whose page 0 is a
 * ProxyFinishedRewardFragment and page 1 a ProxyUnFinishedRewardFragment. Tab styling follows the
 * pager from two sides: a tap on a tab label sets the page and restyles the tabs in onClick, and a
 * swipe reaches PagerChangeListener, which restyles them as well. setFinishedReward and
 * setUnFinishedReward are public, so callers outside this class can write totals into the tab
 * labels. The last unsettled value also decides which message the reward dialog shows.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.view.fragment.ProxyFinishedRewardFragment;
import com.ixmefen.yuyinhongbaotools.view.fragment.ProxyUnFinishedRewardFragment;
import com.ixmefen.yuyinhongbaotools.view.fragment.TabFragmentAdapter;

import center.VIPConfigCenter;

import java.util.ArrayList;
import java.util.List;

import dialog.DialogFactory;

public class MyProxyRewardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The index order here is the one onClick and onPageSelected rely on: 0 is settled, 1 is
     * unsettled.
     */
    public List<Fragment> mFragmentList;
    public TextView mFinishedRewardTv;
    public View mFinishedRewardLine;
    public ViewPager mViewPager;
    public TextView mUnFinishedRewardTv;
    public View mUnFinishedRewardLine;
    public TabFragmentAdapter mAdapter;

    /**
     * Built on the first reward-button click and reused afterwards.
     */
    public Dialog moneyDialog = null;
    /**
     * Last value given to setUnFinishedReward; it stays null until then, and TextUtils.isEmpty
     * treats null the same as an empty amount.
     */
    public String unFinishedReward;

    /**
     * Overloads rather than overrides the system back handler: it takes a View and only finishes
     * the activity.
     */
    public void onBackPressed(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks from the back button, both tab labels and the reward button all arrive here; any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.fragment_one:
                mViewPager.setCurrentItem(0);
                // Restyling directly also covers a tap on the tab that is already selected, when
                // the pager reports no page change.
                showFinishedRewardTab();
                break;
            case R.id.fragment_two:
                mViewPager.setCurrentItem(1);
                showUnFinishedRewardTab();
                break;
            case R.id.get_reward_btn:
                doRewardUnFinishedRecord();
                break;
        }
    }

    private void initView() {
        mFinishedRewardTv = (TextView) findViewById(R.id.fragment_one);
        mUnFinishedRewardTv = (TextView) findViewById(R.id.fragment_two);

        mFinishedRewardLine = findViewById(R.id.line_one);
        mUnFinishedRewardLine = findViewById(R.id.line_two);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        findViewById(R.id.back_btn).setOnClickListener(this);

        mFinishedRewardTv.setOnClickListener(this);
        mUnFinishedRewardTv.setOnClickListener(this);

        // Swipes reach the tab styling only through this listener.
        mViewPager.setOnPageChangeListener(new PagerChangeListener());

        mFragmentList = new ArrayList<>();
        mFragmentList.add(new ProxyFinishedRewardFragment());
        mFragmentList.add(new ProxyUnFinishedRewardFragment());

        mAdapter = new TabFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // With a limit of 2 and only two pages, both fragments stay attached, so switching tabs
        // does not rebuild either page.
        mViewPager.setOffscreenPageLimit(2);

    }

    /**
     * Only onPageSelected does work, and any position other than 0 or 1 leaves the tab styling
     * unchanged.
     */
    public class PagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            switch (position) {
                case 0:
                    showFinishedRewardTab();
                    break;
                case 1:
                    showUnFinishedRewardTab();
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void showFinishedRewardTab() {
        // The settled label gets the main color and the unsettled one turns black; setting the
        // other underline to GONE means only one underline shows at a time.
        mFinishedRewardTv.setTextColor(getResources().getColor(R.color.main_color));
        mUnFinishedRewardTv.setTextColor(Color.BLACK);

        mFinishedRewardLine.setVisibility(View.VISIBLE);
        mUnFinishedRewardLine.setVisibility(View.GONE);
    }

    private void showUnFinishedRewardTab() {
        mFinishedRewardTv.setTextColor(Color.BLACK);
        mUnFinishedRewardTv.setTextColor(getResources().getColor(R.color.main_color));

        mFinishedRewardLine.setVisibility(View.GONE);
        mUnFinishedRewardLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_proxy_reward);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setFinishedReward(String finishedReward) {
        // The amount is inserted as given, with no numeric parsing: "12.50" yields 已结算奖励(12.50)元.
        mFinishedRewardTv.setText(String.format("已结算奖励(%s)元", finishedReward));
    }

    public void setUnFinishedReward(String unFinishedReward) {
        // Stored so that doRewardUnFinishedRecord later sees the most recent value.
        this.unFinishedReward = unFinishedReward;
        mUnFinishedRewardTv.setText(String.format("", unFinishedReward));
    }


    private void doRewardUnFinishedRecord() {

        View.OnClickListener cancel = new View.OnClickListener() {
            public void onClick(View v) {}
        };
        View.OnClickListener confirm = new View.OnClickListener() {
            public void onClick(View v) {}
        };

        String message;
        // A null or empty amount selects the message saying nothing is pending; any non-empty
        // string, even "0", selects the message that carries the customer-service contact.
        if (TextUtils.isEmpty(unFinishedReward)){
            message = "当前没有待提现金额，所有金额已经自动打款到您绑定的指定账户，请到您账户中确认奖励记录";
        }else {
            message = "正常来说所有奖励都自动结算完成，如果有未成功结算记录，请联系客服微信"+VIPConfigCenter.getInstance().getVipConfigInfo().getCustomerService()+"，服务时间工作日周一到周五9:30~21:30，其他时间留言看到信息会回复";
        }
        // Because the dialog is created only once, its message is fixed by the unFinishedReward
        // value at the first click; a later setUnFinishedReward call does not change the dialog
        // that is shown.
        if (moneyDialog == null) {
            moneyDialog = DialogFactory.createDialog(this, "", message, "", "", cancel, confirm, true);
        }
        moneyDialog.show();
    }
}
