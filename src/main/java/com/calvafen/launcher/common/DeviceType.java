package com.calvafen.launcher.common;

/**
 * The device class this build runs on; it is sent with the requests to the servers.
 */
public class DeviceType {
	private static int sMyDeviceType = 0;

	public static void setMyDeviceType(int type) {
		sMyDeviceType = type;
	}

	public static int getMyDeviceType() {
		return sMyDeviceType;
	}
}
