/*
 * Shows a team menu with a team list, an entry to the user's own team screen, an entry to team
 * creation and a back button. All three buttons share the single onClick below.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.YiTeamAdapter;

public class YiTeamActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout myTeam;
    private LinearLayout createTeam;
    private ImageView back;
    private ListView yiTeamLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_team);

        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.yi_team_back);
        myTeam = (LinearLayout) findViewById(R.id.yi_team_my_team);
        createTeam = (LinearLayout) findViewById(R.id.yi_team_create_team);
        yiTeamLv = (ListView) findViewById(R.id.yi_team_lv);
    }

    private void initEvent() {
        // No list data is passed in here, so the rows come from whatever the adapter builds for
        // itself.
        YiTeamAdapter adapter = new YiTeamAdapter(this);
        yiTeamLv.setAdapter(adapter);

        back.setOnClickListener(this);
        myTeam.setOnClickListener(this);
        createTeam.setOnClickListener(this);

        yiTeamLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each menu branch shows a short toast naming the action, then opens its screen; ids not
        // listed here are ignored.
        switch (view.getId()) {
            case R.id.yi_team_my_team:
                Toast.makeText(this, "我的团队", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MyTeamActivity.class));
                break;
            case R.id.yi_team_create_team:
                Toast.makeText(this, "创建团队", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, CreateTeamActivity.class));
                break;
            case R.id.yi_team_back:
                finish();
                break;
            default:
                break;
        }
    }
}
