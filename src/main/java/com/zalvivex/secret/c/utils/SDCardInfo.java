/*
 * Holds one storage mount point path, one per SDCardUtil.getSDCard key.
 */
package com.zalvivex.secret.c.utils;

public class SDCardInfo {
	private String mountPoint;

	public SDCardInfo(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	public String getMountPoint() {
		return mountPoint;
	}
}
