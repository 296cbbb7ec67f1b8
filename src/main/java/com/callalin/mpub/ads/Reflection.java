package com.callalin.mpub.ads;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class Reflection {

    static Class forName(String className) {
        Class classObject = null;
        try {
            classObject = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return classObject;
    }

    static Object createDefaultInstance(String className) {
        Class classObject = Reflection.forName(className);
        return Reflection.createDefaultInstance(classObject);
    }

    static Object createDefaultInstance(Class clazz) {
        Object object = null;
        try {
            object = clazz.newInstance();
        } catch (Throwable e) {
        }
        return object;
    }

    static Object createInstance(String className, Class[] parameterTypes, Object... args) {
        Object object = null;
        try {
            object = Class.forName(className).getConstructor(parameterTypes).newInstance(args);
        } catch (Throwable e) {
        }
        return object;
    }

    static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes, Object... args) throws
            ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return Reflection.invokeMethod(Class.forName(className), methodName, null, parameterTypes, args);
    }

    static Object invokeInstanceMethod(Object object, String methodName, Class[] parameterTypes, Object... args) throws
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return Reflection.invokeMethod(object.getClass(), methodName, object, parameterTypes, args);
    }

    static Object invokeMethod(Class clazz, String methodName, Object object, Class[] parameterTypes, Object... args) throws
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = clazz.getMethod(methodName, parameterTypes);
        return (method == null) ? null : method.invoke(object, args);
    }

    static Object readField(String className, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        return Reflection.readField(className, fieldName, null);
    }

    static Object readField(String className, String fieldName, Object object) throws IllegalAccessException, NoSuchFieldException {
        Class clazz = Reflection.forName(className);
        Field field = (clazz == null) ? null : clazz.getField(fieldName);
        return (field == null) ? null : field.get(object);
    }

    static Object readEnumConstants(String className, String constantName) {
        Class clazz = Reflection.forName(className);
        return (clazz == null) ? null : Enum.valueOf(clazz, constantName);
    }
}
