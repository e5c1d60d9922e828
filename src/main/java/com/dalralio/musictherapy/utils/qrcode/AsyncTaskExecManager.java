package com.dalralio.musictherapy.utils.qrcode;

/**
 * Platform-specific API adapters for {@link AsyncTask}.
 */

public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  /**
   * Hands the base manager the interface type and a default implementation.
   */
  public AsyncTaskExecManager() {
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  }

}
