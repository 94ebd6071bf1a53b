/*
 * Two static helpers: one looks up an attached USB device by name, the other shows a short toast
 * through one shared instance.
 */
package com.rensario.Q5.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import java.util.HashMap;

public class Utils {
	private static Toast toast;

	public static UsbDevice getUsbDeviceFromName(Context mContext,
			String deviceName) {
		@SuppressWarnings("deprecation")
		UsbManager manager = (UsbManager) mContext
				.getSystemService(Context.USB_SERVICE);
		// Map of attached devices keyed by device name; the lookup gives null when no device has
		// that name.
		HashMap<String, UsbDevice> usbList = manager.getDeviceList();
		return usbList.get(deviceName);
	}
	
	/**
	 * Toast, short
	 */
	@SuppressLint("ShowToast") 
	public static void toast(Context context, String message) {
		if(toast==null){
			// The application context keeps the static toast from holding the caller's activity.
			toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		}else{
			// Reusing the one toast replaces its text, so rapid calls update a single message
			// instead of queueing several.
			toast.setText(message);
		}
		toast.show();
	}
	
}
