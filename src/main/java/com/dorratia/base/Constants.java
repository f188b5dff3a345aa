/*
 * Holds shared string constants: two fixed identifiers and a set of com.dorratia-prefixed action
 * names, seven under the broadcast heading plus EXITAPP. As public static final String literals
 * they are compile-time constants that the compiler inlines into the classes using them, so
 * changing one requires recompiling those classes.
 */
package com.dorratia.base;

public class Constants {
    /**
     * Fixed 32-character hexadecimal identifiers used verbatim; nothing here derives them.
     */
    public static final String SILVER = "4028811f429d8a7501429d949e2e000c";
    public static final String GLOD = "4028811f429d8a7501429d93ffac0009";
    //  广播
    public static final String  BroadCast_refreshCallLogList              = "com.dorratia.refreshCallLogList";
    public static final String  BroadCast_reloadDorraTiaList                = "com.dorratia.reloadDorraTiaList";
    public static final String  BroadCast_dorratiaFriendReload              = "com.dorratia.dorratiaFriendReload";
    public static final String  BroadCast_phoneBookUpload                 = "com.dorratia.phoneBookUpload";
    public static final String  BroadCast_refreshContactsList             = "com.dorratia.refreshContactsList";

    public static final String  BroadCast_searchCallLog                  = "com.dorratia.searchCallLog";
    public static final String  BroadCast_searchContacts                 = "com.dorratia.searchContacts";

    public static final String EXITAPP = "com.dorratia.ExitApp";

}
