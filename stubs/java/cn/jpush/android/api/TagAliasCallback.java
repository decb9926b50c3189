package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push service SDK's callback: the result of setting an alias and tags (0 is
 * success).
 */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
