// Stand-in for JPush's Android SDK (not served; its push server can't be had): only what this app calls.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
