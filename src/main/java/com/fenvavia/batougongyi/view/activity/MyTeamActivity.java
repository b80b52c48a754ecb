/*
 * Team screen with two clickable parts: the back icon closes it and the message board row opens
 * MyTeamMessageBoardActivity. The activity itself is the click listener for both and dispatches on
 * view id.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvavia.batougongyi.R;

//我的团队界面
public class MyTeamActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private LinearLayout messageBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        back = (ImageView) findViewById(R.id.my_team_back);
        messageBoard = (LinearLayout) findViewById(R.id.my_team_message_board);
        back.setOnClickListener(this);
        messageBoard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through with no action, as there is no default branch.
        switch (v.getId()) {
            case R.id.my_team_back:
                finish();
                break;
            case R.id.my_team_message_board:
                startActivity(new Intent(this, MyTeamMessageBoardActivity.class));
                break;
        }
    }
}
