/*
 * Shows the create-team form with team name, leader, count, phone and four checkboxes. onCreate
 * binds the views in initView and then registers this activity as the click listener in initEvent.
 * onClick reacts only to the back button's id, closing the page.
 */
package com.fenvavia.batougongyi.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavia.batougongyi.R;

//创建团队界面
public class CreateTeamActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;

    /**
     * Bound in initView; no method in this class reads these inputs.
     */
    private EditText teamName;
    private EditText leaderName;
    private EditText conut;
    private EditText phone;
    private CheckBox cbLong;
    private CheckBox cbShort;
    private CheckBox cbPeronal;
    private CheckBox cbGroup;
    private TextView btCreate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.create_team_back);
        teamName = (EditText) findViewById(R.id.create_team_name);
        leaderName = (EditText) findViewById(R.id.create_team_leader);
        conut = (EditText) findViewById(R.id.create_team_count);
        phone = (EditText) findViewById(R.id.create_team_phone);
        cbLong = (CheckBox) findViewById(R.id.create_team_check_long);
        cbShort = (CheckBox) findViewById(R.id.create_team_check_short);
        cbPeronal = (CheckBox) findViewById(R.id.create_team_check_personal);
        cbGroup = (CheckBox) findViewById(R.id.create_team_check_group);
        btCreate = (TextView) findViewById(R.id.create_team_bt_create);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        // Registered on the same listener as back; any id not matched in onClick's switch falls
        // through without action.
        btCreate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back id has a case here.
        switch (v.getId()) {
            case R.id.create_team_back:
                finish();
                break;
        }
    }
}
