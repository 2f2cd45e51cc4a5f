/*
 * Empty ReflectClass subclass built with a null class and a null instance.
 */
package com.miui.bugreport.reflect.android.net.http;

import com.miui.bugreport.reflect.ReflectClass;

public class HttpResponseCache extends ReflectClass {
	protected HttpResponseCache() {
		super(null, null);
	}
}
