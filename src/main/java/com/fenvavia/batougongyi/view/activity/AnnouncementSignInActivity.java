/*
 * Shows a sign-up form for an activity, with name, age, phone, address and two gender checkboxes.
 * onCreate binds the views and registers this activity as click listener for the back and submit
 * buttons. onClick tells them apart by view id: back closes the page, and submit shows a success
 * toast and then closes it.
 */
package com.fenvavia.batougongyi.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavia.batougongyi.R;

//报名界面
public class AnnouncementSignInActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;     //返回功能
    private EditText name;  //获取用户输入的姓名
    private EditText age;   //获取用户输入的年龄
    private EditText phone; //获取用户输入的电话
    private TextView address;   //获取用户输入的联系地址
    private CheckBox man;   //获取用户性别
    private CheckBox woman; //获取用户性别
    private TextView submit; //提交按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_sign_in);
        initView();
        initEvent();
    }

    //初始化页面
    private void initView() {
        back = (ImageView)findViewById(R.id.announcement_sign_in_back);
        name = (EditText)findViewById(R.id.announcement_sign_in_user_name);
        age = (EditText)findViewById(R.id.announcement_sign_in_user_age);
        phone = (EditText)findViewById(R.id.announcement_sign_in_user_phone);
        address = (TextView)findViewById(R.id.announcement_sign_in_user_address);
        man = (CheckBox)findViewById(R.id.announcement_sign_in_user_man);
        woman = (CheckBox)findViewById(R.id.announcement_sign_in_user_woman);
        submit = (TextView)findViewById(R.id.announcement_sign_in_submit);
    }

    //初始化点击事件
    private void initEvent() {
        back.setOnClickListener(this);
        // Both views share this activity as listener, and onClick dispatches on the clicked view's
        // id.
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //点击返回功能
            case R.id.announcement_sign_in_back:
                finish();
                break;
            //点击提交按钮
            case R.id.announcement_sign_in_submit:
                // No field is read before this, so the toast appears whatever was typed. The toast
                // outlives finish because it is shown by the system.
                Toast.makeText(AnnouncementSignInActivity.this,"报名成功",Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
