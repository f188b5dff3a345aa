/* Stand-in for the Baidu Cloud Push SDK (a push service that no registry serves): keeps the bind and the
 * notification builder it is given; only the members this project calls, written from its callers. */
package com.baidu.android.pushservice;

import android.content.Context;

/** The style of a push notification: its layout, the ids of its views, flags and icons. */
public class CustomPushNotificationBuilder {
	public final int layoutId;
	public final int iconId;
	public final int titleId;
	public final int textId;
	public int flags;
	public int defaults;
	public int statusbarIcon;
	public int layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		this.layoutDrawable = drawable;
	}
}
