// Stand-in for OkGo 3: download progress; not the real library.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    public long speed;
    public float fraction;
}
