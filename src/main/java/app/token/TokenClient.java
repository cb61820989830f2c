/*
 * Contract for a client that requests a token asynchronously as a Task, accepts listeners and
 * reports an identifier. The nested listener interface declares no methods.
 */
package app.token;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

@KeepForSdk
public interface TokenClient {
  @KeepForSdk
  Task<String> requestToken();

  @KeepForSdk
  void addListener(TokenListener tokenListener);

  @KeepForSdk
  String getIdentifier();

  @KeepForSdk
  public interface TokenListener {
  }
}
