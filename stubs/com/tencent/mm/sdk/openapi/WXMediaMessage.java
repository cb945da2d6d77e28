/*
 * Stand-in for the WeChat SDK's shared message (com.tencent.mm.sdk.openapi.WXMediaMessage, the old
 * package): a web page with a title, a description and a thumbnail's bytes.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
