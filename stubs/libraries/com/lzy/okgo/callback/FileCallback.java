// Stand-in for OkGo 3: callback that saves the reply under external storage download/ and reports progress; not the real library.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileName;

    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long start = SystemClock.elapsedRealtime();
        long lastReport = 0;
        long current = 0;
        try (ResponseBody body = response.body(); InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            long total = body.contentLength();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport >= 300 || current == total) {
                    lastReport = now;
                    final Progress progress = new Progress();
                    progress.currentSize = current;
                    progress.totalSize = total;
                    progress.fraction = total > 0 ? (float) current / total : 0;
                    // Speed here is the average rate since the download began, in bytes per
                    // second, while the library smooths it over its most recent samples instead.
                    progress.speed = current * 1000 / Math.max(now - start, 1);
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress(progress);
                        }
                    });
                }
            }
        }
        return file;
    }
}
