// Stand-in for youth Banner 1.4: click on a banner page; not the real library.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
