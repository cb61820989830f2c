/*
 * Base for key-typed extras passed to view model initializers. Entries live in an
 * insertion-ordered map exposed through getValues, and subclasses decide how get reads them.
 * EmptyExtras is a shared singleton whose get always returns null.
 */
package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ViewModelExtras {
    private final Map<Key<?>, Object> values = new LinkedHashMap<>();

    public abstract <T> T get(Key<T> key);

    public final Map<Key<?>, Object> getValues() {
        return this.values;
    }

    public static final class EmptyExtras extends ViewModelExtras {
        public static final EmptyExtras EMPTY = new EmptyExtras();

        private EmptyExtras() {
        }

        @Override // app.viewmodel.ViewModelExtras
        public <T> T get(Key<T> key) {
            return null;
        }
    }

    public interface Key<T> {
    }
}
