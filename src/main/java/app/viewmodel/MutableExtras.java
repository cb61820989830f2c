/*
 * Writable extras. Construction copies the entries of another extras object, the empty one by
 * default, and get and set read and write this instance's own map, so an absent key gives null.
 */
package app.viewmodel;

public final class MutableExtras extends ViewModelExtras {
    public MutableExtras() {
        this(EmptyExtras.EMPTY);
    }

    public MutableExtras(ViewModelExtras initialExtras) {
        super();
        getValues().putAll(initialExtras.getValues());
    }

    @Override // app.viewmodel.ViewModelExtras
    public <T> T get(Key<T> key) {
        return (T) getValues().get(key);
    }

    public final <T> void set(Key<T> key, T value) {
        getValues().put(key, value);
    }
}
