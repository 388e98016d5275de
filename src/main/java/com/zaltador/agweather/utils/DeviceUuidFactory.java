/*
 * Computes the id once, in the constructor. The ANDROID_ID string's bytes, in the platform default
 * charset, go through UUID.nameUUIDFromBytes, which gives an MD5-based version 3 UUID. The same
 * ANDROID_ID therefore always gives the same value from getDeviceUuid.
 */
package com.zaltador.agweather.utils;

import java.util.UUID;

import android.content.Context;
import android.provider.Settings;

/**
 * Gives this device its id: a name-based UUID of the device's ANDROID_ID, so the same device keeps
 * the same id after its data is cleared or the app is reinstalled.
 */
public class DeviceUuidFactory {

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
