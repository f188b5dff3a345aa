/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.tinyWRAP;

public enum tdav_codec_id_t {
	tdav_codec_id_pcma(1), tdav_codec_id_pcmu(2), tdav_codec_id_g729ab(4), tdav_codec_id_g722(8);

	private final int value;

	tdav_codec_id_t(int value) {
		this.value = value;
	}

	public int swigValue() {
		return value;
	}
}
