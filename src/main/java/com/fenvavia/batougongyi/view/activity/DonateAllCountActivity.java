/*
 * Shows donation statistics as two charts: a bar chart of counts per donation type fetched from
 * the server, and a pie chart of claim states read from the launching Intent's extras. onCreate
 * reads the saved token, starts the type request, binds the views and builds the pie chart. The
 * request's callback later fills the bar chart through setBarChartData. onResume repeats the
 * request and the pie build, so returning to the screen refetches the bar data and redraws the pie
 * from the same extras.
 */
package com.fenvavia.batougongyi.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.utils.MyCustomFormatter;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DonateAllCountActivity extends AppCompatActivity {
    private ImageView back;
    private BarChart barChart;
    private PieChart pieChart;
    private TextView allCountText;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_all_count);
        // The token is read from the private preferences file "token" under the key "token" and
        // sent as a header on the type request; when none is stored it is an empty string.
        SharedPreferences preferences = getSharedPreferences("token", Activity.MODE_PRIVATE);
        token = preferences.getString("token","");
        // loadData only queues an asynchronous request; barChart is first used in that request's
        // response callback, not here.
        loadData();
        initView();
        initEvent();
        initPieChart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        initPieChart();
    }

    private void initView(){
        back = findViewById(R.id.donate_all_count_back);
        allCountText = findViewById(R.id.donate_all_count_text);
        barChart = findViewById(R.id.donate_all_count_lb_chart);
        pieChart= findViewById(R.id.donate_all_count_wish_chart);
    }

    private void initEvent(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadData(){
        try{
            // Posts an empty JSON object with the token header; the reply is read as a map whose
            // "listType" entry is an array of rows, each row an array with the type name at index
            // 1 and its count at index 2.
            OkGo.<String>post("https://www.donation-service.example/btgyh/mvdonation/typeList")
                    .tag(this)
                    .headers("token", token)
                    .upJson("{}")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if(response.isSuccessful()){
                                ArrayList<String> nameList = new ArrayList<>();
                                ArrayList<Float> numberList = new ArrayList<>();
                                String body = response.body();
                                HashMap allWishMap = JSON.parseObject(body, HashMap.class);
                                JSONArray listType = (JSONArray) allWishMap.get("listType");
                                // A reply without listType returns early and leaves the bar chart
                                // as it was.
                                if (listType == null)
                                    return;
                                // Names and counts are kept in parallel lists so position i in
                                // both belongs to the same type; e.g. rows [_, "A", 3] and [_,
                                // "B", 5] give names [A, B] and counts [3.0, 5.0].
                                for (int i = 0; i < listType.size(); i++){
                                    String lbName = ((JSONArray) listType.get(i)).getString(1);
                                    int lbNumber = ((JSONArray) listType.get(i)).getIntValue(2);
                                    nameList.add(lbName);
                                    numberList.add(Float.valueOf(lbNumber));
                                }
                                setBarChartData(nameList,numberList);
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Configures the pie's appearance, then fills it from the Intent extras; with percent values
     * on, each slice shows its share of the slice sum rather than its raw count.
     */
    private void initPieChart(){
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);
        // The slices animate in over 1400 ms on every call, including each one from onResume.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        pieChart.setDrawEntryLabels(true);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setEntryLabelTextSize(10f);

        // The hole and ring radii are percentages of the pie radius: the white hole covers the
        // inner 20% and the faint black ring reaches 35%.
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleRadius(20f);
        pieChart.setTransparentCircleRadius(35f);
        pieChart.setTransparentCircleColor(Color.BLACK);
        pieChart.setTransparentCircleAlpha(50);
        pieChart.setHoleColor(Color.WHITE);
        setPieChartData();
        // With the legend off, the entry labels drawn on the slices are the only key to the
        // colours.
        Legend wishChartLegend = pieChart.getLegend();
        wishChartLegend.setEnabled(false);
    }
/*柱状图*/
    private void setBarChartData(List<String> lables,List<Float> yValues){
        // Rebuilds the bar chart from parallel label and value lists; each bar's x position is its
        // list index, and the labels go to the axis formatter in the same order, so index i pairs
        // with label i, e.g. values [3, 5] become bars at x=0 and x=1.
        barChart.setDrawBarShadow(false);
        barChart.setNoDataText("You need to provide data for the chart.");
        barChart.setDrawValueAboveBar(true);
        barChart.setPinchZoom(true);
        barChart.setDrawGridBackground(false);
        Description description = new Description();
        description.setText("");
        // Touch and scaling are turned off, so the chart is display-only.
        barChart.setTouchEnabled(false);
        barChart.setDescription(description);
        barChart.setScaleEnabled(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        Legend l = barChart.getLegend();
        l.setEnabled(false);

        List<BarEntry> list = new ArrayList<>();
        for (int i = 0; i < yValues.size(); i++){
            BarEntry barEntry = new BarEntry(Float.valueOf(i),yValues.get(i));
            list.add(barEntry);
        }

        BarDataSet setData = new BarDataSet(list,"");
        BarData data = new BarData(setData);
        // Only the left Y axis stays visible.
        barChart.getAxisRight().setEnabled(false);
        barChart.setData(data);
        barChart.setFitBars(true);
        barChart.invalidate();
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // One label per type with granularity 1 keeps the axis on whole-number positions, so each
        // label sits under one bar and not between two bars.
        xAxis.setLabelCount(lables.size());
        xAxis.setTextSize(10f);
        xAxis.setGranularity(1);
        MyCustomFormatter customFormatter = new MyCustomFormatter(lables);
        xAxis.setValueFormatter(customFormatter);
    }
/* 饼状图*/
    private void setPieChartData(){
        // Each count defaults to 0 when its extra is missing; the total shown in the text comes
        // from its own extra and is not computed from the slices.
        Intent intent = getIntent();
        int waitTake = intent.getIntExtra("待认领",0);
        int finishTake = intent.getIntExtra("已完成",0);
        int successTake = intent.getIntExtra("已认领",0);
        int allCount = intent.getIntExtra("总数",0);
        allCountText.setText("捐赠总数为:"+String.valueOf(allCount));
        ArrayList<PieEntry> wishCountPieEntryList = new ArrayList<>();
        ArrayList<Integer> wishCountColors = new ArrayList<>();
        // The colours are applied to the slices in list order, so which state gets which colour
        // depends on which branch below drops a slice.
        wishCountColors.add(Color.parseColor("#148be9"));
        wishCountColors.add(Color.parseColor("#a8dc9a"));
        wishCountColors.add(Color.CYAN);
        // Only the first zero count, checked in the order waiting, claimed, completed, removes a
        // slice; e.g. waiting 0, claimed 4 and completed 6 give two slices of 40% and 60%, while
        // waiting 0 with completed 0 still adds a completed slice of 0.
        if(waitTake==0){
            PieEntry successPieEntry = new PieEntry(Float.valueOf(successTake),"已认领");
            wishCountPieEntryList.add(successPieEntry);
            PieEntry finishPieEntry = new PieEntry(Float.valueOf(finishTake),"已完成");
            wishCountPieEntryList.add(finishPieEntry);
        }else if(successTake == 0){
            PieEntry waitPieEntry = new PieEntry(Float.valueOf(waitTake),"待认领");
            wishCountPieEntryList.add(waitPieEntry);
            PieEntry finishPieEntry = new PieEntry(Float.valueOf(finishTake),"已完成");
            wishCountPieEntryList.add(finishPieEntry);
        }else if(finishTake == 0){
            PieEntry waitPieEntry = new PieEntry(Float.valueOf(waitTake),"待认领");
            wishCountPieEntryList.add(waitPieEntry);
            PieEntry successPieEntry = new PieEntry(Float.valueOf(successTake),"已认领");
            wishCountPieEntryList.add(successPieEntry);
        }else {
            PieEntry waitPieEntry = new PieEntry(Float.valueOf(waitTake),"待认领");
            wishCountPieEntryList.add(waitPieEntry);
            PieEntry successPieEntry = new PieEntry(Float.valueOf(successTake),"已认领");
            wishCountPieEntryList.add(successPieEntry);
            PieEntry finishPieEntry = new PieEntry(Float.valueOf(finishTake),"已完成");
            wishCountPieEntryList.add(finishPieEntry);
        }

        PieDataSet wishSet = new PieDataSet(wishCountPieEntryList,"");
        wishSet.setSliceSpace(2);
        wishSet.setColors(wishCountColors);

        PieData wishData = new PieData(wishSet);
        wishData.setDrawValues(true);
        wishData.setValueTextColor(Color.BLACK);
        wishData.setValueTextSize(10);
        pieChart.setData(wishData);
        pieChart.invalidate();
    }

}
