package stubs.webkit;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in (part of {@link ShadowRhinoWebView}): the WebView's Java bridge. An object given to
 * {@code addJavascriptInterface} appears to the page as an object whose properties are its public
 * {@code @JavascriptInterface} methods; a call picks the method by name and argument count and converts the arguments
 * and the result as Android's WebView does (numbers to String become their text, undefined to String becomes
 * "undefined", strings to numbers become 0, objects to String become "undefined", null Strings come back undefined,
 * other returned objects come back as bridge objects). The method runs on the calling script thread, not the main thread.
 */
final class JavaBridgeObject extends ScriptableObject {

    private static final String TAG = "JavaBridge";

    private final Object mTarget;
    private final Map<String, List<Method>> mMethods = new LinkedHashMap<>();

    JavaBridgeObject(Scriptable scope, Object target) {
        mTarget = target;
        setParentScope(scope);
        setPrototype(ScriptableObject.getObjectPrototype(scope));
        for (Method m : target.getClass().getMethods()) {
            if (!m.isAnnotationPresent(JavascriptInterface.class) || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            mMethods.computeIfAbsent(m.getName(), k -> new ArrayList<>()).add(m);
        }
        for (Map.Entry<String, List<Method>> e : mMethods.entrySet()) {
            defineProperty(e.getKey(), new BridgeMethod(scope, e.getKey(), e.getValue()), READONLY | PERMANENT);
        }
    }

    @Override
    public String getClassName() {
        return "Object";
    }

    private final class BridgeMethod extends BaseFunction {
        private final String mName;
        private final List<Method> mOverloads;

        BridgeMethod(Scriptable scope, String name, List<Method> overloads) {
            super(scope, ScriptableObject.getFunctionPrototype(scope));
            mName = name;
            mOverloads = overloads;
        }

        @Override
        public String getFunctionName() {
            return mName;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Method method = null;
            for (Method m : mOverloads) {
                if (m.getParameterCount() == args.length) {
                    method = m;
                    break;
                }
            }
            if (method == null) {
                throw ScriptRuntime.constructError("Error", "Method not found");
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] javaArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                javaArgs[i] = toJava(args[i], types[i], true);
            }
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(mTarget, javaArgs);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Exception in " + mTarget.getClass().getName() + "." + mName, e.getCause());
                throw ScriptRuntime.constructError("Error", "Java exception was raised during method invocation");
            } catch (IllegalAccessException e) {
                throw ScriptRuntime.constructError("Error", "Java exception was raised during method invocation");
            }
            return toJs(scope, result, method.getReturnType());
        }
    }

    // ---- JavaScript -> Java ----

    static Object toJava(Object v, Class<?> type, boolean coerceToString) {
        boolean undefined = v == null || v instanceof Undefined;
        if (undefined || v == null) {
            boolean isUndefined = v instanceof Undefined;
            if (type == String.class) {
                return coerceToString && isUndefined ? "undefined" : null;
            }
            return primitiveZero(type);
        }
        if (v instanceof CharSequence) {
            if (type == String.class) return v.toString();
            if (type.isPrimitive()) return primitiveZero(type);
            return null;
        }
        if (v instanceof Boolean) {
            boolean b = (Boolean) v;
            if (type == boolean.class) return b;
            if (type == String.class) return coerceToString ? (b ? "true" : "false") : null;
            if (type.isPrimitive()) return primitiveZero(type);
            return null;
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            boolean isInt = !Double.isNaN(d) && !Double.isInfinite(d) && d == Math.rint(d)
                    && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE && !(d == 0 && 1 / d < 0);
            if (type == int.class) return isInt ? (int) d : roundToInt(d);
            if (type == long.class) return isInt ? (long) (int) d : roundToLong(d);
            if (type == double.class) return d;
            if (type == float.class) return (float) d;
            if (type == short.class) return (short) (isInt ? (int) d : roundToInt(d));
            if (type == byte.class) return (byte) (isInt ? (int) d : roundToInt(d));
            if (type == char.class) return isInt ? (char) (int) d : (char) 0;
            if (type == boolean.class) return false;
            if (type == String.class) {
                if (!coerceToString) return null;
                return isInt ? Integer.toString((int) d) : formatDouble(d);
            }
            return null;
        }
        if (v instanceof JavaBridgeObject) {
            Object target = ((JavaBridgeObject) v).mTarget;
            if (type == String.class) return coerceToString ? "undefined" : null;
            if (type.isPrimitive()) return primitiveZero(type);
            return type.isInstance(target) ? target : null;
        }
        if (v instanceof Scriptable) {
            if (type == String.class) return coerceToString ? "undefined" : null;
            if (type.isArray()) return toJavaArray((Scriptable) v, type.getComponentType());
            if (type.isPrimitive()) return primitiveZero(type);
            return null;
        }
        if (type == String.class) return coerceToString ? "undefined" : null;
        return type.isPrimitive() ? primitiveZero(type) : null;
    }

    private static Object toJavaArray(Scriptable obj, Class<?> inner) {
        if (inner.isArray() || !(inner.isPrimitive() || inner == String.class)) {
            return null;
        }
        long length;
        if (obj instanceof NativeArray) {
            length = ((NativeArray) obj).getLength();
        } else {
            Object len = ScriptableObject.getProperty(obj, "length");
            if (!(len instanceof Number)) return null;
            double d = ((Number) len).doubleValue();
            if (d < 0 || d > Integer.MAX_VALUE) return null;
            length = (long) d;
        }
        Object array = Array.newInstance(inner, (int) length);
        for (int i = 0; i < length; i++) {
            Object e = ScriptableObject.getProperty(obj, i);
            if (e == Scriptable.NOT_FOUND) e = null;
            Array.set(array, i, toJava(e, inner, false));
        }
        return array;
    }

    private static Object primitiveZero(Class<?> type) {
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        if (type == float.class) return 0f;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == char.class) return (char) 0;
        if (type == boolean.class) return false;
        return null;
    }

    private static int roundToInt(double d) {
        if (Double.isNaN(d)) return 0;
        double t = d > 0 ? Math.floor(d) : Math.ceil(d);
        t = Math.min(t, Integer.MAX_VALUE);
        t = Math.max(t, Integer.MIN_VALUE);
        return (int) t;
    }

    private static long roundToLong(double d) {
        if (Double.isNaN(d)) return 0L;
        double t = d > 0 ? Math.floor(d) : Math.ceil(d);
        return (long) t;
    }

    /** C's "%.6lg", as the WebView formats a non-integer number passed to a String parameter. */
    private static String formatDouble(double d) {
        if (Double.isNaN(d)) return "nan";
        if (Double.isInfinite(d)) return d > 0 ? "inf" : "-inf";
        String s = String.format(java.util.Locale.ROOT, "%.6g", d);
        // %g in Java never strips trailing zeros; C's %g does
        int exp = s.indexOf('e');
        String mantissa = exp >= 0 ? s.substring(0, exp) : s;
        String exponent = exp >= 0 ? s.substring(exp) : "";
        if (mantissa.contains(".")) {
            mantissa = mantissa.replaceAll("0+$", "");
            if (mantissa.endsWith(".")) mantissa = mantissa.substring(0, mantissa.length() - 1);
        }
        return mantissa + exponent;
    }

    // ---- Java -> JavaScript ----

    static Object toJs(Scriptable scope, Object result, Class<?> returnType) {
        if (returnType == void.class) {
            return Undefined.instance;
        }
        if (returnType == String.class) {
            return result == null ? Undefined.instance : result;
        }
        if (returnType.isPrimitive()) {
            if (result instanceof Boolean) return result;
            if (result instanceof Character) return (double) (Character) result;
            return ((Number) result).doubleValue();
        }
        if (result == null) {
            return null;
        }
        if (returnType.isArray()) {
            return Undefined.instance;
        }
        return new JavaBridgeObject(ScriptableObject.getTopLevelScope(scope), result);
    }
}
