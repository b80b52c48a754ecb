/*
 * Displays a profile screen with text fields for name, nickname, phone, email and level, plus two
 * sex check boxes, and lets the user leave by back or save. onCreate inflates the layout, binds
 * every view in initView and only then attaches listeners in initEvent; swapping the two calls
 * would make initEvent call setters on null fields. The activity itself is the click listener for
 * back and save, so both taps arrive in onClick and are told apart by view id.
 */
package com.fenvavia.batougongyi.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavia.batougongyi.R;

public class PersonInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView userSave;
    private ImageView back;
    private TextView userName;
    private TextView userNickName;
    private TextView userPhone;
    private TextView userEmail;
    private TextView userLevel;
    private CheckBox userMan;
    private CheckBox userWoMan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.person_info_back);
        userSave = (TextView) findViewById(R.id.person_info_save);
        userName = (TextView) findViewById(R.id.person_info_name);
        userNickName = (TextView) findViewById(R.id.person_info_nick_name);
        userPhone = (TextView) findViewById(R.id.person_info_phone);
        userEmail = (TextView) findViewById(R.id.person_info_email);
        userLevel = (TextView) findViewById(R.id.person_info_level);

        userMan = (CheckBox) findViewById(R.id.person_info_sex_man);
        userWoMan = (CheckBox) findViewById(R.id.person_info_sex_woman);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        userSave.setOnClickListener(this);

        userMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });

        userWoMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ids other than back and save match no case and are ignored.
        switch (view.getId()){
            case R.id.person_info_back:
                finish();
                break;
            case R.id.person_info_save:
                // Save shows a confirmation toast and then finishes, the same exit as back; this
                // branch reads no values from the views.
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
