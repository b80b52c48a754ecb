// Stand-in for SmartRefreshLayout 1.0.x: the layout handed to refresh and load-more listeners; not the real library.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void finishRefresh();

    void finishLoadmore();
}
