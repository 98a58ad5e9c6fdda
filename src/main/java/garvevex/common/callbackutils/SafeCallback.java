package garvevex.common.callbackutils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps a callback so that calls are dropped once its host (an Activity or a Fragment) has gone:
 * finishing, destroyed, or no longer added. Calls run on the caller's thread; a null host never
 * drops.
 */
public class SafeCallback {

    @SuppressWarnings("unchecked")
    public static <C> C wrap(final Object host, final C callback) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        return (C) Proxy.newProxyInstance(callback.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[0]), new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The wrapper equals only itself, so a list of callbacks can remove it.
                        if (method.getName().equals("equals") && method.getDeclaringClass() == Object.class) {
                            return proxy == args[0];
                        }
                        if (method.getDeclaringClass() != Object.class && isGone(host)) {
                            return null;
                        }
                        try {
                            return method.invoke(callback, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    static boolean isGone(Object host) {
        if (host instanceof Activity) {
            Activity activity = (Activity) host;
            return activity.isFinishing() || activity.isDestroyed();
        }
        if (host instanceof Fragment) {
            Fragment fragment = (Fragment) host;
            return !fragment.isAdded() || fragment.getActivity() == null || isGone(fragment.getActivity());
        }
        return false;
    }
}
