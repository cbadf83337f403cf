/*
 * Loads classes, invokes methods and constructors, and creates proxies by name. All helpers except
 * newProxy catch Throwable and return null or false. A null result therefore cannot tell apart a
 * missing method, a void method, a null return and an exception thrown by the target. Lookups use
 * getDeclaredMethod, so only methods declared directly on the given class are found, not inherited
 * ones. invokeStatic and invokeInstanceAuto derive parameter types from the runtime classes of the
 * arguments via typesOf.
 */
package com.baidu.mobads.container.wrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Reflect {
    public static Class loadClass(String className) {
        Class classObject = null;
        try {
            classObject = Class.forName(className);
        } catch (Throwable e) {

        }
        return classObject;
    }

    public static Object invokeMethod(Class<?> classObject, Object target,
                                    String methodName,
                                    Class<?>[] parameterTypes,
                                    Object[] args) {
        Object resultObj = null;
        try {
            Method method = null;
            // hasMethod and findMethod both look the method up; findMethod also makes it
            // accessible, so private methods can be called.
            if (hasMethod(classObject, methodName, parameterTypes)) {
                method = Reflect.findMethod(classObject, methodName, parameterTypes);
                resultObj = method.invoke(target, args);
            }
        } catch (Throwable ignored) {
        }
        return resultObj;
    }

    public static Object invokeStatic(Class<?> classObject, String methodName,
                                      Object... args) {
        Object result = null;
        try {
            // Passes a null target, so the method must be static. Argument classes must match the
            // declared parameters exactly, so a method taking int is not found for an Integer
            // argument.
            result = Reflect.invokeMethod(classObject, null, methodName,
                    Reflect.typesOf(args), args);
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static Object invokeInstance(Object target, String methodName, Class<?>[] parameterTypes,
                                        Object[] args) {
        Object result = null;
        try {
            // A null target throws NullPointerException, caught here, giving null.
            result = Reflect.invokeMethod(target.getClass(), target, methodName,
                    parameterTypes, args);
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static Object invokeInstanceAuto(Object target, String methodName,
                                        Object... args) {
        Object result = null;
        try {
            // With no arguments this is an empty array and matches a no-arg method. A null
            // argument makes typesOf return null, which getDeclaredMethod treats as an empty
            // parameter list.
            Class[] parameterTypes = Reflect.typesOf(args);
            result = Reflect.invokeMethod(target.getClass(), target, methodName,
                    parameterTypes, args);
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static Class<?>[] typesOf(Object... values) {
        Class[] classObjects = null;
        try {
            classObjects = new Class[values.length];
            for (int i = 0; i < classObjects.length; i++) {
                // A null element throws NullPointerException, caught below, so the whole result
                // becomes null. Subclasses of declared parameter types will not match later
                // lookups.
                classObjects[i] = values[i].getClass();
            }
        } catch (Throwable ignored) {
            classObjects = null;
        }
        return classObjects;
    }

    public static Object invokeMethodByName(String className,
                                            Object target,
                                            String methodName,
                                            Class<?>[] parameterTypes,
                                            Object... args) {
        Object result = null;
        try {
            Class jClass = Reflect.loadClass(className);
            if (jClass != null) {
                // Unlike invokeMethod, this looks the method up on the named class and makes it
                // accessible directly, without the hasMethod check.
                Method method = jClass.getDeclaredMethod(methodName,
                        parameterTypes);
                if (method != null) {
                    method.setAccessible(true);
                    result = method.invoke(target, args);
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static Object newProxy(String interfaceName, InvocationHandler handler) {
        // Returns null when the interface cannot be loaded; unlike the other helpers, exceptions
        // from proxy creation are not caught.
        Class interfaceClass = Reflect.loadClass(interfaceName);
        if (interfaceClass != null) {
            return Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                    new Class[]{interfaceClass}, handler);
        }
        return null;
    }

    public static Object newInstance(String className,
                                      Class<?>[] parameterTypes,
                                      Object... args) {
        Object instance = null;
        try {
            Class classObject = Reflect.loadClass(className);
            if (classObject != null) {
                // Lookup uses the exact declared parameter types; a missing class, a missing
                // constructor or a throwing constructor all yield null.
                Constructor constructor = classObject
                        .getDeclaredConstructor(parameterTypes);
                instance = constructor.newInstance(args);
            }
        } catch (Throwable ignored) {
        }
        return instance;
    }

    public static boolean hasMethod(Class<?> objectClass, String methodName,
                                    Class<?>... parameterTypes) {
        boolean result = false;
        try {
            Method method = objectClass.getDeclaredMethod(methodName,
                    parameterTypes);
            // getDeclaredMethod either returns a method or throws, so false means it threw, for
            // example NoSuchMethodException or a NullPointerException for a null class.
            if (method != null) {
                result = true;
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static Method findMethod(Class<?> objectClass, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = objectClass.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (Throwable ignored) {
            method = null;
        }
        return method;
    }
}
