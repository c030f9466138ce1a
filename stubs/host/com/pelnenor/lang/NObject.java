// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.lang;

import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NObject {
	private static final AtomicLong lastHandle = new AtomicLong();
	private static final Map<Pointer, NObject> objects = new ConcurrentHashMap<>();

	private Pointer handle;
	private int refCount = 1;
	private final Map<String, Object> properties = new HashMap<>();

	/**
	 * Returns this object's handle, which the host passes back to find it.
	 */
	public synchronized Pointer getHandle() {
		if (handle == null) {
			handle = new Pointer(lastHandle.incrementAndGet());
			objects.put(handle, this);
		}
		return handle;
	}

	/**
	 * Finds the object of a handle as the given class.
	 */
	public static <T extends NObject> T fromHandle(Pointer handle, Class<T> cls) {
		NObject object = objects.get(handle);
		if (object == null) {
			throw new IllegalArgumentException("No object has handle " + handle);
		}
		return cls.cast(object);
	}

	/**
	 * Takes one more reference on the object of a handle.
	 */
	public static void ref(Pointer handle) {
		NObject object = fromHandle(handle, NObject.class);
		synchronized (object) {
			object.refCount++;
		}
	}

	/**
	 * Sets a named property.
	 */
	public synchronized void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
