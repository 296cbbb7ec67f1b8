/*
 * Package-private reflection helpers that probe for Firebase classes without a hard failure.
 * forName reports a missing class as null. The invoke methods resolve a public method by name and
 * parameter types, call it, and pass checked reflection exceptions on to the caller.
 */
package kr.co.callalin.npaccount.crashlytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NXPCrashlyticsReflectionUtil {
    static Class forName(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static Object invokeStaticMethod(String className, String methodName,
                                     Class<?>[] parameterTypes, Object... parameters)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        return invokeMethod(clazz, methodName, null, parameterTypes,
                parameters);
    }

    static Object invokeInstanceMethod(Object object, String methodName,
                                        Class<?>[] parameterTypes, Object... parameters)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        return invokeMethod(object.getClass(), methodName, object,
                parameterTypes, parameters);
    }

    private static Object invokeMethod(Class<?> clazz, String methodName,
                                       Object object, Class<?>[] parameterTypes, Object[] parameters)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {

        // getMethod finds only public methods, including inherited ones; null parameterTypes means
        // no parameters. For static calls object is null, and invoke ignores it.
        Method method = clazz.getMethod(methodName, parameterTypes);

        return method.invoke(object, parameters);
    }
}
