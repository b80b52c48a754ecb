/*
 * Screen for team messages, with a back control, a list and a link to write a message. The list
 * gets an adapter built from the context alone. Tapping the link opens MyMessageBoardActivity.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.MessageBoardLvAdapter;

public class MyTeamMessageBoardActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private TextView wantMessage;
    private ListView myTeamMessageLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team_message_board);
        initView();
        initEvent();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.message_board_back);
        wantMessage = (TextView) findViewById(R.id.want_to_message);
        myTeamMessageLv = (ListView) findViewById(R.id.message_board_lv);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        wantMessage.setOnClickListener(this);
        // No data is passed in, so whatever rows the list shows come from within
        // MessageBoardLvAdapter itself.
        MessageBoardLvAdapter adapter = new MessageBoardLvAdapter(this);
        myTeamMessageLv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_board_back:
                finish();
                break;
            case R.id.want_to_message:
                // No extras are sent. The message screen reads its own user id and token from
                // preferences.
                startActivity(new Intent(this,MyMessageBoardActivity.class));
                break;
        }
    }
}
