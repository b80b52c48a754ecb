/*
 * Shows a bar chart of wish counts per type, fetched by POST with the stored token, and a pie
 * chart of three status counts read from intent extras. loadData's callback builds the bar chart
 * after the response arrives, while setPieChartData builds the pie from the intent each time
 * initPieChart runs. On first launch onCreate and then onResume each call loadData and
 * initPieChart, so the request is sent twice and the pie is configured twice; later resumes repeat
 * both.
 */
package com.fenvavia.batougongyi.view.activity;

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

public class WishAllCountActivity extends AppCompatActivity {

    private ImageView back;
    private BarChart lbChart;
    private PieChart wishChart;
    private String token;
    private TextView allCountText;
    private int sum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_all_count);
        // The token is read once here, so every reload in onResume sends the same token.
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        loadData();
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        initPieChart();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.wish_all_count_back);
        lbChart = (BarChart) findViewById(R.id.wish_all_count_lb_chart);
        wishChart = (PieChart) findViewById(R.id.wish_all_count_wish_chart);
        allCountText = (TextView) findViewById(R.id.wish_all_count_text);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initPieChart();
    }

    private void loadData() {
        List<Object> wishTypeList = new ArrayList<>() ;
        try {
            // Sends an empty JSON object as the body and the token as a header; tag(this) marks
            // the request with this activity.
            OkGo.<String>post("https://www.service.example/btgyh/mvwish/typeList")
                    .tag(this)
                    .headers("token", token)
                    .upJson("{}")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Only a successful response is parsed; the bar chart is left
                            // unchanged otherwise.
                            if(response.isSuccessful()){
                                List<String> lbNameList = new ArrayList<>();
                                List<Float> lbNumberList = new ArrayList<>();
                                sum = 0;
                                String responseString = response.body();
                                HashMap<String , Object> jsonObj = JSON.parseObject(responseString , HashMap.class);
                                // listType is an array of rows; each row gives a label at index 1
                                // and a count at index 2, so a row ["x", "A", 3] becomes label "A"
                                // with a bar of height 3.0.
                                JSONArray typeListArr = (JSONArray) jsonObj.get("listType");
                                // Without listType the callback returns before touching the chart.
                                if (typeListArr == null)
                                    return;
                                for(int i = 0 ; i < typeListArr.size() ; i++){
                                    String lbName = ((JSONArray) typeListArr.get(i)).getString(1);
                                    int lbNumber = ((JSONArray) typeListArr.get(i)).getIntValue(2);
                                    lbNameList.add(lbName);
                                    lbNumberList.add(Float.valueOf(lbNumber));
                                }

                                // labels and counts share indexes, which setBarChartData relies on
                                // to put each label under its bar.
                                setBarChartData(lbNameList, lbNumberList);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPieChart() {
        // Percent values are taken from the sum of the slices shown, not from the 总数 extra.
        wishChart.setUsePercentValues(true);//设置是否显示所占百分比
        wishChart.getDescription().setEnabled(false);//设置是否显示说明
        wishChart.setRotationEnabled(false);//设置是否可以旋转

        // Turns off tap highlighting on the bar chart here as well, because initPieChart runs from
        // both onCreate and onResume.
        lbChart.setHighlightPerTapEnabled(false);//设置点击单个位置没有回调
        wishChart.setHighlightPerTapEnabled(false);//设置点击单个位置没有回调

        wishChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);//设置Y轴动画

        wishChart.setDrawEntryLabels(true);//设置是否打开成分名字
        wishChart.setEntryLabelColor(Color.BLACK);
        wishChart.setEntryLabelTextSize(10f);
        wishChart.setDrawHoleEnabled(true);//设置中心圆是否打开
        wishChart.setHoleRadius((float)20);
        wishChart.setTransparentCircleRadius((float)35);//设置透明圆的半径
        wishChart.setTransparentCircleColor(Color.BLACK);//设置透明圆的颜色
        wishChart.setTransparentCircleAlpha(50);
        wishChart.setHoleColor(Color.WHITE);
        // The pie's data and the total text are rebuilt from the intent extras on each call.
        setPieChartData();
        Legend wishChartLegend = wishChart.getLegend();
        wishChartLegend.setEnabled(false);

    }

    /**
     * Configures the bar chart and draws one bar per count; bar i sits at x = i, so each bar lines
     * up with labels.get(i), which is handed to MyCustomFormatter.
     */
    private void setBarChartData(List<String> labels, List<Float> data) {
        lbChart.setDrawBarShadow(false);
        lbChart.setNoDataText("You need to provide data for the chart.");
        lbChart.setDrawValueAboveBar(true);
        lbChart.setPinchZoom(true);
        lbChart.setDrawGridBackground(false);

        Description description = new Description();
        description.setText("");
        lbChart.setTouchEnabled(false);
        lbChart.setDescription(description);
        lbChart.setScaleEnabled(false);


        XAxis xAxis = lbChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        Legend l = lbChart.getLegend();

        l.setEnabled(false);
        List<BarEntry> barEntriesList = new ArrayList<>();
        for(int i = 0 ; i < data.size() ; i++){
            BarEntry barEntry = new BarEntry((float) i, data.get(i));
            barEntriesList.add(barEntry);
        }
        BarDataSet setData = new BarDataSet(barEntriesList,"");
        BarData barData = new BarData(setData);
        lbChart.getAxisRight().setEnabled(false);
        lbChart.setData(barData);
        lbChart.setFitBars(true); // make the x-axis fit exactly all bars
        lbChart.invalidate();

        XAxis xAxis1 = lbChart.getXAxis();
        xAxis1.setDrawGridLines(false); // 不显示网格线
        xAxis1.setDrawAxisLine(true);
        // One axis label per bar, with granularity 1 so labels fall only on whole x values.
        xAxis1.setLabelCount(labels.size()); // 设置labe数量
        xAxis1.setTextSize(10);
        xAxis1.setGranularity(1f); // 设置间隔为1
        xAxis1.setValueFormatter(new MyCustomFormatter(labels));
    }

    /**
     * Each count defaults to 0 when its extra is missing; 总数 is only shown as text and does not
     * size any slice.
     */
    private void setPieChartData() {
        Intent intent = getIntent();
        int weiRenLing = intent.getIntExtra("待认领",0);
        int yiWanCheng = intent.getIntExtra("已完成" , 0);
        int yiRenLing = intent.getIntExtra("已认领",0);
        int zongShu = intent.getIntExtra("总数",0);
        allCountText.setText("心愿总数为:"+String.valueOf(zongShu));
        ArrayList<PieEntry> wishCountPieEntryList = new ArrayList<>();
        ArrayList<Integer> wishCountColors = new ArrayList<>();
        // Colors are used in the order the slices are added, so a slice's color depends on its
        // position, not its status: when 待认领 is 0, 已认领 takes #148be9.
        wishCountColors.add(Color.parseColor("#148be9"));
        wishCountColors.add(Color.parseColor("#a8dc9a"));
        wishCountColors.add(Color.CYAN);
        // A status is left out only in these cases: 待认领 is 0 gives 已认领 and 已完成; else 已认领 is 0
        // gives 待认领 and 已完成; else 已完成 is 0 gives the first two; otherwise all three. For 0, 4 and
        // 6 the pie shows 40% and 60%.
        if(weiRenLing == 0){
            PieEntry pieEntry2 = new PieEntry((float) yiRenLing, "已认领");
            wishCountPieEntryList.add(pieEntry2);

            PieEntry pieEntry3 = new PieEntry((float) yiWanCheng, "已完成");
            wishCountPieEntryList.add(pieEntry3);
        }else {
            if(yiRenLing == 0){
                PieEntry pieEntry = new PieEntry((float) weiRenLing, "待认领");
                wishCountPieEntryList.add(pieEntry);

                PieEntry pieEntry3 = new PieEntry((float) yiWanCheng, "已完成");
                wishCountPieEntryList.add(pieEntry3);
            }else {
                // Reached only when 待认领 and 已认领 are both non-zero.
                if(yiWanCheng == 0){
                    PieEntry pieEntry = new PieEntry((float) weiRenLing, "待认领");
                    wishCountPieEntryList.add(pieEntry);

                    PieEntry pieEntry2 = new PieEntry((float) yiRenLing, "已认领");
                    wishCountPieEntryList.add(pieEntry2);
                }else{
                    PieEntry pieEntry = new PieEntry((float) weiRenLing, "待认领");
                    wishCountPieEntryList.add(pieEntry);

                    PieEntry pieEntry2 = new PieEntry((float) yiRenLing, "已认领");
                    wishCountPieEntryList.add(pieEntry2);

                    PieEntry pieEntry3 = new PieEntry((float) yiWanCheng, "已完成");
                    wishCountPieEntryList.add(pieEntry3);
                }
            }
        }

        PieDataSet pieSet = new PieDataSet(wishCountPieEntryList,"");
        pieSet.setSliceSpace(2f);// 设置分区之间的间距
        pieSet.setColors(wishCountColors);
        PieData wishCountPieData = new PieData(pieSet);
        wishCountPieData.setDrawValues(true);// 是否绘制分区数据
        wishCountPieData.setValueTextColor(Color.BLACK);
        wishCountPieData.setValueTextSize(10f);
        wishChart.setData(wishCountPieData);
        wishChart.invalidate();
    }


}
