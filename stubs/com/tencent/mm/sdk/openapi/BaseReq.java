/*
 * Stand-in for the WeChat SDK's request base type (com.tencent.mm.sdk.openapi.BaseReq, the old
 * package): what IWXAPI.sendReq takes. The transaction string lets a caller match a request.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}
