/*
 * Process-wide cache of the home page data received as one HomePreInfo. setHomePreInfo stores it
 * and indexes its AllGameList into two maps, game id to game and package name to game id, and the
 * lookup, recommendation and update methods read those maps. Most getters return null when no home
 * info has been set, though some return empty lists or defaults instead. GameInfo objects are
 * shared, so flags set by initAllGameList and updateGameInfo show in every list that holds them.
 */
package app.store;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.LogUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.AreaInfo;
import com.alviren.data.bean.BottomNavInfo;
import com.alviren.data.bean.FAQ;
import com.alviren.data.bean.FistAccountReceive;
import com.alviren.data.bean.GameAccelerator;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.HomePageSlideInfo;
import com.alviren.data.bean.RecommendAppInfo;
import com.alviren.data.bean.SearchAdvertInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.reponse.HomePreInfo;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

import app.core.data.remote.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum HomePreInfoManager {
    INSTANCE;

    /**
     * Null until setHomePreInfo runs; most getters check for this.
     */
    private HomePreInfo mHomePreInfo;

    /**
     * Filled only from AllGameList; GameList entries are looked up here by id.
     */
    private final HashMap<Long, GameInfo> allGameMaps = new HashMap<>();
    /**
     * Maps each package name to its game id, the first step of getGameInfoForPackageName and
     * updateGameInfo.
     */
    private final HashMap<String, Long> allPackNameMaps = new HashMap<>();

    /**
     * Fallback when the server sends no bottom bar: two tabs with types 2 and 3, built fresh on
     * each call so that callers may change the list.
     */
    private List<BottomNavInfo> createDefaultNavs() {
        List<BottomNavInfo> list = new ArrayList<>();
        BottomNavInfo bottomNavInfo0 = new BottomNavInfo();
        bottomNavInfo0.setBottomsNavigationBarType(2);
        bottomNavInfo0.setBottomsNavigationBarTitle("首页");
        list.add(bottomNavInfo0);
        BottomNavInfo bottomNavInfo1 = new BottomNavInfo();
        bottomNavInfo1.setBottomsNavigationBarTitle("我的");
        bottomNavInfo1.setBottomsNavigationBarType(3);
        list.add(bottomNavInfo1);
        return list;
    }

    private void initAllGameList(List<GameInfo> data) {
        if (data == null) return;
        allGameMaps.clear();
        for (GameInfo game : data) {
            allGameMaps.put(game.GameID, game);
            allPackNameMaps.put(game.GamePackageName, game.GameID);
            // Only games with InstallType 1 are checked against the apps installed on the device;
            // the result fills isOutInstall, which buildRecommendList reads.
            if (game.InstallType == 1) {
                boolean isOutInstall = AppUtils.isAppInstalled(game.GamePackageName);
                game.isOutInstall = isOutInstall;
                LogUtils.d("GameName:" + game.GameName + "    isOutInstall:" + game.isOutInstall);
            }

            if (TextUtils.isEmpty(game.GameDownloadUrl)) {
                game.state = 13;
            }
        }
    }

    /**
     * The order is the server list, then GameList games with isOutInstall set, then installed apps
     * that have a stored AppInfo. ConfigType 3 is skipped in the last two groups. There is no
     * deduplication. mHomePreInfo must be set.
     */
    private List<RecommendAppInfo> buildRecommendList(List<RecommendAppInfo> list) {

        List<RecommendAppInfo> tmpRecommendList = new ArrayList<>();
        tmpRecommendList.clear();
        if (list != null && list.size() > 0) {
            tmpRecommendList.addAll(list);
        }

        // 外部安装的应用
        for (GameInfo game : mHomePreInfo.GameList != null ? mHomePreInfo.GameList : new ArrayList<GameInfo>()) {
            if (!game.isOutInstall || game.ConfigType == 3)
                continue;

            RecommendAppInfo recommend = new RecommendAppInfo();
            recommend.setRecommendAppJumpType("5");
            recommend.setRecommendGameID(game.GameID);
            recommend.setRecommendAppIconUrl(game.GameIcon);
            recommend.setRecommendAppTitle(game.GameName);
            recommend.setmGameInfo(game);
            tmpRecommendList.add(recommend);
        }

        // 内部安装的应用
        List<InstalledAppInfo> apps = VirtualCore.get().getInstalledApps(0);
        for (InstalledAppInfo app : apps) {
            AppInfo info = AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(app.packageName);
            if (info == null || info.ConfigType == 3)
                continue;

            RecommendAppInfo recommend = new RecommendAppInfo();
            recommend.setRecommendAppJumpType("5");
            recommend.setRecommendAppIconUrl(info.iconUrl);
            recommend.setRecommendAppTitle(info.appName);
            recommend.setmGameInfo(info.transformGameInfo());
            tmpRecommendList.add(recommend);
        }

        // 游戏数据
        for (RecommendAppInfo r : tmpRecommendList) {
            if (!"5".equals(r.getRecommendAppJumpType())) {
                continue;
            }

            GameInfo gameInfo;
            if (r.getRecommendGameID() != 0) {
                gameInfo = getGameInfoWithGameID(r.getRecommendGameID());
            } else {
                gameInfo = getGameInfoForPackageName(r.getmGameInfo().GamePackageName);
            }

            if (gameInfo != null) {
                r.setmGameInfo(gameInfo);
            }
        }

        return tmpRecommendList;
    }

    /**
     * A linear scan that returns the first area whose AreaId matches; null when none matches or no
     * area list is loaded.
     */
    public AreaInfo getAreaInfo(int id) {
        if (mHomePreInfo != null && mHomePreInfo.YLGameAreaList != null) {
            for (AreaInfo area : mHomePreInfo.YLGameAreaList) {
                if (id == area.AreaId) {
                    return area;
                }
            }
        }
        return null;
    }

    public List<AreaInfo> getAreaList() {
        return mHomePreInfo == null ? null : mHomePreInfo.YLGameAreaList;
    }

    /**
     * The server list is returned as it is, so changes made by callers alter the cached home info.
     */
    public List<BottomNavInfo> getBottomNavs() {
        if (mHomePreInfo != null && mHomePreInfo.BottomsNavigationBarList != null) {
            return mHomePreInfo.BottomsNavigationBarList;
        }
        return createDefaultNavs();
    }

    public FAQ getFAQ() {
        return mHomePreInfo == null ? null : mHomePreInfo.FAQ;
    }

    public FistAccountReceive getFistAccountReceive() {
        return mHomePreInfo == null ? null : mHomePreInfo.FistAccountReceive;
    }

    /**
     * Both GameAccelerator getters return null when either the home info or its accelerator block
     * is missing.
     */
    public List<GameAccelerator.GameAcceleratorInfo> getGameAccelerator() {
        GameAccelerator gameAccelerator = mHomePreInfo == null ? null : mHomePreInfo.GameAccelerator;
        if (gameAccelerator == null) return null;
        return gameAccelerator.GameAcceleratorList;
    }

    public String getGameAcceleratorBoxTitle() {
        GameAccelerator gameAccelerator = mHomePreInfo == null ? null : mHomePreInfo.GameAccelerator;
        if (gameAccelerator == null) return null;
        return gameAccelerator.GameAcceleratorBoxTitle;
    }

    /**
     * Ids are collected in a HashSet, so duplicates collapse and GameList order is lost. Ids
     * missing from AllGameList produce null elements. Falls back to AllGameList when GameList is
     * null or empty, or when every game is excluded; null without home info.
     */
    public List<GameInfo> getGameInfoExcludeConfigType(int excludeConfigType) {
        if (mHomePreInfo != null && mHomePreInfo.GameList != null && mHomePreInfo.GameList.size() != 0) {
            Set<Long> set = new HashSet<>();
            for (GameInfo info : mHomePreInfo.GameList) {
                if (info.ConfigType != excludeConfigType)
                    set.add(info.GameID);
            }
            if (set.size() > 0) {
                List<GameInfo> gameList = new ArrayList<>();
                for (Long id : set) {
                    GameInfo gameInfo = getGameInfoWithGameID(id);
                    gameList.add(gameInfo);
                }
                return gameList;
            }
        }
        return mHomePreInfo == null ? null : mHomePreInfo.AllGameList;
    }

    /**
     * An unknown package gives a null id; HashMap accepts a null key, so the result is null rather
     * than an exception.
     */
    public GameInfo getGameInfoForPackageName(String packageName) {
        Long id = allPackNameMaps.get(packageName);
        return allGameMaps.get(id);
    }

    public GameInfo getGameInfoWithGameID(long gameID) {
        return allGameMaps.get(gameID);
    }

    /**
     * Keeps the input order and skips ids with no indexed game, so the result may be shorter than
     * gameIds; a null gameIds throws.
     */
    public List<GameInfo> getGameInfoWithGameIDs(List<Long> gameIds) {
        List<GameInfo> temp = new ArrayList<>();
        for (Long id : gameIds) {
            GameInfo gameInfo = allGameMaps.get(id);
            if (gameInfo != null) {
                temp.add(gameInfo);
            }
        }
        return temp;
    }

    /**
     * Returns an empty list when the home info or its GameList is not set.
     */
    public List<GameInfo> getGameInfoWithType(int type) {
        List<GameInfo> temp = new ArrayList<>();
        if (mHomePreInfo == null || mHomePreInfo.GameList == null) return temp;
        for (GameInfo info : mHomePreInfo.GameList) {
            if (info.ConfigType == type)
                temp.add(info);
        }
        return temp;
    }

    public List<HomePageSlideInfo> getHomePageSlideList() {
        return mHomePreInfo == null ? null : mHomePreInfo.HomePageSlideList;
    }

    public HomePreInfo getHomePreInfo() {
        return mHomePreInfo;
    }

    /**
     * Returns null when the list is missing or the index is past its end. The index must not be
     * negative, since List.get throws for a negative index.
     */
    public GameInfo getIndexForGameInfo(int index) {
        GameInfo gameInfo = null;

        if (mHomePreInfo != null && mHomePreInfo.GameList != null
                && mHomePreInfo.GameList.size() > 0) {
            if (index < mHomePreInfo.GameList.size()) {
                gameInfo = mHomePreInfo.GameList.get(index);
            }
        }
        return gameInfo;
    }

    /**
     * Every game except those with ConfigType 3, which buildRecommendList also leaves out, with
     * the same fallbacks as getGameInfoExcludeConfigType.
     */
    public List<GameInfo> getNewAllGameInfo() {
        return getGameInfoExcludeConfigType(3);
    }

    /**
     * Builds the list synchronously on the calling thread, including the VirtualCore and database
     * queries; null only when no home info is set.
     */
    public List<RecommendAppInfo> getRecomendList() {
        return mHomePreInfo == null ? null : buildRecommendList(mHomePreInfo.RecommendAppList);
    }

    public void getRecomendList(final ResultCallback<List<RecommendAppInfo>> callback) {
        // Runs the build on ThreadUtils' cached pool. A null result, which means no home info, is
        // reported as onFailure with code 0 and an empty message.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<List<RecommendAppInfo>>() {
            @Override
            public List<RecommendAppInfo> doInBackground() throws Throwable {
                return getRecomendList();
            }

            @Override
            public void onSuccess(List<RecommendAppInfo> result) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(0, "");
                }
            }
        });
    }

    public List<SearchAdvertInfo> getSearchAd() {
        return mHomePreInfo == null ? null : mHomePreInfo.SearchAdvertList;
    }

    /**
     * Case-insensitive substring match on name, then tag, then keyword. The continue statements
     * add each game at most once. An empty key matches every game with a non-empty field. Without
     * home info the list is empty.
     */
    public List<GameInfo> getSearchData(String searchKey) {
        List<GameInfo> temp = new ArrayList<>();
        List<GameInfo> list = mHomePreInfo == null ? null : mHomePreInfo.AllGameList;
        if (list == null) return temp;

        for (GameInfo info : list) {
            if (!TextUtils.isEmpty(info.GameName)) {
                // searchKey must not be null. For example, the key "war" matches a game named
                // "Star Wars" by name, and that game is not checked further.
                if (info.GameName.toLowerCase().contains(searchKey.toLowerCase())) {
                    temp.add(info);
                    continue;
                }
            }

            if (!TextUtils.isEmpty(info.GameTag)) {
                if (info.GameTag.toLowerCase().contains(searchKey.toLowerCase())) {
                    temp.add(info);
                    continue;
                }
            }

            if (!TextUtils.isEmpty(info.KeyWord)) {
                if (info.KeyWord.toLowerCase().contains(searchKey.toLowerCase())) {
                    temp.add(info);
                }
            }
        }

        return temp;
    }

    /**
     * homePreInfo must not be null, since toString and AllGameList are read from it. allGameMaps
     * is cleared and refilled from AllGameList on each call, and a null AllGameList leaves both
     * maps as they were.
     */
    public void setHomePreInfo(HomePreInfo homePreInfo) {
        mHomePreInfo = homePreInfo;
        Log.i("PreInfoManager", "setHomePreInfo : " + homePreInfo.toString());
        initAllGameList(homePreInfo.AllGameList);
    }

    /**
     * Only games found through the package map and with InstallType 1 are changed. The change
     * lands on the shared GameInfo, so every list holding it sees the new flag.
     */
    public void updateGameInfo(String packName, boolean isOutInstall) {
        Long id = allPackNameMaps.get(packName);
        if (id == null)
            return;
        GameInfo info = allGameMaps.get(id);
        if (info == null || info.InstallType != 1)
            return;
        info.isOutInstall = isOutInstall;
    }
}
