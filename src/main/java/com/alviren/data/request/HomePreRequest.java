/*
 * Request sending a channel name and package name, extending XBaseRequest.
 */
package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

public class HomePreRequest extends XBaseRequest {
    public String ChannelName;
    public String PackageName;
}
