// Stand-in for the InMobi ad SDK's error codes.
package com.inmobi.monetization;

public enum IMErrorCode {
	INVALID_REQUEST, INTERNAL_ERROR, NO_FILL, NETWORK_ERROR
}
