/*
 * Robolectric tests that launch the main activity through StartApp, seed or read the Backend
 * tables, and follow taps from the home screen into the pages it opens. Expected rows come from
 * the store through notices(), which mirrors the order the lists show. addNotice() and item()
 * append rows before launch. Each opened page is reached with Screen.next, its WebView URL is read
 * through loadedUrl, and share buttons are checked by assertShared. Waits go through Idle.until,
 * so replies are in place before assertions run.
 */
package com.fenvavia.batougongyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.start.StartApp;
import com.fenvavia.batougongyi.view.activity.AnnouncementBannerInfoActivity;
import com.fenvavia.batougongyi.view.activity.AnnouncementInfoActivity;
import com.fenvavia.batougongyi.view.activity.DonateStepsActivity;
import com.fenvavia.batougongyi.view.activity.LoginActivity;
import com.fenvavia.batougongyi.view.activity.RankingListItemInfoActivity;
import com.fenvavia.batougongyi.view.activity.YzxInfoActivity;
import com.fenvavia.batougongyi.view.activity.ZyzcInfoActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * Banner position 1 must open the second banner-flagged type-26 notice in store order in
     * YzxInfoActivity, and the share must carry the very URL that page loaded.
     */
    @Test
    public void bannerOpensItsNoticeAndSharesTheLink() throws Exception {
        Activity main = StartApp.launchMain();
        List<JSONObject> banners = notices(26, true);
        View page = bannerPage((Banner) main.findViewById(R.id.carousel_image), 1);
        page.performClick();
        Activity info = Screen.next(main);
        assertTrue(info instanceof YzxInfoActivity);
        String url = loadedUrl(info, R.id.yzx_info_web_view);
        assertTrue(url, url.endsWith("mvindex/detail?noticeId=" + banners.get(1).get("noticeId")));
        assertShared(info, R.id.yzx_info_share, url);
    }

    @Test
    public void moreContentPagesTheNewsAndOpensARow() throws Exception {
        // Nine extra type-27 rows push the total past the ten rows the first page is expected to
        // hold, so a second page is needed.
        for (int i = 1; i <= 9; i++) {
            addNotice(27, "新闻" + i, false);
        }
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.more_content).performClick();
        final Activity more = Screen.next(main);
        final RecyclerView rv = (RecyclerView) more.findViewById(R.id.more_content_rv);
        // Computed after the additions and in display order, so index 10 is the first row of the
        // second page.
        final List<JSONObject> news = notices(27, false);
        Idle.until("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10;
            }
        });
        ((OnLoadmoreListener) more).onLoadmore((SmartRefreshLayout) more.findViewById(R.id.refreshLayout));
        Idle.until("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second page must bring every remaining type-27 notice, so the whole type has
                // to fit in two pages.
                return rv.getAdapter().getItemCount() == news.size();
            }
        });
        // A RecyclerView only holds views for laid-out rows, so the list is scrolled first and the
        // wait lets layout run until row 10 has a holder.
        rv.scrollToPosition(10);
        Idle.until("row 10", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.findViewHolderForAdapterPosition(10) != null;
            }
        });
        View row = rv.findViewHolderForAdapterPosition(10).itemView;
        assertTrue(Screen.texts(row).contains(news.get(10).getString("noticeTitle")));
        row.performClick();
        Activity info = Screen.next(more);
        assertTrue(loadedUrl(info, R.id.yzx_info_web_view).endsWith("noticeId=" + news.get(10).get("noticeId")));

        // pulling to refresh brings the first page back; a scroll before it comes finds no rows that are gone
        ((OnRefreshListener) more).onRefresh((SmartRefreshLayout) more.findViewById(R.id.refreshLayout));
        // Scrolls up one screen height right after the refresh call, while the adapter may still
        // hold the longer list.
        rv.scrollBy(0, -rv.getHeight());
        Idle.until("the first page again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 10;
            }
        });
    }

    @Test
    public void stepDonationOpensOnceTheUserHasLoggedIn() throws Exception {
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.axjb).performClick();
        // A tap before login must open LoginActivity. getNextStartedActivity consumes that intent,
        // so the check below sees only what the second tap started.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logs in through a separate LoginActivity; the same main activity, not relaunched, must
        // notice the login on its next tap.
        Login.as("stepper");
        main.findViewById(R.id.axjb).performClick();
        assertEquals(DonateStepsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchListsPublishedWishesAndDonationsHoldingTheKey() throws Exception {
        Backend backend = Backend.start();
        // Four of the five rows hold the search key in their names. Only the wish with stateId 19
        // and the donation with stateId 5 are expected on screen, so the rows with stateId 20 and
        // 6 must be left out. Row 102 never matches, since its name lacks the key.
        backend.table("wish").add(item("wish", 101, "冬季羽绒服", "孩子需要一件羽绒服", 19));
        backend.table("wish").add(item("wish", 102, "绘本", "想要几本绘本", 19));
        backend.table("wish").add(item("wish", 103, "羽绒手套", "已被认领的心愿", 20));
        backend.table("donation").add(item("donation", 201, "闲置羽绒被", "九成新", 5));
        backend.table("donation").add(item("donation", 202, "羽绒枕", "已被认领的捐赠", 6));
        Activity main = StartApp.launchMain();

        main.findViewById(R.id.main_search).performClick();
        // An empty search field must toast and start no screen.
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.editText)).setText("羽绒");
        main.findViewById(R.id.main_search).performClick();
        Activity same = Screen.next(main);
        final ListView list = (ListView) same.findViewById(R.id.wish_and_donate_lb_list);
        Idle.until("the wishes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screen.texts(list).contains("冬季羽绒服"));

        // The donate button switches the same ListView to donations; idling lets the posted work
        // run before counting.
        same.findViewById(R.id.wish_and_donate_lb_donate_bt).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screen.texts(list).contains("闲置羽绒被"));
        // Clicks the first row through the list's own item-click path, as a tap would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity info = Screen.next(same);
        assertTrue(info instanceof RankingListItemInfoActivity);
        // The name extra carries donationName, and the loaded URL ends with that donation's id.
        assertEquals("闲置羽绒被", info.getIntent().getStringExtra("name"));
        assertTrue(loadedUrl(info, R.id.rank_list_item_info_web_view).endsWith("donationId=201"));
    }

    @Test
    public void announcementsPageAndOpenTheTappedRowOrBanner() throws Exception {
        // Ten extra type-26 rows make the announcements list longer than its first page of ten.
        for (int i = 1; i <= 10; i++) {
            addNotice(26, "公告" + i, false);
        }
        // notices() returns the stored objects themselves, so removing the key here changes the
        // store: the row shown second has no lead.
        notices(26, false).get(1).remove("noticeLead"); // a notice without a lead
        Activity main = StartApp.launchMain();
        final GridView grid = (GridView) main.findViewById(R.id.main_grid_view);
        Idle.until("the grid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four children means the grid's items are laid out; item 2 is the one this test
                // taps to reach the announcements screen.
                return grid.getChildCount() == 4;
            }
        });
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        final Activity notices = Screen.next(main);
        final ListView list = (ListView) notices.findViewById(R.id.announcement_lv);
        final List<JSONObject> all = notices(26, false);
        Idle.until("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 10;
            }
        });
        final ScrollView scroll = (ScrollView) notices.findViewById(R.id.announcement_refresh);
        // Scrolling to the content's full height reaches the bottom, which is what asks the screen
        // for its next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // the rows reach the adapter's list on OkHttp's thread before the screen shows them: wait for the screen
        Idle.until("the next page on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.texts(list).contains(all.get(all.size() - 1).getString("noticeTitle"));
            }
        });
        // After the second page the adapter must hold every type-26 notice exactly once in count.
        assertEquals(all.size(), list.getAdapter().getCount());

        // Row 1 is the notice whose lead was removed, so its page must still open and share its
        // title.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity info = Screen.next(notices);
        assertTrue(info instanceof AnnouncementInfoActivity);
        String url = loadedUrl(info, R.id.announcement_info_web);
        assertTrue(url.endsWith("noticeId=" + all.get(1).get("noticeId")));
        assertShared(info, R.id.announcement_info_share, all.get(1).getString("noticeTitle"));

        // the second banner is not the second row: the page gets the banner's own notice
        JSONObject banner = notices(26, true).get(1);
        bannerPage((Banner) notices.findViewById(R.id.announcement_banner), 1).performClick();
        Activity bannerInfo = Screen.next(notices);
        assertTrue(bannerInfo instanceof AnnouncementBannerInfoActivity);
        assertEquals(banner.getString("noticeTitle"), bannerInfo.getIntent().getStringExtra("noticeTitle"));
        // Both the title and the lead extras come from the banner's own row as it stands in the
        // store after the removal above.
        assertEquals(banner.getString("noticeLead"), bannerInfo.getIntent().getStringExtra("noticeLead"));
        assertTrue(loadedUrl(bannerInfo, R.id.announcement_banner_info_web_view).endsWith("noticeId=" + banner.get("noticeId")));
    }

    /**
     * Runs noticeScreen for the gyxt button, typeId 28 and that screen's list and banner ids.
     */
    @Test
    public void charitySchoolListsItsNoticesAndOpensThem() throws Exception {
        noticeScreen(R.id.gyxt, R.id.gy_school_lv, R.id.gy_school_banner, 28, "学堂详情");
    }

    /**
     * Runs noticeScreen for the gyzc button, typeId 29 and that screen's list and banner ids.
     */
    @Test
    public void policyNoticesListAndOpen() throws Exception {
        noticeScreen(R.id.gyzc, R.id.zyzc_lv, R.id.zyzc_banner, 29, "政策详情");
    }

    @Test
    public void updateCheckOffersANewerVersionAndHandsTheDownloadToTheInstaller() throws Exception {
        final Activity same = StartApp.launchMain();
        // A fixed three-second wait, spent idling the looper, lets the first launch's startup
        // requests finish before checking that no dialog appeared.
        final long settled = System.currentTimeMillis() + 3000;
        Idle.until("the first loads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        // With the installed and store versions equal, no alert dialog may be shown.
        assertNull("equal versions offer nothing", ShadowAlertDialog.getLatestAlertDialog());

        // the installed app is older than the store's version; the phone reads the download as this app, signed alike
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Version code 0 puts the installed app below the store's version.
        installed.versionCode = 0;
        installed.signatures = new Signature[]{new Signature("0a0b0c")};
        // The download path the app is expected to use: the same path is registered as an archive,
        // appears in the content URI and is checked for length.
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "download"), "btgyh.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        // The archive reuses the same Signature array, so the two signatures compare equal.
        archive.signatures = installed.signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        // A second launch runs the version check again, now against the altered package info.
        final Activity main = StartApp.launchMain();
        Idle.until("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到有新版本，是否更新？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until("the installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below still returns it.
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI under the app's fileprovider authority, with
        // download/btgyh.apk as its path, not as a file URI.
        assertEquals("content://com.fenvavia.batougongyi.fileprovider/download/btgyh.apk", install.getData().toString());
        // A non-empty file shows the download actually wrote bytes before the installer was
        // started.
        assertTrue(apk.length() > 0);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a notice list from a home button and expects every row of the type to arrive on one
     * page. It then checks that the first row opens a ZyzcInfoActivity with the given detail title
     * and that row's noticeId in its URL. Last, banner 0 must open a page with the same web view
     * id, whose noticeTitle extra and URL belong to the first banner row.
     */
    private static void noticeScreen(int button, int listId, int bannerId, int typeId, String title) throws Exception {
        Activity main = StartApp.launchMain();
        main.findViewById(button).performClick();
        Activity screen = Screen.next(main);
        final ListView list = (ListView) screen.findViewById(listId);
        final List<JSONObject> rows = notices(typeId, false);
        Idle.until("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality with all rows of the type means the list arrives complete, with no
                // paging.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows.size();
            }
        });
        String shown = Screen.texts(list);
        for (JSONObject row : rows) {
            assertTrue(shown, shown.contains(row.getString("noticeTitle")));
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity info = Screen.next(screen);
        assertTrue(info instanceof ZyzcInfoActivity);
        assertEquals(title, ((TextView) info.findViewById(R.id.detail_title)).getText().toString());
        assertTrue(loadedUrl(info, R.id.zyzc_info_web_view).endsWith("noticeId=" + rows.get(0).get("noticeId")));

        JSONObject banner = notices(typeId, true).get(0);
        bannerPage((Banner) screen.findViewById(bannerId), 0).performClick();
        info = Screen.next(screen);
        assertEquals(banner.getString("noticeTitle"), info.getIntent().getStringExtra("noticeTitle"));
        assertTrue(loadedUrl(info, R.id.zyzc_info_web_view).endsWith("noticeId=" + banner.get("noticeId")));
    }

    // a type's notices as the lists show them (pinned first, then newest first), or its banners in store order
    private static List<JSONObject> notices(int typeId, boolean banners) throws Exception {
        // Example: store order A pinned, B, C pinned, D builds [A], then [A, B], then [C, A, B],
        // then [C, A, D, B]. Pinned rows come first with the latest stored in front, then the
        // rest, also latest stored first.
        List<JSONObject> rows = new ArrayList<>();
        int tops = 0;
        for (Object o : Backend.start().table("notices")) {
            JSONObject n = (JSONObject) o;
            // && binds tighter than ||: rows of another type are skipped, and when banners are
            // asked for, so are rows without the banner flag.
            if (n.getIntValue("typeId") != typeId || banners && !n.getBooleanValue("banner")) {
                continue;
            }
            if (banners) {
                rows.add(n);
            } else {
                rows.add(n.getBooleanValue("noticeTop") ? 0 : tops, n);
                tops += n.getBooleanValue("noticeTop") ? 1 : 0;
            }
        }
        return rows;
    }

    private static void addNotice(int typeId, String title, boolean banner) throws Exception {
        JSONArray notices = Backend.start().table("notices");
        // The next noticeId is one above the largest stored, or 1 for an empty table, so added
        // rows never share an id.
        int id = 0;
        for (Object o : notices) {
            id = Math.max(id, ((JSONObject) o).getIntValue("noticeId"));
        }
        notices.add(new JSONObject(true).fluentPut("noticeId", id + 1).fluentPut("typeId", typeId).fluentPut("banner", banner)
                .fluentPut("noticeTop", false).fluentPut("time", "2024-05-01 09:00:00").fluentPut("noticeTitle", title)
                .fluentPut("noticeLead", title + "导语").fluentPut("noticeContent", title + "正文")
                .fluentPut("noticeImg", "/btgyh/upload/placeholder.png"));
    }

    private static JSONObject item(String kind, int id, String name, String desc, int stateId) {
        // Keys are built from kind: item("wish", 101, ...) yields wishId 101, wishName, wishDesc
        // and wishPic, plus the shared user, address, type and state fields.
        return new JSONObject(true).fluentPut(kind + "Id", id).fluentPut("userId", 1).fluentPut(kind + "Name", name)
                .fluentPut(kind + "Desc", desc).fluentPut(kind + "Pic", "/btgyh/upload/placeholder.png")
                .fluentPut("userPic", "/btgyh/upload/placeholder.png").fluentPut("userNickname", "爱心人士")
                .fluentPut("addressName", "内蒙古-包头市-青山区").fluentPut("loveType", "衣物").fluentPut("isTop", 0)
                .fluentPut("stateId", stateId);
    }

    // the banner's page at a position, once its images are in
    private static View bannerPage(Banner banner, final int position) throws Exception {
        // Takes the Banner's first child as its ViewPager; the wait below makes sure the pager has
        // more children than the asked position.
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        Idle.until("the banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getChildCount() > position;
            }
        });
        return pager.getChildAt(position);
    }

    private static String loadedUrl(Activity activity, int webViewId) {
        // Reads the URL the shadow WebView recorded as loaded last on that page.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    // the share button's board hands the text to the platform's chooser
    private static void assertShared(Activity activity, int shareId, String text) {
        activity.findViewById(shareId).performClick();
        // Item 0 of the share dialog's list is the entry expected to hand off to the platform
        // chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT; its text must contain the
        // given string.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(text));
    }
}
