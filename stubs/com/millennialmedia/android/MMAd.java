// Stand-in for the Millennial Media ad SDK's ad type (ad service, not rebuilt).
package com.millennialmedia.android;

public interface MMAd {
}
