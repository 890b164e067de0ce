package com.alviren.data.base;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** Base of every request: its public fields make the JSON body that is posted. */
public class XBaseRequest {

    public String getReqObject() {
        return new Gson().toJson(this);
    }

    /** The body with the tool key the reply's signature is bound to. */
    public String getReqObject(String toolKey) {
        Gson gson = new Gson();
        JsonObject body = gson.toJsonTree(this).getAsJsonObject();
        body.addProperty("ToolKey", toolKey);
        return gson.toJson(body);
    }
}
