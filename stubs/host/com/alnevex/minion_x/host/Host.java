package com.alnevex.minion_x.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.alnevex.minion_x.bluetooth.BTService;
import com.lorrarex.bleservice.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Android system's part in binding the app's services: Robolectric hands a null
 * binder to bindService, so this creates BTService and BluetoothLeService, as the system would on
 * the first bind, and gives their binders to the screens that bind them.
 */
public final class Host {
	private Host() { }

	/** Makes bindService deliver the app's real services; returns the Bluetooth classic one. */
	public static BTService bindServices() {
		bind(BluetoothLeService.class);
		return bind(BTService.class);
	}

	private static <T extends Service> T bind(Class<T> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, serviceClass);
		T service = Robolectric.buildService(serviceClass, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, serviceClass), service.onBind(intent));
		return service;
	}
}
