/*
 * Pairs a view model class with the function that builds it from extras; ViewModelFactory looks
 * these pairs up by class.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import util.functional.Function;

public final class ViewModelInitializer<T extends ViewModel> {
    private final Class<T> modelClass;
    private final Function<ViewModelExtras, T> initializer;

    public final Class<T> getModelClass() {
        return this.modelClass;
    }

    public final Function<ViewModelExtras, T> getInitializer() {
        return this.initializer;
    }

    public ViewModelInitializer(Class<T> modelClass, Function<? super ViewModelExtras, ? extends T> initializer) {
        this.modelClass = modelClass;
        // The raw double cast narrows a function that accepts a supertype of ViewModelExtras and
        // returns a subtype of T to the exact stored type. This holds because such a function
        // accepts any ViewModelExtras and always returns a T.
        this.initializer = (Function<ViewModelExtras, T>) (Function) initializer;
    }
}
