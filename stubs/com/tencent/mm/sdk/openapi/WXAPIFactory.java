/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory, the old package).
 * WeChat itself is a host program: the handle made here takes each request of a registered app and
 * keeps it in SENT, so the host (or a test) sees what was sent to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class WXAPIFactory {

	/** Every request handed to WeChat, oldest first. */
	public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(appId);
	}

	private static class WXApi implements IWXAPI {

		private final String appId;
		private boolean registered;

		WXApi(String appId) {
			this.appId = appId;
		}

		/** Registers the app id this handle was made for. */
		@Override
		public boolean registerApp(String id) {
			registered = appId == null ? id != null : appId.equals(id);
			return registered;
		}

		/** WeChat takes requests only from a registered app. */
		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || req == null) {
				return false;
			}
			SENT.add(req);
			return true;
		}
	}
}
