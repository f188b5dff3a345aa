/*
 * onCreate stores the running application in a static field so getInstance can reach it, and
 * getContext delegates to the doubango base. getClient creates the IM Client on its first call and
 * returns that same one afterwards.
 */
package com.valriren.smartphone;

import android.content.Context;

import com.valriren.smartphone.im.util.Client;

/**
 * The library's Application base: the doubango application with the IM client and its
 * "started" flag.
 */
public class NgnApplication extends org.doubango.ngn.NgnApplication {

	private static NgnApplication instance;
	private Client client;
	private boolean clientStart;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static NgnApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return org.doubango.ngn.NgnApplication.getContext();
	}

	public synchronized Client getClient() {
		if (client == null) {
			client = new Client();
		}
		return client;
	}


	public void setClientStart(boolean clientStart) {
		this.clientStart = clientStart;
	}
}
