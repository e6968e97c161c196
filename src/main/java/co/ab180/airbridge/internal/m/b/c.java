package co.ab180.airbridge.internal.m.b;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class to invoke methods/functions by reflection in an easier manner
 *
 * <p>
 * NOTE: Class names must be passed as string parameter when using any public methods
 */

public abstract class c {

    /**
     * The Class loaded from the name given to a constructor; every instance call looks its methods
     * up here.
     */
    private Class clazz;
    /**
     * The receiver for instance calls, set once by a constructor and passed to Method.invoke.
     */
    private Object instance;

    /**
     * Creates the instance through the no-argument constructor, so the named class must have an
     * accessible one. Every lookup or creation failure is rethrown as a.
     */
    public c(String className) throws a {
        try {
            clazz = Class.forName(className);
            instance = clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new a(e);
        } catch (IllegalAccessException e) {
            throw new a(e);
        } catch (InstantiationException e) {
            throw new a(e);
        }
    }

    /**
     * Wraps an existing object instead of creating one. It must be an instance of the named class
     * or a subclass. A null instance is rejected too, because isInstance(null) is false.
     */
    public c(String className, Object instance) throws a {
        try {
            clazz = Class.forName(className);
            if (!clazz.isInstance(instance)) {
                throw new a("Instance type is not same as class name that you provided");
            }
            this.instance = instance;
        } catch (ClassNotFoundException e) {
            throw new a(e);
        }
    }

    /**
     * argsType selects the public constructor by exact parameter types, and argsValues must match
     * it in count and order. An exception thrown inside the constructor arrives as
     * InvocationTargetException and is rethrown as a.
     */
    public c(String className, Class<?>[] argsType, Object[] argsValues) throws a {
        try {
            clazz = Class.forName(className);
            Constructor constructor = clazz.getConstructor(argsType);
            instance = constructor.newInstance(argsValues);
        } catch (ClassNotFoundException e) {
            throw new a(e);
        } catch (NoSuchMethodException e) {
            throw new a(e);
        } catch (IllegalAccessException e) {
            throw new a(e);
        } catch (InvocationTargetException e) {
            throw new a(e);
        } catch (InstantiationException e) {
            throw new a(e);
        }
    }

    /**
     * Static method for invoking static methods that do not have any args without having an instance of this class
     *
     * @param className  Class name
     * @param methodName Method/function name
     * @return Result of the invocation
     * @throws a
     */
    protected static Object a(String className, String methodName) throws a {
        try {
            Class clazz = Class.forName(className);
            // getMethod finds public methods only, including inherited ones.
            Method method = clazz.getMethod(methodName);
            // A null receiver works only when the method is static.
            return method.invoke(null);
        } catch (ClassNotFoundException e) {
            throw new a(e);
        } catch (NoSuchMethodException e) {
            throw new a(e);
        } catch (IllegalAccessException e) {
            throw new a(e);
        } catch (InvocationTargetException e) {
            throw new a(e);
        }
    }

    /**
     * Static method for invoking static methods that accept args without having an instance of this class
     *
     * @param className  Class name
     * @param methodName Method/function name
     * @param argsType   Arguments class types
     * @param argsValue  Arguments values
     * @return Result of the invocation
     * @throws a
     */
    protected static Object a(String className, String methodName, Class[] argsType, Object[] argsValue) throws a {
        try {
            Class clazz = Class.forName(className);
            // Parameter types must match the declared signature exactly. Passing a subtype's Class
            // does not select the method.
            Method method = clazz.getMethod(methodName, argsType);
            return method.invoke(null, argsValue);
        } catch (ClassNotFoundException e) {
            throw new a(e);
        } catch (NoSuchMethodException e) {
            throw new a(e);
        } catch (IllegalAccessException e) {
            throw new a(e);
        } catch (InvocationTargetException e) {
            throw new a(e);
        }
    }

    /**
     * Get Class object
     *
     * @return Class
     */
    public Class a() {
        return clazz;
    }

    /**
     * Invoke method that does not accept any type of args
     *
     * @param methodName Method/function name
     * @return Result of the invocation
     * @throws a
     */
    protected Object a(String methodName) throws a {
        try {
            // Looked up on the named class, not on the runtime class of instance. A method that
            // exists only on a subclass of the wrapped object is not found.
            Method method = clazz.getMethod(methodName);
            return method.invoke(instance);
        } catch (NoSuchMethodException e) {
            throw new a(e);
        } catch (IllegalAccessException e) {
            throw new a(e);
        } catch (InvocationTargetException e) {
            throw new a(e);
        }
    }

    /**
     * Invoke method that accepts args
     *
     * @param methodName Method/function name
     * @param argsType   Arguments class types
     * @param argsValue  Arguments values
     * @return Result of the invocation
     * @throws a
     */
    protected Object a(String methodName, Class<?>[] argsType, Object[] argsValue) throws a {
        try {
            Method method = clazz.getMethod(methodName, argsType);
            // Primitive results come back boxed, and a void method returns null.
            return method.invoke(instance, argsValue);
        } catch (NoSuchMethodException e) {
            throw new a(e);
        } catch (IllegalAccessException e) {
            throw new a(e);
        } catch (InvocationTargetException e) {
            throw new a(e);
        }
    }


    /**
     * Get the wrapped instance
     *
     * @return Instance object
     */
    public Object b() {
        return instance;
    }
}
