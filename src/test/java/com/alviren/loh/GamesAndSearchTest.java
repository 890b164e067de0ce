/*
 * Drives the app's screens under Robolectric with a paused main looper to check the leaderboard,
 * the all-games list, game detail and screenshots, search with its history, and the news page, all
 * against the data the AppDriver.ServerTest server provides. Most tests start at openLeaderboard,
 * which selects the bottom tab labelled 排行 and polls until a LeaderboardFragment has a view. page
 * and rowTexts then take a ViewPager page's RecyclerView, force a tall layout so every row binds,
 * and read one TextView id from each row. Because the looper is paused, each check that follows a
 * click or request polls through AppDriver.waitFor with a timeout. The last two tests build views
 * by hand to check how reused rows and repeated setData calls behave.
 */
package com.alviren.loh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.NewsInfo;
import com.alviren.loh.ui.activity.AllGameActivity;
import com.alviren.loh.ui.activity.GameDetailActivity;
import com.alviren.loh.ui.activity.HomeActivity;
import com.alviren.loh.ui.activity.SearchActivity;
import com.alviren.loh.ui.activity.SrceenshotActivity;
import com.alviren.loh.ui.adapter.NewsAdapter;
import com.alviren.loh.ui.adapter.search.SearchAdapter;
import com.alviren.loh.ui.fragment.GameNewsFragment;
import com.alviren.loh.ui.fragment.LeaderboardFragment;
import com.alviren.loh.ui.widget.GameInfoView;
import com.ixridex.hw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.store.HomePreInfoManager;

