package com.fenvavia.batougongyi.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvavia.batougongyi.R;
import com.youth.banner.Banner;

public class LoveDonateStepActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView back;
    private Banner banner;
    private LinearLayout item;
    private TextView randomDonate;
    private TextView into1;
    private TextView into2;
    private TextView into3;
    private TextView into4;
    private TextView checkDonate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_donate_step);
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.love_donate_step_back);
        banner = (Banner) findViewById(R.id.love_donate_step_banner);
        item = (LinearLayout) findViewById(R.id.love_donate_step_item);
        randomDonate = (TextView) findViewById(R.id.love_donate_step_random);
        into1 = (TextView) findViewById(R.id.love_donate_step_lv_item_into1);
        into2 = (TextView) findViewById(R.id.love_donate_step_lv_item_into2);
        into3 = (TextView) findViewById(R.id.love_donate_step_lv_item_into3);
        into4 = (TextView) findViewById(R.id.love_donate_step_lv_item_into4);
        checkDonate = (TextView) findViewById(R.id.love_donate_step_check_record);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        item.setOnClickListener(this);
        randomDonate.setOnClickListener(this);
        into1.setOnClickListener(this);
        into2.setOnClickListener(this);
        into3.setOnClickListener(this);
        into4.setOnClickListener(this);
        checkDonate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.love_donate_step_back:
                finish();
                break;
            default:;
        }
    }
}
