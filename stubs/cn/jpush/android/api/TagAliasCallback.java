/*
 * Stand-in for the JPush push SDK's callback (cn.jpush.android.api.TagAliasCallback): it answers
 * JPushInterface.setAliasAndTags with a result code (0 = set, 6002 = timed out), the alias and the tags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
