/*
 * Shared string constants declared in an interface, so every field is implicitly public static
 * final; SCOPE joins several permission names into one comma-separated string.
 */
package com.dorratia.utils.fx;

/**
 * 常量
 */
public interface Constants {
    String APP_KEY      = "YOUR_APP_KEY";      // 应用的APP_KEY
    String REDIRECT_URL = "http://www.sina.com";  // 应用的回调页

    /**
     * 授权范围
     */
    String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
}
