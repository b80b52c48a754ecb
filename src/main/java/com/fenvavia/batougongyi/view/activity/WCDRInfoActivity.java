/*
 * Shows the detail page of one wish or donation from the user's own lists and offers only the
 * actions allowed in its current state. The categaryType extra picks wish or donation mode and,
 * joined with the stateId extra, forms a key that decides which action buttons are visible. Plain
 * actions call WCDRInfoPresenter and close the screen at once. Send and confirm-receipt first go
 * through the picture selector, and onActivityResult passes the chosen images to the presenter
 * before closing.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.presenters.presenter_impl.WCDRInfoPresenter;
import com.fenvavia.batougongyi.utils.PictureSelectorConfig;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

//我的心愿、我的认领、我的捐赠、我的领取的详情和操作
public class WCDRInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private WCDRInfoPresenter presenter;
    private boolean isWish;
    /**
     * type is the id's name, wishId or donationId, used both to read the intent extra and as the
     * query parameter; key is categaryType followed by stateId.
     */
    private String type, idNum, key;
    /**
     * Remembers whether send or end opened the picture selector, so onActivityResult knows which
     * presenter call to make.
     */
    private int photoAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wcdr_info);
        String token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        presenter = new WCDRInfoPresenter(this, token);
        Intent intent = getIntent();
        String categaryType = intent.getStringExtra("categaryType");
        // categaryType must be present, since equals is called on it. myWish and myClaim use the
        // wish endpoints; every other value uses the donation ones.
        isWish = categaryType.equals("myWish") || categaryType.equals("myClaim");
        type = isWish ? "wishId" : "donationId";
        idNum = intent.getStringExtra(type);
        // For example, categaryType myClaim with stateId 20 gives the key myClaim20, which shows
        // the send and give-up buttons and hides the rest.
        key = categaryType + intent.getStringExtra("stateId");

        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        ((WebView) findViewById(R.id.wcdr_info_web_view)).loadUrl(Contant.IP_ADDRESS
                + (isWish ? Contant.WISH_INFO : Contant.DONATION_INFO) + "?" + type + "=" + idNum, map);
        ((ImageView) findViewById(R.id.wcdr_info_back)).setOnClickListener(this);
        //每个操作只在对应的状态下显示
        show(R.id.wcdr_info_send, "myClaim20", "myDonation6");
        show(R.id.wcdr_info_give_up, "myClaim20", "myReceive6");
        show(R.id.wcdr_info_end, "myWish21", "myReceive7");
        show(R.id.wcdr_info_back_goods, "myWish21", "myReceive7");
        show(R.id.wcdr_info_again, "myWish23", "myWish24", "myDonation9", "myDonation25");
        show(R.id.wcdr_info_delete, "myWish19", "myWish23", "myWish24", "myWish31",
                "myDonation5", "myDonation9", "myDonation25", "myDonation32");
        show(R.id.wcdr_info_return, "myClaim23");
    }

    /**
     * The whole key is compared with each listed key; a button whose list lacks it becomes GONE,
     * but every button still gets this click listener.
     */
    private void show(int id, String... keys) {
        View view = findViewById(id);
        view.setVisibility(Arrays.asList(keys).contains(key) ? View.VISIBLE : View.GONE);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wcdr_info_back:
                finish();
                return;
            case R.id.wcdr_info_send:
            // Returns without finishing, so the activity stays alive to receive the selected
            // photos in onActivityResult.
            case R.id.wcdr_info_end:
                //发货和确认收货需要上传照片
                photoAction = v.getId();
                PictureSelectorConfig.initMultiConfig(this, 3);
                return;
            case R.id.wcdr_info_give_up:
                presenter.giveUpGoods(isWish ? Contant.GIVE_UP_WISH : Contant.GIVE_UP_DONATIOIN, idNum, type);
                break;
            case R.id.wcdr_info_again:
                presenter.reSend(isWish ? Contant.BEGIN_WISH : Contant.BEGIN_DONATIOIN, idNum, type);
                break;
            case R.id.wcdr_info_back_goods:
                presenter.backGoods(isWish ? Contant.BACK_WISH : Contant.BACK_DONATIOIN, idNum, type);
                break;
            case R.id.wcdr_info_delete:
                presenter.delGoods(isWish ? Contant.DEL_WISH : Contant.DEL_DONATIOIN, idNum, type);
                break;
            case R.id.wcdr_info_return:
                // returnGoods always targets the wish endpoint; its button is shown only for
                // myClaim23, which is wish mode.
                presenter.returnGoods(Contant.RETURN_WISH, idNum, type);
                break;
        }
        // Reached after every presenter action, so the screen closes right after the request is
        // started.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or any other request code, leaves the activity open and sends
        // nothing.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            ArrayList<File> files = new ArrayList<>();
            for (LocalMedia localMedia : PictureSelector.obtainMultipleResult(data)) {
                // Only compressed images are uploaded, using their compressed path; uncompressed
                // picks are left out.
                if (localMedia.isCompressed()) {
                    files.add(new File(localMedia.getCompressPath()));
                }
            }
            // The send button leads to the START endpoints; any other recorded action, which can
            // only be end, leads to the END endpoints.
            if (photoAction == R.id.wcdr_info_send) {
                presenter.sendGoods(isWish ? Contant.START_WISH : Contant.START_DONATIOIN, idNum, type, files);
            } else {
                presenter.endGoods(isWish ? Contant.END_WISH : Contant.END_DONATIOIN, idNum, type, files);
            }
            finish();
        }
    }
}
