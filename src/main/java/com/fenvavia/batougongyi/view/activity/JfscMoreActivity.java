/*
 * Shows a grid backed by JfscMoreAdapter above two sort labels. Tapping a sort label gives it the
 * highlight colour and turns the other black; nothing in this class reorders the grid. Tapping a
 * grid item opens JfscGoodsInfoActivity without putting any extras.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavia.batougongyi.R;

public class JfscMoreActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private ImageView moreBt;
    private TextView descend;
    private TextView ascend;
    private GridView gridView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfsc_more);
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.jfsc_more_back);
        moreBt = (ImageView) findViewById(R.id.jfsc_more_bt);
        descend = (TextView) findViewById(R.id.jfsc_more_descend);
        ascend = (TextView) findViewById(R.id.jfsc_more_ascend);
        gridView = (GridView) findViewById(R.id.jfsc_more_grid);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        moreBt.setOnClickListener(this);
        descend.setOnClickListener(this);
        ascend.setOnClickListener(this);
        // The adapter receives only this activity, with no data passed in.
        JfscMoreAdapter adapter=new JfscMoreAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                startActivity(new Intent(JfscMoreActivity.this,JfscGoodsInfoActivity.class));
            }
        });
    }

    /**
     * The two sort cases are mirror images, so after either tap exactly one label carries the
     * highlight colour.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.jfsc_more_back:
                finish();
                break;
            case R.id.jfsc_more_descend:
                descend.setTextColor(Color.parseColor("#FEA31A"));
                ascend.setTextColor(Color.parseColor("#000000"));
                break;
            case R.id.jfsc_more_ascend:
                descend.setTextColor(Color.parseColor("#000000"));
                ascend.setTextColor(Color.parseColor("#FEA31A"));
                break;
            default:

        }
    }
}
