/*
 * Enum singleton for the chosen acceleration area. The value is loaded from SPUtils when the enum
 * initializes and written back on each setSelectVpn call; -1 means automatic choice and 0 means no
 * acceleration.
 */
package app.store;

import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.AreaInfo;

import java.util.List;

public enum VpnSettings {

    INSTANCE;

    private int selectVpn = SPUtils.getInstance().getInt("selectVpn", -1);

    public int getSelectVpn() {
        return selectVpn;
    }

    public String getSelectVpnText() {
        String text;
        if (selectVpn == -1) {
            text = "自动选择";
        } else if (selectVpn == 0) {
            text = "不加速";
        } else {
            // Any other value is an area id, and this branch needs the home area list to be
            // loaded. An id not found there falls back to automatic in memory only, leaving the
            // stored value unchanged.
            List<AreaInfo> areaList = HomePreInfoManager.INSTANCE.getAreaList();
            for (AreaInfo area : areaList) {
                if (selectVpn == area.AreaId) {
                    return area.AreaName;
                }
            }
            text = "自动选择";
            selectVpn = -1;
        }
        return text;
    }

    public void setSelectVpn(int selectVpn) {
        this.selectVpn = selectVpn;
        SPUtils.getInstance().put("selectVpn", selectVpn);
    }
}
