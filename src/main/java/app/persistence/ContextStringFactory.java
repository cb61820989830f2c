/*
 * Supplies a String derived from a Context: get pulls the Context from the injected provider and
 * hands it to the static provideString, which can also be called directly without an instance.
 */
package app.persistence;

import android.content.Context;

public final class ContextStringFactory implements t3.b_2<String> {
  private final i7.a_2<Context> contextProvider;

  public ContextStringFactory(i7.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextStringFactory create(i7.a_2<Context> contextProvider) {
    return new ContextStringFactory(contextProvider);
  }

  public static String provideString(Context context) {
    // The message passed alongside f_2.b's result concerns a null return from a non-Nullable
    // provider.
    return t3.d_2.c(
        f_2.b(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideString(contextProvider.get());
  }
}
