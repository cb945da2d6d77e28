/*
 * Stand-in for the WeChat SDK's share-message request (com.tencent.mm.sdk.openapi.SendMessageToWX,
 * the old package): Req carries the message and the scene it goes to (a friend chat or the timeline).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
