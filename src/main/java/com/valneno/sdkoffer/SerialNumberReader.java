/*
 * Returns the device's hardware serial from Build.SERIAL.
 */
package com.valneno.sdkoffer;

import android.os.Build;

public class SerialNumberReader {
	public String getSerial() {
		return Build.SERIAL;
	}
}
