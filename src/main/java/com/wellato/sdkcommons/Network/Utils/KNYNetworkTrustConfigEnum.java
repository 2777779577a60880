/*
 * Lists the network trust settings and maps each setting's display label back to its constant,
 * through a lookup table filled once when the enum loads.
 */
package com.wellato.sdkcommons.Network.Utils;

import java.util.HashMap;

public enum KNYNetworkTrustConfigEnum {

	NONE("None"),
	ALLOW_BUNDLED("Allow Bundled"),
	ALL("All"),
	ALLOW_PINNED("Allow Pinned");

	private static final HashMap<String, KNYNetworkTrustConfigEnum> lookup = new HashMap<String, KNYNetworkTrustConfigEnum>();
	static {

		for (final KNYNetworkTrustConfigEnum enval : KNYNetworkTrustConfigEnum.values()) {
			lookup.put(enval.getNetworkTrustConfigEnum(), enval);
		}
	}

	/**
	 * The label must match exactly and is case-sensitive: get("Allow Pinned") returns
	 * ALLOW_PINNED, while "allow pinned" or an unknown label returns null.
	 */
	public static KNYNetworkTrustConfigEnum get(final String key) {
		return lookup.get(key);
	}


	private String networkTrustConfigEnum;

	KNYNetworkTrustConfigEnum(final String networkTrustConfigEnum){
		this.networkTrustConfigEnum = networkTrustConfigEnum;
	}

	public String getNetworkTrustConfigEnum(){
		return networkTrustConfigEnum;
	}
}
