package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

/**
 * A usage report ({@code Position/Index}). ReportDataType: 1 launch, 2 enter, 3 pause, 4 resume,
 * 5 stop, 6 finish, 7 game region chosen, 8 accelerator region chosen, 9 started in the virtual
 * space; 10 and up are position records (10 guide, 11 topic, 12 slide, 13 manage, 14 delete,
 * 15 mine page, 16 import).
 */
public class CollectRequest extends XBaseRequest {
    public static final int POSITION_GAME_AREA = 7;
    public static final int POSITION_ACCELERATOR = 8;

    public long GameID;
    public int ReportDataType;
    public String Desc;
    public String AreaName;
    public PositionRecord PositionRecord;

    public CollectRequest(long gameId, int reportDataType, String desc) {
        this.GameID = gameId;
        this.ReportDataType = reportDataType;
        this.Desc = desc;
    }

    public CollectRequest(PositionRecord record) {
        this(0, record.Code, record.Desc);
        this.PositionRecord = record;
    }

    public static CollectRequest getGameAreaPostion(String areaName, String desc) {
        CollectRequest req = new CollectRequest(0, POSITION_GAME_AREA, desc);
        req.AreaName = areaName;
        return req;
    }

    public static CollectRequest getAcceleratorPostion(String areaName, String desc) {
        CollectRequest req = new CollectRequest(0, POSITION_ACCELERATOR, desc);
        req.AreaName = areaName;
        return req;
    }

    public static CollectRequest getPostion(int code) {
        return new CollectRequest(0, code, "");
    }

    public static class PositionRecord {
        public int Code;
        public String Record;
        public String Desc;

        public PositionRecord(int code, String record, String desc) {
            this.Code = code;
            this.Record = record;
            this.Desc = desc;
        }
    }
}
