/*
 * Creates view models by matching the requested class against the supplied initializers and
 * running the matching initializer's function on the given extras. The one-argument create always
 * throws, so callers must use the overload that takes ViewModelExtras.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final ViewModelInitializer<?>[] initializers;

    public ViewModelFactory(ViewModelInitializer<?>... initializers) {
        this.initializers = initializers;
    }

    // Without extras there is nothing to create from, as with the library's default implementation
    @Override
    public ViewModel create(Class cls) {
        throw new UnsupportedOperationException("create needs ViewModelExtras");
    }

    public <T extends ViewModel> T create(Class<T> modelClass, ViewModelExtras extras) {
        ViewModelInitializer<?>[] initializerArr = this.initializers;
        int length = initializerArr.length;
        int i = 0;
        T viewModel = null;
        // Every initializer is checked and every match runs, so with duplicate classes the last
        // match's result wins, even when it is null. A result that is not a ViewModel counts as
        // null. No match, or a null final result, ends in IllegalArgumentException.
        while (i < length) {
            ViewModelInitializer<?> viewModelInitializer = initializerArr[i];
            i++;
            if (Objects.equals(viewModelInitializer.getModelClass(), modelClass)) {
                Object instance = viewModelInitializer.getInitializer().apply(extras);
                if (!(instance instanceof ViewModel)) {
                    instance = null;
                }
                viewModel = (T) instance;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
