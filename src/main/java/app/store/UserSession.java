/*
 * Singleton holding the logged-in user's state in memory and mirroring parts of it to SPUtils
 * storage. saveLoginResponse fills every field and stores the token, the first-account flag, the
 * user JSON and the heartbeat interval. loadFromStorage or isLoggedIn restore these after a
 * restart, and clearSession empties memory and the stored strings. The other getters read memory
 * only, so stored state is seen only after one of the two restore methods has run.
 */
package app.store;

import android.text.TextUtils;

import app.cache.JsonUtils;
import app.data.remote.UserRepository;
import app.core.data.remote.callback.ResultCallback;

import com.google.gson.Gson;

import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.LoginInfo;
import com.alviren.data.bean.VipInfo;
import com.alviren.data.reponse.LoginReponse;
import com.alviren.data.reponse.UserInfo;

public class UserSession {

    /**
     * The JVM creates the instance once, when getInstance first loads SingletonHolder.
     */
    private static class SingletonHolder {
        private static final UserSession instance = new UserSession();
    }

    public static UserSession getInstance() {
        return SingletonHolder.instance;
    }

    public long getHeartBeatInterval() {
        return heartBeatInterval;
    }

    /**
     * Stays 0 until saveLoginResponse copies it from the login response, or loadFromStorage reads
     * the stored one back.
     */
    private long heartBeatInterval;
    private UserInfo userInfo;
    private VipInfo vipInfo;
    private String token;
    private boolean firstAccountReceived;

    private LoginReponse loginResponse;

    public String getToken() {
        return token;
    }

    /**
     * Returns 0 when no user is loaded.
     */
    public long getUid() {
        return userInfo != null ? userInfo.UID : 0L;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Never returns null: without VIP info, a new empty VipInfo is returned and not stored.
     */
    public VipInfo getVipInfo() {
        return vipInfo != null ? vipInfo : new VipInfo();
    }

    public int getVipRemainingDays() {
        return vipInfo == null ? 0 : this.vipInfo.getVipRemainingDays();
    }

    public boolean isFirstAccountReceived() {
        return firstAccountReceived;
    }

    public LoginReponse getLoginResponse() {
        return loginResponse;
    }

    private UserSession() {

    }

    public void loadFromStorage() {
        String saveUserInfo = SPUtils.getInstance().getString("yxfw_64");
        // Without stored user JSON nothing is restored, not even the token or the heartbeat
        // interval.
        if (TextUtils.isEmpty(saveUserInfo)) return;
        this.userInfo = JsonUtils.fromJsonIfNotEmpty(saveUserInfo, UserInfo.class);
        firstAccountReceived = SPUtils.getInstance().getBoolean("getac_code", false);
        token = SPUtils.getInstance().getString("toeken_code");
        // Read as an int because saveLoginResponse stores it as an int; 0 when absent.
        heartBeatInterval = SPUtils.getInstance().getInt("heart_interval", 0);
    }

    public boolean isLoggedIn() {

        // A loaded user returns true at once. Otherwise the user, the flag and the token are
        // restored from the same keys that saveLoginResponse writes. False means nothing was
        // stored or the JSON failed to parse.
        if (userInfo != null) {
            return true;
        }

        String saveUserInfo = SPUtils.getInstance().getString("yxfw_64");
        if (TextUtils.isEmpty(saveUserInfo)) return false;
        this.userInfo = JsonUtils.fromJsonIfNotEmpty(saveUserInfo, UserInfo.class);
        firstAccountReceived = SPUtils.getInstance().getBoolean("getac_code", false);
        token = SPUtils.getInstance().getString("toeken_code");

        return userInfo == null ? false : true;
    }

    public boolean isVip() {
        return vipInfo == null ? false : this.vipInfo.isVip();
    }

    /**
     * Only the token is stored; the VIP info lives in memory until the next login or clearSession.
     */
    public void applyLoginInfo(LoginInfo loginInfo) {
        this.token = loginInfo.getToken();
        SPUtils.getInstance().put("toeken_code", token);
        this.vipInfo = loginInfo.getVIPInfo();
    }

    /**
     * Token, first-account flag and user JSON are persisted under the keys that isLoggedIn reads.
     * The VIP info stays in memory only; the heartbeat interval is stored too, so that an
     * auto-login after a restart starts the heartbeat.
     */
    public void saveLoginResponse(LoginReponse loginResponse) {
        this.loginResponse = loginResponse;
        this.firstAccountReceived = loginResponse.FistAccountIsReceive;
        this.userInfo = loginResponse.UserInfo;
        this.token = loginResponse.Token;
        this.vipInfo = loginResponse.VipInfo;
        this.heartBeatInterval = loginResponse.EnginHeartBeatIntervalSecond;
        SPUtils.getInstance().put("toeken_code", token);
        SPUtils.getInstance().put("getac_code", loginResponse.FistAccountIsReceive);
        String saveUserInfo = new Gson().toJson(loginResponse.UserInfo);
        SPUtils.getInstance().put("yxfw_64", saveUserInfo);
        // The cast keeps only the low 32 bits, so an interval above Integer.MAX_VALUE seconds
        // would come back changed.
        SPUtils.getInstance().put("heart_interval", (int) heartBeatInterval);
    }

    public void clearSession() {
        userInfo = null;
        vipInfo = null;
        token = null;
        firstAccountReceived = false;
        loginResponse = null;
        // Stored strings are set to empty rather than removed; loadFromStorage and isLoggedIn
        // treat an empty string as absent.
        SPUtils.getInstance().put("toeken_code", "");
        SPUtils.getInstance().put("yxfw_64", "");
        SPUtils.getInstance().put("getac_code", false);
    }

    public void setFirstAccountReceived(boolean isFirstAccountReceive) {
        this.firstAccountReceived = isFirstAccountReceive;
        SPUtils.getInstance().put("getac_code", firstAccountReceived);
    }

    /**
     * Memory only; unlike applyLoginInfo, this does not store the token.
     */
    public void setToken(String token) {
        this.token = token;
    }

    private UserRepository userRepository = new UserRepository();

    public void refreshUserInfo(ResultCallback callback) {
        if (userRepository != null) {
            userRepository.refreshUserInfo(callback);
        }
    }
}
