/*
 * Builds a ReactApplicationContext on JDK dynamic proxies, so the app's native modules can be
 * built and driven from JVM tests. The constructor makes one MessageQueueThread proxy that runs
 * each task at once on the calling thread. It hands that queue out for every queue of the
 * configuration, and answers getJSModule with a proxy whose emit calls land in emits. Tests then
 * fetch modules by name, invoke their @ReactMethods through call, and pass recording callbacks and
 * promises. Because queued work runs synchronously, what a module sends back is already in the
 * lists when the call returns.
 */
package co.tortavo.wayo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * The host's part, on the test side: stands in for React Native's JS engine and bridge, which
 * cannot load on a JVM. It builds the modules of the app's own packages as the running app would,
 * calls them as JavaScript would, and records what they send back.
 */
public class JsRuntime {
    /** Each device event emitted to JavaScript: its name and its map. */
    public final List<Object[]> emits = Collections.synchronizedList(new ArrayList<>());
    /**
     * Public so tests can drive the host lifecycle, such as onHostResume with a launched activity;
     * its CatalystInstance is the proxy built in the constructor.
     */
    public final ReactApplicationContext context;
    /**
     * Keyed by each module's getName(); a later module with the same name replaces an earlier one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();

    public JsRuntime(MainApplication app) {
        context = new ReactApplicationContext(app);
        // runOnQueue runs the task before returning, so work a module posts to any queue is done
        // when its method returns; isOnThread answering true lets thread assertions pass on
        // whatever thread the test uses.
        MessageQueueThread queue = proxy(MessageQueueThread.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "runOnQueue":
                    ((Runnable) args[0]).run();
                    return true;
                case "callOnQueue":
                    // The Callable runs now, and the FutureTask is returned already finished, so
                    // get() never blocks; an exception from the Callable is kept in the task and
                    // rethrown by get() as an ExecutionException.
                    FutureTask<?> task = new FutureTask<>((java.util.concurrent.Callable<?>) args[0]);
                    task.run();
                    return task;
                case "isOnThread":
                case "isIdle":
                    return true;
                default:
                    return null;
            }
        });
        // Every getter of the configuration returns the same inline queue, whichever thread it
        // names.
        ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (proxy, method, args) -> queue);
        // After initializeWithInstance, the context's queue lookups and getJSModule go through
        // this proxy; any other method that returns boolean answers false, and everything else
        // answers null.
        context.initializeWithInstance(proxy(CatalystInstance.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getReactQueueConfiguration":
                    return queues;
                case "getJSModule":
                    // Any JS module interface is answered by a proxy, and only emit is recorded,
                    // with its raw argument array; for the device event emitter, whose emit takes
                    // an event name and its data, each entry is {name, data}.
                    return proxy((Class<?>) args[0], (p, m, a) -> {
                        if (m.getName().equals("emit")) {
                            emits.add(a);
                        }
                        return null;
                    });
                default:
                    return method.getReturnType() == boolean.class ? false : null;
            }
        }));
        // The package list comes from the app's own ReactInstanceManager, so the modules built
        // here are those the app registers.
        for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            // React Native's own packages need its native runtime; the app's are built here.
            if (!reactPackage.getClass().getName().startsWith("co.tortavo.wayo")) {
                continue;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned; an unknown name gives null.
        return (T) modules.get(name);
    }

    public List<String> moduleNames() {
        // A copy in HashMap order, so callers can't change the registry through it.
        return new ArrayList<>(modules.keySet());
    }

    /** The maps of the emitted events named name, in order. */
    public List<ReadableMap> events(String name) {
        List<ReadableMap> events = new ArrayList<>();
        // Iterating a synchronizedList needs a lock on the list itself; holding it stops an emit
        // from another thread from breaking the loop with ConcurrentModificationException.
        synchronized (emits) {
            for (Object[] emit : emits) {
                if (emit[0].equals(name)) {
                    events.add((ReadableMap) emit[1]);
                }
            }
        }
        return events;
    }

    /** Calls a module's @ReactMethod by name as the bridge does, private ones included. */
    public static void call(NativeModule module, String name, Object... args) throws ReflectiveOperationException {
        // getDeclaredMethods covers only the module's own class, not its superclasses, and the
        // first annotated method with that name wins, so overloads are not told apart by their
        // arguments; invoke wraps anything the method throws in InvocationTargetException.
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                method.setAccessible(true);
                method.invoke(module, args);
                return;
            }
        }
        // Also thrown when the only method of that name lacks @ReactMethod.
        throw new NoSuchMethodException(name);
    }

    /** A JavaScript callback that records each call's arguments. */
    public static Callback callback(List<Object[]> calls) {
        // Callback.invoke takes varargs, so each call is recorded as one array of all its
        // arguments; invoke(null, json) is recorded as {null, json}.
        return calls::add;
    }

    /** A JavaScript promise that records each call as its method name followed by its arguments. */
    public static Promise promise(List<Object[]> calls) {
        return proxy(Promise.class, (proxy, method, args) -> {
            // Slot 0 holds the method name, so resolve(x) is recorded as {"resolve", x} and
            // reject(code, message) as {"reject", code, message}.
            Object[] call = new Object[args.length + 1];
            call[0] = method.getName();
            System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // The proxy implements just that one interface and is defined in the interface's class
        // loader; newProxyInstance throws IllegalArgumentException if type is not an interface.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
