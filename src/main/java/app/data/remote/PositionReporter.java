/*
 * Sends user position and game lifecycle reports to a single collection endpoint without waiting
 * for any result. Every public report method builds a CollectRequest, either through a constructor
 * or a static factory, and hands it to send. send posts it with a RequestCallback whose handlers
 * are empty, so callers never learn whether a report arrived. Most methods wrap building and
 * sending in a try/catch that prints the exception and swallows it. reportPosition and send do
 * not.
 */
package app.data.remote;

import com.alviren.data.base.XBaseResponse;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.request.CollectRequest;
import com.google.gson.reflect.TypeToken;

import lib.net.http.NetClient;
import lib.net.http.base.RequestException;
import lib.net.http.base.callback.RequestCallback;

public class PositionReporter {

    /**
     * There is no try/catch here, so an exception from the CollectRequest constructor or from send
     * reaches the caller.
     */
    public static void reportPosition(long gameId,  int reportDataType, String desc) {
        CollectRequest req = new CollectRequest(gameId, reportDataType, desc);
        send(req);
    }

    /**
     * This uses the same getGameAreaPostion factory as reportGameAreaRegion, so the two produce
     * identical requests for identical arguments.
     */
    public static void reportGameAreaPosition(String areaName,String desc){
        try {
            CollectRequest req = CollectRequest.getGameAreaPostion(areaName, desc);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is built through getAcceleratorPostion, and any failure is printed and then
     * dropped.
     */
    public static void reportAcceleratorPosition(String areaName,String desc){
        try {
            CollectRequest req = CollectRequest.getAcceleratorPostion(areaName, desc);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All game lifecycle methods follow one pattern: a null game is ignored, and otherwise the
     * GameID and GamePackageName are sent with a fixed type number. That number is 1 here; enter
     * uses 2, pause 3, resume 4, stop 5 and finish 6.
     */
    public static void reportGameLaunch(GameInfo game) {

        if (game==null){
            return;
        }
        try {
            CollectRequest req =  new CollectRequest(game.GameID, 1, game.GamePackageName);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void reportGameAreaRegion(String area,String region) {

        try {
            CollectRequest req = CollectRequest.getGameAreaPostion(area, region);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void reportGamePause(GameInfo game) {

        if (game==null){
            return;
        }
        try {
            CollectRequest req = new CollectRequest(game.GameID, 3, game.GamePackageName);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void reportGameResume(GameInfo game) {
        if (game==null){
            return;
        }

        try {
            CollectRequest req =  new CollectRequest(game.GameID, 4, game.GamePackageName);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void reportGameStop(GameInfo game){
        if (game==null){
            return;
        }

        try {
            CollectRequest req =  new CollectRequest(game.GameID, 5, game.GamePackageName);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportGameEnter(GameInfo game) {
        if (game==null){
            return;
        }
        try {
            CollectRequest req = new CollectRequest(game.GameID, 2, game.GamePackageName);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void reportGameFinish(GameInfo game) {
        if (game==null){
            return;
        }
        try {
            CollectRequest req =  new CollectRequest(game.GameID, 6, game.GamePackageName);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a code is supplied, and getPostion builds the rest of the request.
     */
    public static void reportPositionCode(int code) {
        try {
            CollectRequest req = CollectRequest.getPostion(code);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps code, record and desc in a PositionRecord and sends a CollectRequest built from that
     * record instead of from a game id.
     */
    public static void reportPositionRecord(int code, String record, String desc) {
        try {
            CollectRequest.PositionRecord positionRecord=new CollectRequest.PositionRecord(code,record,desc);
            CollectRequest req = new CollectRequest(positionRecord);
            send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * send is public, so a prebuilt CollectRequest can also be sent directly. The empty handlers
     * discard every outcome. No responseType is set, so the raw XBaseResponse TypeToken given to
     * the converter is the only description of the reply.
     */
    public static void send(CollectRequest request) {
        NetClient.getInstance()
                .newRequest().url("http://api.service.example/api/Position/Index")
                .converter(new SignedResponseConverter<XBaseResponse>(new TypeToken<XBaseResponse>() {

                }))
                .callback(new RequestCallback() {
                    @Override
                    public void onError(RequestException e) {
                    }

                    @Override
                    public void onSuccess(Object response) {
                    }
                })



                .execute(request.getReqObject());
    }
}
