package adb;

import android.content.Context;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;

/**
 * The app's one ADB connection manager. After close() it can connect again.
 */
public class AdbConnectionManager extends AbsAdbConnectionManager {

  private static AdbConnectionManager INSTANCE;

  private AdbConnectionManager() {
  }

  /**
   * Synchronized so two threads that call this first at the same time still share one instance,
   * which is created only on the first call.
   */
  public static synchronized AbsAdbConnectionManager getInstance(Context context) {
    if (INSTANCE == null) {
      INSTANCE = new AdbConnectionManager();
    }
    return INSTANCE;
  }
}
