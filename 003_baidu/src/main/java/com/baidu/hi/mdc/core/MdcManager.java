/*
 * A lazily created singleton holds a name-to-provider map and one ProtocolInterpreter. Proxies
 * made by create look the provider up on every call, so a provider may be registered before or
 * after the proxy is made. A later registration under the same name replaces the earlier one, for
 * existing proxies too.
 */
package com.baidu.hi.mdc.core;

import com.baidu.hi.mdc.annotation.communication.Caller;
import com.baidu.hi.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Module communication: one module calls another through an interface marked @Caller("Name"),
 * and the module that serves it registers a provider under the same name. create() hands the
 * caller a proxy that passes each call on to the provider's method of the same name and
 * arguments; with no provider registered the call is logged and answers null (0, false).
 */
public final class MdcManager {

    private static final String TAG = "MdcManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MdcManager instance;

    /**
     * A concurrent map because registration and proxy calls may come from different threads; a
     * null name or provider makes it throw.
     */
    private final Map<String, Object> providers = new ConcurrentHashMap<>();

    private final ProtocolInterpreter protocolInterpreter = new ProtocolInterpreter();

    private MdcManager() {
    }

    public static MdcManager getInstance() {
        if (instance == null) {
            synchronized (MdcManager.class) {
                if (instance == null) {
                    instance = new MdcManager();
                }
            }
        }
        return instance;
    }

    public ProtocolInterpreter getProtocolInterpreter() {
        return protocolInterpreter;
    }

    /** Registers the object that serves the @Caller interfaces of that name. */
    public void registerProvider(String name, Object provider) {
        providers.put(name, provider);
    }

    /** Turns calls on @Caller interfaces into calls on their providers. */
    public final class ProtocolInterpreter {

        private ProtocolInterpreter() {
        }

        @SuppressWarnings("unchecked")
        public <T> T create(final Class<T> service) {
            Caller caller = service.getAnnotation(Caller.class);
            if (caller == null) {
                throw new IllegalArgumentException(service.getName() + " is no @Caller interface");
            }
            final String name = caller.value();
            return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // equals, hashCode and toString run on this handler object rather than
                            // on a provider, so they need none registered.
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            Object provider = providers.get(name);
                            if (provider == null) {
                                LogUtil.e(TAG, "no provider for " + name + "." + method.getName());
                                return defaultValue(method.getReturnType());
                            }
                            // Matches by name and exact parameter types among the provider's
                            // public methods; with no match getMethod throws
                            // NoSuchMethodException, which reaches the caller wrapped in
                            // UndeclaredThrowableException unless the interface method declares
                            // it.
                            Method target = provider.getClass().getMethod(method.getName(),
                                    method.getParameterTypes());
                            try {
                                return target.invoke(provider, args);
                            } catch (InvocationTargetException e) {
                                // Rethrows the provider's own exception so the caller sees it as
                                // it would from a direct call.
                                throw e.getCause();
                            }
                        }
                    });
        }
    }

    /**
     * Boxes each primitive's zero in its own wrapper, because a proxy that returns null or another
     * wrapper type for a primitive return fails with NullPointerException or ClassCastException;
     * int falls through to the last line.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }
}
