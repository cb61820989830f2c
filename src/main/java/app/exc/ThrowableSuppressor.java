/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection. The method is looked up once, in ReflectionCache's static initializer. If that
 * lookup found nothing, addSuppressed does nothing. Anything thrown by the reflective call,
 * including an InvocationTargetException wrapping an error from addSuppressed itself, propagates
 * through sneakyThrow without being declared. createStrategy returns a new DefaultStrategy on each
 * call.
 */
package app.exc;

import java.lang.reflect.Method;
import java.util.Objects;

import collections.ArrayExtensions;

import strategy.DefaultStrategy;
import strategy.Strategy;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = ReflectionCache.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final class ReflectionCache {
        public static final ReflectionCache INSTANCE = new ReflectionCache();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            // getMethods lists only public methods. The first loop keeps the first addSuppressed
            // whose parameter types, passed through ArrayExtensions.singleOrNull, equal
            // Throwable.class. Each field stays null when its loop finds no match.
            Method[] methods = Throwable.class.getMethods();
            Method none = null;
            Method add = null;
            for (Method i : methods) {
                boolean b = Objects.equals(i.getName(), "addSuppressed")
                        && Objects.equals(ArrayExtensions.singleOrNull(i.getParameterTypes()), Throwable.class);
                if (b) {
                    add = i;
                    break;
                }
            }
            addSuppressedMethod = add;
            for (Method m : methods) {
                if (Objects.equals(m.getName(), "getSuppressed")) {
                    none = m;
                    break;
                }
            }
            getSuppressedMethod = none;
        }
    }

    public Strategy createStrategy() {
        return new DefaultStrategy();
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
