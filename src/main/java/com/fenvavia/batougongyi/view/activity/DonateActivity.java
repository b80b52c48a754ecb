/*
 * Shows the material-donation list with status counters, a search box and category and publish
 * entry points. A presenter built with this activity fetches data and calls back listData,
 * setNumber and setLbName, which fill the list, the counters and the category names. onCreate
 * loads the first page, and both initEvent and onStart ask for the counts and categories.
 * Scrolling to the bottom calls loadMore, which fetches the next page only while isFirstLoad is
 * true. The item click opens a detail page.
 */
package com.fenvavia.batougongyi.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.DonateAdapter;
import com.fenvavia.batougongyi.adapter.LbGridViewAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.DonateActivityPresnterImpl;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;

import java.util.ArrayList;

//物质捐助页面
public class DonateActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView back;

    private TextView donateCount;
    private TextView donateCountText;
    /**
     * Stays null until setNumber runs, so clicks on the total count do nothing before the counts
     * arrive.
     */
    private Intent allCountIntent;

    private LinearLayout sendDonate;    //发布捐赠
    private LinearLayout nearbyDonate;  //查看附近人的捐赠
    private LinearLayout donateSort;    //捐赠分类
    private TextView donateSearch;      //捐赠搜索，根据输入不同类别查看不同的捐赠物品

    private TextView waitToTake;
    private TextView successToTake;
    private TextView finishToTake;
    private TextView waitDonate;
    private TextView successDonate;
    private TextView finishDonate;


    private ListViewForScrollView lv;     //放置全部数据
    private DonateAdapter adapter;      //获取捐赠数据并添加到listview上

    /**
     * After the first reply this is the same array the first adapter was built with, so later
     * merges and clears change that adapter's data too.
     */
    private JSONArray jsonDataList = new JSONArray();   //'某项爱心活动'数据集合，用于listView的数据适配器

    private EditText editText;

    private LoadmoreScrollView scrollView;  //用于滚动页面
    private DonateActivityPresnterImpl donateActivityPresnter = new DonateActivityPresnterImpl(this, this);
    /**
     * Request gate for paging: loadMore sends a request only while this is true, turns it off, and
     * the merge step in listData turns it back on.
     */
    private boolean isFirstLoad = true; //判断是否是第一次加载数据
    private int page = 1;   //加载第一页数据到第page页数据
    /**
     * Matches the full-page test in listData, which advances page only when a reply holds at least
     * ten items.
     */
    private int size = 10;  //加载第一页数据到第page页数据时的每页显示数据的条数
    /**
     * Shared scratch flag for the duplicate check, reset after each new item.
     */
    private boolean isSame = false; //判断增加数据是否有相同的数据
    /**
     * Category names in the same order as lbArray, so a grid position in showLbList maps straight
     * to strings[position].
     */
    private String[] strings;
    private JSONArray lbArray;
    private boolean isLogin = false;

    /**
     * Values for the "type" extra of DonateSameSortListActivity; the next two are "flag" values
     * for DonateNextInfoActivity.
     */
    private final static String DONATE_SEARCH = "search";
    private final static String DONATE_CATEGRAY = "categray";
    private final static String DONATE_FINSH = "finishDonate";
    private final static String DONATE_SUCCESS = "successDonate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        // Read from the "isLogin" preferences; it is read again in onStart so that returning from
        // the login page updates it.
        isLogin = getSharedPreferences("isLogin", MODE_PRIVATE).getBoolean("isLogin", false);
        initView();
        initEvent();
        loadData();
        //加载所有类别名字
        donateActivityPresnter.loadLbList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isLogin = getSharedPreferences("isLogin", MODE_PRIVATE).getBoolean("isLogin", false);
        donateActivityPresnter.loadDonationNumber();
        //加载所有类别名字
        donateActivityPresnter.loadLbList();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.donate_back);
        lv = (ListViewForScrollView) findViewById(R.id.donate_rv);
        sendDonate = (LinearLayout) findViewById(R.id.send_donate_ll);
        nearbyDonate = (LinearLayout) findViewById(R.id.nearby_donate_ll);
        donateSort = (LinearLayout) findViewById(R.id.donate_leibie_ll);
        donateSearch = (TextView) findViewById(R.id.donate_bt_search);
        editText = (EditText) findViewById(R.id.donate_editText);
        scrollView = (LoadmoreScrollView) findViewById(R.id.donate_smart_refresh);
        // Starts the page at the top.
        scrollView.smoothScrollTo(0, 0);//滚动到顶部

        waitToTake = (TextView) findViewById(R.id.donate_wait_to_take);
        successToTake = (TextView) findViewById(R.id.donate_success_to_take);
        finishToTake = (TextView) findViewById(R.id.donate_finish);
        waitDonate = (TextView) findViewById(R.id.donate_wait_to_take_text);
        successDonate = (TextView) findViewById(R.id.donate_success_to_take_text);
        finishDonate = (TextView) findViewById(R.id.donate_finish_text);
        donateCount = (TextView) findViewById(R.id.donate_all_count);
        donateCountText = (TextView) findViewById(R.id.donate_all_count_text);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        donateSearch.setOnClickListener(this);
        sendDonate.setOnClickListener(this);
        nearbyDonate.setOnClickListener(this);
        donateSort.setOnClickListener(this);
        lv.setOnItemClickListener(this);
        donateActivityPresnter.loadDonationNumber();
        successToTake.setOnClickListener(this);
        finishToTake.setOnClickListener(this);
        successDonate.setOnClickListener(this);
        finishDonate.setOnClickListener(this);
        waitToTake.setOnClickListener(this);
        waitDonate.setOnClickListener(this);
        donateCount.setOnClickListener(this);
        donateCountText.setOnClickListener(this);


        //实现页面加载更多的功能,注意此处为匿名内部类的实现方式
        scrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                if (isBottom)   //scrollView滚动到底部时调用此方法
                    loadMore();
            }
        });
    }

    //第一次加载page的数据
    private void loadMore() {
        //如果是第一次加哉，则读入服务器的数据
        if (isFirstLoad) {
            // Cleared before the request so repeated bottom events send no further request until
            // listData resets the flag.
            isFirstLoad = false;    //关闭第一次加载，保证在接下来不会再有服务器调用，并且调用下面方法来实现页面逻辑
            donateActivityPresnter.loadListData(page, size);    //请求数据
        }
    }


    //接口方式回调 物资捐赠的数据
    public void listData(JSONArray doanteArray) {
        //如果是第一次加载，则page重置为1，并执行下面的逻辑（代表recyclerView下一次加载是否刷新数据）
        if (isFirstLoad)
            page = 1;
        //数据满一页时page加1
        if (doanteArray.size() >= 10)
            page++;
        // Branches on whether this is the first reply: the first reply becomes the list as is, and
        // later replies are merged in.
        if (doanteArray != null) {
            if (doanteArray.size() >= 0) {
                // With no adapter yet, the reply array itself becomes jsonDataList and the
                // adapter's data.
                if (adapter == null) {
                    //如果adapter数据适配器设置为空，则把数据传给adapter
                    jsonDataList = doanteArray;
                    adapter = new DonateAdapter(DonateActivity.this, doanteArray);
                } else {
                    //否则执行下面的逻辑
                    //循环读出服务器返回的数据
                    for (int i = 0; i < doanteArray.size(); i++) {
                        //服务器返回的doanteArray中的每一个数据
                        JSONObject newItem = (JSONObject) doanteArray.get(i);
                        //循环读出jsonDataList中的每一个数据
                        //用于判断jsonDataList中是否已经添加过从服务器返回的doanteArray中的每一个数据
                        for (int j = 0; j < jsonDataList.size(); j++) {
                            // Each new item is compared with equals against every kept item. For
                            // example, 10 new items against 50 kept items take up to 500
                            // comparisons, and any equal item is dropped.
                            JSONObject jsonObject = (JSONObject) jsonDataList.get(j);
                            //判断jsonDataList中的每一个数据是否在doanteArray中存在
                            if (jsonObject.equals(newItem)) {
                                isSame = true;//设置数据相同
                                break;//找到数据后停止循环
                            }
                        }
                        //如果isSame为false则判断jsonDataList中没有从服务器中返回的doanteArray数据
                        if (!isSame)
                            jsonDataList.add(newItem);
                        //重置isSame
                        isSame = false;
                    }

                    //已jsonDataList数据重新设置adapter数据适配器
                    DonateActivity.this.runOnUiThread(new Runnable() {
                        // The flag is reset only in this merge branch, so after the first reply
                        // the gate stays open for the next loadMore. Example: a first reply of 10
                        // items moves page from 1 to 2, and the next bottom scroll requests page
                        // 2; a reply of 7 items leaves page as it was.
                        @Override
                        public void run() {
                            //需要跟新数据，所以继续设置为true
                            isFirstLoad = true;

                            //重新创建适配器
                            adapter = new DonateAdapter(DonateActivity.this, jsonDataList);
                            adapter.notifyDataSetChanged();


                        }
                    });
                }
            }else {
                jsonDataList=doanteArray;
            }
            //设置数据适配器到listView中
            lv.setAdapter(adapter);

        }
    }

    //接口方式回调 发布信息的数量
    public void setNumber(final ArrayList<Integer> numList) {
        // Index 0 is the waiting count, 1 the claimed count, 2 the finished count and 3 the total.
        // The list needs at least four entries, or get throws.
        allCountIntent = new Intent(DonateActivity.this, DonateAllCountActivity.class);
        allCountIntent.putExtra("待认领",numList.get(0));
        allCountIntent.putExtra("已认领",numList.get(1));
        allCountIntent.putExtra("已完成",numList.get(2));
        allCountIntent.putExtra("总数",numList.get(3));
        //保证子线程改变成功
        DonateActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < numList.size(); i++) {
                    waitToTake.setText(numList.get(0).toString());
                    successToTake.setText(numList.get(1).toString());
                    finishToTake.setText(numList.get(2).toString());
                    // The total goes to donateCountText; donateCount keeps its layout text.
                    donateCountText.setText(numList.get(3).toString());
                }
            }
        });
    }

    //接口方式回调 类别名称
    public void setLbName(JSONArray jsonArray) {
        // Kept so the category dialog can be built from the same array the names were read from.
        lbArray = jsonArray;
        //遍历JSONArray数组得到所有的类别名字
        strings = new String[lbArray.size()];
        for (int i = 0; i < lbArray.size(); i++) {
            JSONObject lbName = (JSONObject) lbArray.get(i);
            String name = lbName.getString("loveName");
            // Each entry's "loveName" becomes the category name at the same index.
            strings[i] = name;
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.donate_back:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard before leaving, in case the search box still has focus.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
                break;
            case R.id.donate_bt_search:
                // Search is sent only for non-empty text; an empty box gives a toast instead.
                final String contentString = editText.getText().toString();
                //如果用户输入的文本框不为空，则执行搜索功能
                if (!TextUtils.isEmpty(contentString)) {
                    // onClick already runs on the main thread, so runOnUiThread runs this at once.
                    DonateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //跳转到相同类别的页面，来实现数据的分类
                            Intent intent = new Intent(DonateActivity.this, DonateSameSortListActivity.class);
                            intent.putExtra("type", DONATE_SEARCH);
                            intent.putExtra("key", contentString);
                            startActivity(intent);
                        }
                    });
                } else {
                    DonateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DonateActivity.this, "请输入正确的类别名称", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.donate_all_count:
                // Both the number and its label open the summary page built by setNumber.
                if (allCountIntent != null)
                    startActivity(allCountIntent);
                break;
            case R.id.donate_all_count_text:
                if (allCountIntent != null)
                    startActivity(allCountIntent);
                break;
            case R.id.donate_wait_to_take_text:
                // Tapping the waiting count or its label reloads page one of this list instead of
                // opening another page.
                loadData();
                break;
            case R.id.donate_wait_to_take:
                loadData();
                break;
            case R.id.donate_success_to_take_text:
                // Claimed items are shown by DonateNextInfoActivity, chosen by the "flag" extra.
                Intent successIntent = new Intent(this,DonateNextInfoActivity.class);
                successIntent.putExtra("flag",DONATE_SUCCESS);
                startActivity(successIntent);
                break;
            case R.id.donate_success_to_take:
                Intent successIntent2 = new Intent(this,DonateNextInfoActivity.class);
                successIntent2.putExtra("flag",DONATE_SUCCESS);
                startActivity(successIntent2);
                break;

            case R.id.donate_finish_text:
                Intent finishIntent = new Intent(this,DonateNextInfoActivity.class);
                finishIntent.putExtra("flag",DONATE_FINSH);
                startActivity(finishIntent);
                break;
            case R.id.donate_finish:
                Intent finishIntent2 = new Intent(this,DonateNextInfoActivity.class);
                finishIntent2.putExtra("flag",DONATE_FINSH);
                startActivity(finishIntent2);
                break;

            case R.id.send_donate_ll:
                // A user who is not logged in goes to the login page. A logged-in user opens the
                // publish page only once category names have loaded; otherwise the tap does
                // nothing.
                if (isLogin) {
                    //如果strings有数据，跳到发布捐赠页面， 携带strings
                    if (strings != null && strings.length > 0) {
                        Intent intent = new Intent(DonateActivity.this, SendDonateActivity.class);
                        intent.putExtra("categray",strings);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(DonateActivity.this, LoginActivity.class));
                }
                break;
            case R.id.donate_leibie_ll:
                //如果lbArray有数据，弹出类别选择框
                if (lbArray != null && lbArray.size() > 0) {
                    showLbList(lbArray);
                }
                break;
            case R.id.nearby_donate_ll:
                startActivity(new Intent(this, NearbyDonateActivity.class));
                break;
        }
    }

    //加载捐赠列表数据方法
    private void loadData() {
        // Clears in place; after the first load this also empties the array the current adapter
        // shows, and the reply for page one is merged into it.
        jsonDataList.clear();
        donateActivityPresnter.loadListData(1, 10);
    }


    //创建dialog显示类别列表
    private void showLbList(JSONArray lbArray) {
        View view = LayoutInflater.from(DonateActivity.this).inflate(R.layout.lb_dialog_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.lb_dialog_grid);
        // Built before show so the grid listener can dismiss this same dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(DonateActivity.this).
                setView(view).
                create();
        // The grid gets the same array as strings, so positions line up.
        LbGridViewAdapter lbGridViewAdapter = new LbGridViewAdapter(DonateActivity.this, lbArray);
        gridView.setAdapter(lbGridViewAdapter);
        alertDialog.show();
        //处理点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DonateActivity.this, DonateSameSortListActivity.class);
                intent.putExtra("type", DONATE_CATEGRAY);
                intent.putExtra("loveName", strings[position]);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        //设置宽高
        alertDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    //点击条目后获取点击对象的数据信息，并跳转到详情页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //拿到点击事件中的捐赠id
        int idNumber = (Integer) ((JSONObject) jsonDataList.get(position)).get("donationId");
        // position indexes jsonDataList, which must match the adapter's order. The donationId is
        // cast to Integer, so a non-integer value throws.
        String name = ((JSONObject) jsonDataList.get(position)).getString("name");
        String desc = (String) ((JSONObject) jsonDataList.get(position)).get("desc");
        String imgPath = (String) ((JSONObject) jsonDataList.get(position)).get("pic");
        // The picture path from the item is appended to the site root to form a full address.
        String pic = "https://www.charity-portal.example" + imgPath;
        String donationId = String.valueOf(idNumber);

        // The detail page gets the id as a string, along with the title, description and full
        // picture address.
        Intent intent = new Intent(this, DonationListInfoActivity.class);
        intent.putExtra("donationId", donationId);
        intent.putExtra("title", name);
        intent.putExtra("desc", desc);
        intent.putExtra("pic", pic);
        startActivity(intent);
        //创建捐赠跳转页面，并把捐赠id传给下个捐赠的详情页面，具体内容的展示
    }

}
