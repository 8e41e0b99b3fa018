/*
 * Stand-in for the JPush SDK's TagAliasCallback (cn.jpush.android.api), which no registry serves:
 * the answer to setAliasAndTags, code 0 when it is set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
