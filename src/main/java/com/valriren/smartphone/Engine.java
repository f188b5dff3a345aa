/*
 * Replaces the library's singleton with this subclass on the first getInstance, so the engine uses
 * NativeService as its native service.
 */
package com.valriren.smartphone;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.NgnNativeService;

/** The SIP engine of the library; its native service is NativeService. */
public class Engine extends NgnEngine {

	public static synchronized NgnEngine getInstance() {
		// The instanceof test also replaces an engine of the base class made earlier.
		if (!(sInstance instanceof Engine)) {
			sInstance = new Engine();
		}
		return sInstance;
	}

	@Override
	public Class<? extends NgnNativeService> getNativeServiceClass() {
		return NativeService.class;
	}
}
