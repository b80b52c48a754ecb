/*
 * Checks the server for a newer app build and walks the user through downloading and installing
 * it. initVersion posts with the saved token, keeps the server version and download URL in fields,
 * and compares the version with the constructor's preVersion; a newer build opens a confirm dialog
 * whose positive button calls initDown. initDown shows a progress dialog and downloads to
 * btgyh.apk while updating the size, speed and percent views. The file must carry this app's
 * package name and signing certificates before the system installer is launched. The TextView
 * fields are set in initDown and read by its progress callback.
 */
package com.fenvavia.batougongyi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.view.salf_view.NumberProgressBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;

public class UpdateUtil {
    private Context context;
    private int preVersion;
    private int lastVersion;
    private String downUrl;
    private String who;
    private TextView downloadSize;
    private TextView netSpeed;
    private TextView tvProgress;
    private NumberProgressBar pb;


    public UpdateUtil(Context context, int preVersion, String who){
        this.context = context;
        this.preVersion = preVersion;
        this.who = who;
    }

    public void initVersion(){
        // The token comes from the "token" preferences file; an empty string is sent if none was
        // saved.
        SharedPreferences preferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = preferences.getString("token","");
        OkGo.<String>post("https://www.app-server.example/btgyh/mvindex/getVersion").tag(this).upJson("{}").headers("token", token).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                HashMap<String, Object> map = JSON.parseObject(data, HashMap.class);
                // The version must arrive as a JSON integer for the (int) cast; e.g. version 5
                // against preVersion 4 opens the dialog, while 4 or less does not.
                lastVersion = (int) map.get("version");
                // The server's relative url is appended after "/btgyh/", e.g. "apk/app.apk"
                // becomes ".../btgyh/apk/app.apk".
                downUrl = "https://www.app-server.example/btgyh/" + map.get("url");
                if (lastVersion > preVersion){
                    //进行版本更新
                    showUpdateDialog(downUrl);
                }else {
                    // Only the "check" caller is told there is nothing new; any other who value
                    // stays silent.
                    if (who.equals("check")){
                        Toast.makeText(context,"无新版本！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    private void showUpdateDialog(final String downUrl){
        AlertDialog.Builder upDialog = new AlertDialog.Builder(context);
        upDialog.setTitle("版本更新");
        upDialog.setMessage("检测到有新版本，是否更新？");
        upDialog.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initDown(downUrl);
            }
        });
        upDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        upDialog.show();
    }

    private void initDown(String url){
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.download, null);
        NumberProgressBar pb = view.findViewById(R.id.pbProgress);
        // These views are assigned before the download starts, so downloadProgress can write to
        // them from its first call.
        downloadSize = view.findViewById(R.id.downloadSize);
        netSpeed = view.findViewById(R.id.netSpeed);
        tvProgress = view.findViewById(R.id.tvProgress);
        alertDialog.setView(view);
        alertDialog.show();
        final SharedPreferences preferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        // Shows the raw fraction with at least two decimals, e.g. 0.5 gives "0.50" and 0.12345
        // gives "0.123", because the default maximum is three digits; the decimal separator
        // follows the locale.
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(2);
        // Downloads by POST with the token header and an empty JSON body, and saves the result
        // under the name btgyh.apk.
        OkGo.<File>post(url).tag(this).headers("token", token).upJson("{}").execute(new FileCallback("btgyh.apk") {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                //这里也可以对下载的目录进行重定向操作
            }
            @Override
            public void onSuccess(Response<File> response) {
                Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                alertDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                    File file = new File(Environment.getExternalStorageDirectory(), "btgyh.apk");
                    File body = response.body();
                    if (!hasAppSignature(body)) {
                        Toast.makeText(context, "下载出错", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri apkUri = FileProvider.getUriForFile(context, "com.fenvavia.batougongyi.fileprovider", body);//在AndroidManifest中的android:authorities值
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addCategory(Intent.CATEGORY_DEFAULT);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Lets the installer read the content URI without holding storage permission
                    // itself.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    context.startActivity(install);
                } else {
                    File file = new File(Environment.getExternalStorageDirectory(), "download/btgyh.apk");
                    if (!hasAppSignature(file)) {
                        Toast.makeText(context, "下载出错", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setType("application/vnd.android.package-archive");
                    intent.setData(Uri.fromFile(file));
                    // setType and setData each clear the other, so only this combined call leaves
                    // both data and type in place.
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // Needed because the context may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(Response<File> response) {
                File file = response.body();
                alertDialog.dismiss();
                Toast.makeText(context, "下载出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void downloadProgress(Progress progress) {
                String downloadLength = Formatter.formatFileSize(context, progress.currentSize);//已下载字节长度
                String totalLength = Formatter.formatFileSize(context, progress.totalSize);//总字节长度
                downloadSize.setText(downloadLength + "/" + totalLength);
                String speed = Formatter.formatFileSize(context, progress.speed);//下载速度
                netSpeed.setText(String.format("%s/s", speed));
                tvProgress.setText(numberFormat.format(progress.fraction));
                // Scaling to 10000 steps keeps two decimal places of percent, e.g. a fraction of
                // 0.4567 sets progress 4567.
                pb.setMax(10000);
                pb.setProgress((int) (progress.fraction * 10000));
            }
        });
    }

    /**
     * Returns false for a null or non-file path, an archive Android cannot parse, absent
     * signatures, a different package name, or when this package is not found. Returns true only
     * when both signature arrays are equal element by element in the same order.
     */
    private boolean hasAppSignature(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
