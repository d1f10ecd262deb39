// Stand-in for the maker's ReflectHelper: calls hidden methods through reflection.
package com.meizu.reflect;

import java.lang.reflect.Method;

public class ReflectHelper {

    /** Calls a static method; the parameter types are matched against args (null args: no arguments). */
    public static Object invokeStatic(String className, String methodName, Object[] args) throws Exception {
        Class<?> clazz = Class.forName(className);
        Method method = findMethod(clazz, methodName, args);
        return method.invoke(null, args == null ? new Object[0] : args);
    }

    /** Calls an instance method; the parameter types are matched against args (null args: no arguments). */
    public static Object invoke(Object receiver, String methodName, Object[] args) throws Exception {
        Method method = findMethod(receiver.getClass(), methodName, args);
        return method.invoke(receiver, args == null ? new Object[0] : args);
    }

    public static Object invoke(Object receiver, String methodName, Class<?>[] types, Object[] args)
            throws Exception {
        Method method = findMethod(receiver.getClass(), methodName, types);
        return method.invoke(receiver, args == null ? new Object[0] : args);
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types) throws NoSuchMethodException {
        Class<?>[] t = types == null ? new Class<?>[0] : types;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, t);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        Method m = clazz.getMethod(name, t);
        m.setAccessible(true);
        return m;
    }

    private static Method findMethod(Class<?> clazz, String name, Object[] args) throws NoSuchMethodException {
        int count = args == null ? 0 : args.length;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes(), args, count)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && accepts(m.getParameterTypes(), args, count)) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    private static boolean accepts(Class<?>[] params, Object[] args, int count) {
        if (params.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            Object arg = args[i];
            Class<?> p = box(params[i]);
            if (arg == null ? params[i].isPrimitive() : !p.isInstance(arg)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == Integer.TYPE) return Integer.class;
        if (c == Long.TYPE) return Long.class;
        if (c == Boolean.TYPE) return Boolean.class;
        if (c == Float.TYPE) return Float.class;
        if (c == Double.TYPE) return Double.class;
        if (c == Short.TYPE) return Short.class;
        if (c == Byte.TYPE) return Byte.class;
        if (c == Character.TYPE) return Character.class;
        return Void.class;
    }
}
