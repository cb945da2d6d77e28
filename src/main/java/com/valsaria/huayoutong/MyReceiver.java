/*
 * Receives push broadcasts. Registration ids and plain notices are only logged. A custom message
 * is re-broadcast to the main screen unchanged. An opened notification starts the main activity
 * with fields copied from the push's extras JSON and sets the shared flag Const.isJpush, which
 * tells the main screen whether to go on to a detail screen.
 */
package com.valsaria.huayoutong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valsaria.enity.NewJpushMsg;
import com.valsaria.utils.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送的广播接收器。
 * 自定义消息:原样转给主界面(MyFragmentActivity.MESSAGE_RECEIVED_ACTION,带 message / extras),
 * 主界面再按家长端/老师端转发,各列表按 extras 里的 pushType 刷新。
 * 用户点开通知:按通知附加字段(extras JSON)里的 pushType 打开主界面,主界面再转到对应界面:
 * 1 新消息(msg),6 校园通知(senderName/sendTime/content),7 好友请求(contentId/senderName/senderPhoto/sendTime/content)。
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			Log.d(TAG, "注册id: " + intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			Log.d(TAG, "收到自定义消息: " + intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			// Message and extras strings are passed on as received, including null when the push
			// has none.
			Intent msgIntent = new Intent(MyFragmentActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MyFragmentActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(MyFragmentActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			Log.d(TAG, "收到通知: " + intent.getStringExtra(JPushInterface.EXTRA_TITLE));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			openNotification(context, intent);
		}
	}

	/** 用户点开了通知 */
	private void openNotification(Context context, Intent intent) {
		Intent i = new Intent(context, MyFragmentActivity.class);
		// NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP brings an
		// existing main screen forward instead of stacking another.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 只有 1、6、7 三类由主界面转到详情界面,详情界面再把标记清掉
		Const.isJpush = false;
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (extras != null && extras.length() > 0) {
			try {
				JSONObject json = new JSONObject(extras);
				// optInt gives 0 when pushType is missing or not a number, so such a push matches
				// no branch and carries only type 0.
				int type = json.optInt("pushType");
				i.putExtra("type", type);
				if (type == 1) {// 新消息
					NewJpushMsg msg = new NewJpushMsg();
					// A null fallback keeps missing keys as null rather than empty strings;
					// missing int fields below become 0.
					msg.setId(json.optString("id", null));
					msg.setContentId(json.optString("contentId", null));
					msg.setFirstPhoto(json.optString("firstPhoto", null));
					msg.setMessageType(json.optInt("messageType"));
					msg.setPhotoType(json.optInt("photoType"));
					msg.setSendTime(json.optString("sendTime", null));
					msg.setSenderPhoto(json.optString("senderPhoto", null));
					msg.setTargetMessageContent(json.optString("targetMessageContent", null));
					msg.setTargetMessageTitle(json.optString("targetMessageTitle", null));
					i.putExtra("msg", msg);
				} else if (type == 6 || type == 7) {// 校园通知 / 好友请求
					i.putExtra("contentId", json.optString("contentId", null));
					i.putExtra("senderName", json.optString("senderName", null));
					i.putExtra("senderPhoto", json.optString("senderPhoto", null));
					i.putExtra("sendTime", json.optString("sendTime", null));
					// 没有单独的正文时用通知的文字
					i.putExtra("content", json.optString("content",
							intent.getStringExtra(JPushInterface.EXTRA_ALERT)));
				}
				// Only the JSONObject constructor can throw here; if it does, this line is
				// skipped, the flag stays false and no type extra is added.
				Const.isJpush = (type == 1 || type == 6 || type == 7);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached for every opened notification, even one with empty or unparsable extras.
		context.startActivity(i);
	}
}