/** Issue 9: leaderboard, all games, game detail with screenshots, search with its history, news. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GamesAndSearchTest extends AppDriver.ServerTest {
    // Games of stubs/server/data.json, in the order the stand-in ranks them.
    private static final List<String> BY_DOWNLOADS = Arrays.asList("王城守卫", "荒野竞技场", "星际跑酷", "深海钓手", "极速赛车");
    /**
     * Expected game order on the third rank tab (pager index 2), compared by name against its
     * rows.
     */
    private static final List<String> NEWEST = Arrays.asList("荒野竞技场", "深海钓手", "王城守卫", "星际跑酷", "极速赛车");

    @Before
    public void setUp() {
        // Each test starts from the home data AppDriver.loadHomeData sets up, and the expected
        // names and the all-games list depend on it.
        AppDriver.loadHomeData();
    }

    /** The home screen with its leaderboard tab chosen. */
    private static LeaderboardFragment openLeaderboard() throws Exception {
        // The cast is needed because the overload below uses getSupportFragmentManager, which a
        // plain Activity lacks.
        return openLeaderboard((AppCompatActivity) AppDriver.start(new Intent(AppDriver.app(), HomeActivity.class)));
    }

    private static LeaderboardFragment openLeaderboard(AppCompatActivity home) {
        TabLayout bottom = home.findViewById(R.id.lol_home_table_layout);
        TabLayout.Tab rankTab = null;
        // The tab is matched by the text of its custom view's tv_tab, not by position; if two tabs
        // carried the label, the last one would win.
        for (int i = 0; i < bottom.getTabCount(); i++) {
            View custom = bottom.getTabAt(i).getCustomView();
            if ("排行".equals(((TextView) custom.findViewById(R.id.tv_tab)).getText().toString())) {
                rankTab = bottom.getTabAt(i);
            }
        }
        // Fails with a message here instead of a NullPointerException at select().
        assertNotNull("leaderboard tab", rankTab);
        rankTab.select();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found fragment back.
        LeaderboardFragment[] found = new LeaderboardFragment[1];
        AppDriver.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // A non-null view is required because selecting the tab does not by itself mean
                // the fragment has created its layout.
                if (f instanceof LeaderboardFragment && f.getView() != null) {
                    found[0] = (LeaderboardFragment) f;
                }
            }
            return found[0] != null;
        }, 30000);
        // waitFor's result is not asserted above, so this assertion reports the timeout.
        assertNotNull("leaderboard fragment", found[0]);
        return found[0];
    }

    private static TabLayout rankTabs(LeaderboardFragment fragment) {
        return fragment.getView().findViewById(R.id.lol_lbfm_layout);
    }

    private static List<String> tabTexts(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a null tab text into "null" instead of throwing.
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    /** Lays the list out as a tall screen would, so every row is bound. */
    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView only creates and binds the children that fit its height, so 1080 by 20000
        // pixels, both EXACTLY, makes every row here, footer included, a child; measure and layout
        // together stand in for a real layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The texts of one view id in the list's rows, skipping rows without it (the footer). */
    private static List<String> rowTexts(RecyclerView list, int id) {
        laidOut(list);
        List<String> out = new ArrayList<>();
        // After laidOut, children appear in adapter order, so the returned texts keep the list's
        // order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows lacking the id and rows where that view is hidden are both skipped, which is
            // how the all-games test sees no rank numbers.
            if (text != null && text.getVisibility() == View.VISIBLE) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    private static RecyclerView page(LeaderboardFragment fragment, int index) {
        ViewPager pager = fragment.getView().findViewById(R.id.lol_fragment_pager_layout);
        // The page is fetched through the pager adapter's instantiateItem rather than the pager's
        // children, so no swipe is needed; the returned object is cast to ViewGroup.
        ViewGroup view = (ViewGroup) pager.getAdapter().instantiateItem(pager, index);
        return view.findViewById(R.id.vew_lead_main);
    }

    @Test
    public void leaderboardShowsOneRankedTabPerGroupAndItsFooterOpensAllGames() throws Exception {
        LeaderboardFragment fragment = openLeaderboard();
        TabLayout tabs = rankTabs(fragment);
        // Three tabs means the rank data arrived, one tab per group.
        assertTrue(AppDriver.waitFor(() -> tabs.getTabCount() == 3, 30000));
        assertEquals(Arrays.asList("热门榜", "评分榜", "新游榜"), tabTexts(tabs));

        assertEquals(BY_DOWNLOADS, rowTexts(page(fragment, 0), R.id.lead_item_game_name));
        // Ranks are read from each row's number view and come out as 1 to 5, matching
        // BY_DOWNLOADS.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), rowTexts(page(fragment, 0), R.id.lead_item_number));
        // Each row's state button: none of the games is downloaded yet.
        assertTrue(AppDriver.waitFor(() -> Collections.nCopies(5, "下载")
                .equals(rowTexts(page(fragment, 0), R.id.tv_down_state)), 30000));
        RecyclerView newest = page(fragment, 2);
        assertEquals(NEWEST, rowTexts(newest, R.id.lead_item_game_name));

        // The footer below the ranks opens all games: the home list's games, without rank numbers.
        laidOut(newest).getChildAt(newest.getChildCount() - 1).findViewById(R.id.type_1).performClick();
        // The activity AppDriver.followNext returns within 3000 is expected to be AllGameActivity.
        Activity all = AppDriver.followNext(3000);
        assertTrue(all instanceof AllGameActivity);
        RecyclerView list = all.findViewById(R.id.lol_all_game_list);
        List<String> names = rowTexts(list, R.id.lead_item_game_name);
        // Both lists are sorted before comparing, so only which names appear counts: four games,
        // without 荒野竞技场.
        names.sort(null);
        List<String> onHome = new ArrayList<>(Arrays.asList("星际跑酷", "王城守卫", "深海钓手", "极速赛车"));
        onHome.sort(null);
        assertEquals(onHome, names);
        // Empty because rowTexts keeps only visible number views.
        assertTrue(rowTexts(list, R.id.lead_item_number).isEmpty());
    }

    @Test
    public void leaderboardShowsErrorWhenRankRequestFailsAndRetryLoadsIt() throws Exception {
        // The server is stopped before the screen opens, so the first rank request fails and the
        // error view appears.
        server.stop();
        LeaderboardFragment fragment = openLeaderboard();
        View[] error = new View[1];
        assertTrue("error state", AppDriver.waitFor(() -> {
            // findText finds the 点击重试 text; its parent is the clickable retry area used below.
            error[0] = AppDriver.findText(fragment.getView(), "点击重试");
            return error[0] != null;
        }, 30000));
        // A failed request leaves the rank tabs empty.
        assertEquals(0, rankTabs(fragment).getTabCount());

        // The inherited server field is reassigned to the new server before retry is tapped.
        server = AppDriver.startServer();
        ((View) error[0].getParent()).performClick();
        // Advances the paused main looper's clock by 600 ms so any work the retry posted with a
        // delay in that window runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppDriver.waitFor(() -> rankTabs(fragment).getTabCount() == 3, 30000));
        assertEquals(BY_DOWNLOADS, rowTexts(page(fragment, 0), R.id.lead_item_game_name));
    }

    @Test
    public void leaderboardRetryThenLeavingTheScreenReloadsNothingAfterwards() throws Exception {
        server.stop();
        // buildActivity(...).setup() keeps the controller, which the test later uses to pause,
        // stop and destroy the screen.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        LeaderboardFragment fragment = openLeaderboard(home.get());
        View[] error = new View[1];
        // The assignment inside the lambda stores the found view and also gives the non-null test.
        assertTrue(AppDriver.waitFor(() -> (error[0] = AppDriver.findText(fragment.getView(), "点击重试")) != null, 30000));
        ((View) error[0].getParent()).performClick();
        // The screen is destroyed right after the retry tap, so any work the retry posted comes
        // due after the screen is gone.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The test passes only if the 600 ms of looper time after destroy runs through and the
        // fragment stays detached.
        assertNull(fragment.getActivity());
    }

    @Test
    public void gameDetailShowsTheGameAndATappedScreenshotOpensIt() throws Exception {
        LeaderboardFragment fragment = openLeaderboard();
        assertTrue(AppDriver.waitFor(() -> rankTabs(fragment).getTabCount() == 3, 30000));
        // Row 0 of the first rank page is 王城守卫, the top of BY_DOWNLOADS, so the detail opened is
        // that game's.
        laidOut(page(fragment, 0)).getChildAt(0).performClick();
        Activity detail = AppDriver.followNext(3000);
        assertTrue(detail instanceof GameDetailActivity);
        TextView name = detail.findViewById(R.id.tv_game_detail_name);
        // Polled because the detail fills its views after loading.
        assertTrue(AppDriver.waitFor(() -> "王城守卫".equals(name.getText().toString()), 30000));
        assertEquals("布置防御塔抵挡一波又一波的进攻，支持联机合作。",
                ((TextView) detail.findViewById(R.id.tv_game_detail_tool_info)).getText().toString());
        assertEquals(Arrays.asList("塔防", "策略", "联机"),
                rowTexts(detail.findViewById(R.id.recycler_game_detail_tag), R.id.tv_game_detail_tag));
        assertEquals(Arrays.asList("游戏攻略"),
                rowTexts(detail.findViewById(R.id.rc_view_gameinfoview), R.id.tv_gameinfoview_item));

        RecyclerView shots = laidOut(detail.findViewById(R.id.recycle_game_detail_list));
        // Four screenshot rows; the child at index 1 is the second screenshot.
        assertEquals(4, shots.getChildCount());
        shots.getChildAt(1).performClick();
        Activity shot = AppDriver.followNext(3000);
        assertTrue(shot instanceof SrceenshotActivity);
        // Tapping index 1 passes that image's address in the "url" extra: server.baseUrl()
        // followed by /img/shot/com.demo.castleguard-2.png.
        assertEquals(server.baseUrl() + "/img/shot/com.demo.castleguard-2.png", shot.getIntent().getStringExtra("url"));
    }

    private static SearchActivity openSearch(LeaderboardFragment fragment) throws Exception {
        // Search opens from layout_index_top_down on the leaderboard fragment's view.
        fragment.getView().findViewById(R.id.layout_index_top_down).performClick();
        Activity search = AppDriver.followNext(3000);
        assertTrue(search instanceof SearchActivity);
        return (SearchActivity) search;
    }

    private static List<String> history(Activity search) {
        ListAdapter adapter = (ListAdapter) ((android.widget.AdapterView<?>) search.findViewById(R.id.lol_search_history)).getAdapter();
        List<String> out = new ArrayList<>();
        // Entries count only while lol_his is shown, so a hidden history area reads as empty even
        // if its adapter still has items.
        if (search.findViewById(R.id.lol_his).isShown()) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // The cast assumes the history adapter's items are strings.
                out.add((String) adapter.getItem(i));
            }
        }
        return out;
    }

    @Test
    public void searchListsMatchingGamesKeepsHistoryAcrossReopenAndClearsIt() throws Exception {
        LeaderboardFragment fragment = openLeaderboard();
        SearchActivity search = openSearch(fragment);
        EditText input = search.findViewById(R.id.lol_search_editext);
        RecyclerView results = search.findViewById(R.id.lol_search_result);
        View noData = search.findViewById(R.id.lol_search_nodata);
        assertEquals(new ArrayList<String>(), history(search));
        // Nothing typed: the hot games (ConfigType 5) and the search adverts (an advert, a game).
        assertEquals(Arrays.asList("深海钓手"), rowTexts(search.findViewById(R.id.lol_srarch_hot), R.id.item_search_gamenaem));
        assertEquals(Arrays.asList("王城守卫", "新手指南"), rowTexts(search.findViewById(R.id.lol_search_ad), R.id.lead_item_game_name));

        // An empty query searches nothing and keeps no history.
        search.findViewById(R.id.lol_search_confirm).performClick();
        // The condition never holds, so this only lets 200 ms of work run as a pause.
        AppDriver.waitFor(() -> false, 200);
        // The scroll area with hot games and adverts stays shown because the empty query searched
        // nothing.
        assertTrue(search.findViewById(R.id.lol_search_scroll).isShown());
        assertEquals(new ArrayList<String>(), history(search));

        input.setText("休闲");
        // Calling onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key, the
        // second way of starting a search besides the confirm button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.waitFor(results::isShown, 30000));
        assertEquals(Arrays.asList("星际跑酷", "深海钓手"), rowTexts(results, R.id.lead_item_game_name));

        search.findViewById(R.id.lol_search_cancel).performClick();
        input.setText("不存在的游戏");
        search.findViewById(R.id.lol_search_confirm).performClick();
        assertTrue(AppDriver.waitFor(noData::isShown, 30000));
        // With no match the results list is hidden and the no-data view shows instead.
        assertTrue(!results.isShown());
        // Finishing and reopening from the same fragment checks that history outlives the search
        // screen.
        search.finish();

        SearchActivity again = openSearch(fragment);
        // Newest query first; the empty query is absent.
        assertEquals(Arrays.asList("不存在的游戏", "休闲"), history(again));
        // Tapping a history entry searches it again.
        android.widget.AdapterView<?> grid = again.findViewById(R.id.lol_search_history);
        // getView(1, null, grid) inflates the second history entry, 休闲, outside the grid's own
        // layout, and its inner view takes the click.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.lol_item_search_history).performClick();
        RecyclerView againResults = again.findViewById(R.id.lol_search_result);
        assertTrue(AppDriver.waitFor(againResults::isShown, 30000));
        assertEquals(Arrays.asList("星际跑酷", "深海钓手"), rowTexts(againResults, R.id.lead_item_game_name));

        again.findViewById(R.id.lol_search_cancel).performClick();
        // Cancel leaves the results, then del clears the history; the reopen below checks that the
        // clearing persisted.
        again.findViewById(R.id.lol_search_del).performClick();
        assertEquals(new ArrayList<String>(), history(again));
        again.finish();
        assertEquals(new ArrayList<String>(), history(openSearch(fragment)));
    }

    @Test
    public void newsPageOpenedDirectlyShowsTheSlidesNavAndNews() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up at once
        // without a home screen.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GameNewsFragment.newInstance()).commitNow();
        RecyclerView news = host.findViewById(R.id.recycler_news);
        // The adapter is set only once the news data has loaded.
        assertTrue(AppDriver.waitFor(() -> news.getAdapter() != null, 10000));
        // The data's three news: one slide each; rows of NewsType 2 show their titles.
        ViewPager slides = (ViewPager) ((ViewGroup) host.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, slides.getAdapter().getCount());
        assertEquals(Arrays.asList("攻略", "常见问题"), rowTexts(host.findViewById(R.id.recycler_classify), R.id.tv_news_nav_text));
        // Three items but only two titles in the assertion below, because rowTexts skips rows
        // without a visible tv_news_title.
        assertEquals(3, news.getAdapter().getItemCount());
        assertEquals(Arrays.asList("休闲精选", "荒野竞技场 公测开启"), rowTexts(news, R.id.tv_news_title));
    }

    @Test
    public void reusedRowsAndViewsShowTheirNewDataAndANullNewsEntryStaysEmpty() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A news list with a null entry lays out: the null row is left empty.
        NewsInfo news = new NewsInfo();
        news.NewsType = 2;
        news.NewsTitle = "休闲精选";
        RecyclerView newsList = new RecyclerView(host);
        newsList.setLayoutManager(new LinearLayoutManager(host));
        // Arrays.asList accepts the null entry at position 0; only the second row should show a
        // title.
        newsList.setAdapter(new NewsAdapter(host, Arrays.asList(null, news)));
        host.setContentView(newsList);
        assertEquals(Arrays.asList("休闲精选"), rowTexts(newsList, R.id.tv_news_title));

        // A search row that showed the advert, reused for the game: its button, introduction and score show again.
        SearchAdapter ads = new SearchAdapter();
        ads.setData(HomePreInfoManager.INSTANCE.getSearchAd());
        // One holder bound first to position 1 (the advert) and then to position 0 (the game) acts
        // as a recycled row.
        QuickAdapter.VH row = ads.onCreateViewHolder(newsList, 0);
        ads.onBindViewHolder(row, 1);
        ads.onBindViewHolder(row, 0);
        // Each of the three views hidden for the advert has to be VISIBLE again after binding the
        // game.
        for (int id : new int[]{R.id.tv_down_state, R.id.lead_item_Introduction, R.id.lead_item_score}) {
            assertEquals(View.VISIBLE, row.itemView.findViewById(id).getVisibility());
        }

        // The detail's button row: hidden without menus, shown again with them, one divider however often it is set.
        GameInfoView buttons = new GameInfoView(host);
        List<com.alviren.data.bean.MenuInfo> menus = HomePreInfoManager.INSTANCE.getGameInfoForPackageName("com.demo.castleguard").Menu;
        // An empty list first hides the row; the same menus set twice then shows it.
        buttons.setData(new ArrayList<>());
        buttons.setData(menus);
        buttons.setData(menus);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Two setData calls with menus still leave one item decoration, not two.
        assertEquals(1, ((RecyclerView) buttons.findViewById(R.id.rc_view_gameinfoview)).getItemDecorationCount());
    }
}
