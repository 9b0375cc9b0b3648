package adb;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;
import io.github.muntashirakon.adb.AdbStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AdbModule extends ReactContextBaseJavaModule {

  private static int DEFAULT_PORT = 5555;
  private static final ExecutorService executor = Executors.newFixedThreadPool(3);
  private static final ExecutorService shellExecutor = Executors.newSingleThreadExecutor();
  private static AdbStream adbShellStream;
  public static ReactApplicationContext reactContext = null;
	private static final String TAG = AdbModule.class.getSimpleName();
  private static Callback shellCallback;
  private static volatile boolean clearEnabled;
	static StringBuilder sb = new StringBuilder();

  /**
   * Runs on its own thread for as long as the shell stream stays open. It collects lines in the
   * shared sb until a prompt line appears.
   */
  private static final Runnable outputGenerator = () -> {
    String line;
    AdbStream stream = adbShellStream;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream.openInputStream()))) {
      while ((line = reader.readLine()) != null) {
        // Held while sb is read and written, so adbShell never clears it midway.
        synchronized (sb) {
          sb.append(line).append("\n");
          // A trailing "$ " prompt marks the end of the command's output
          if (sb.toString().endsWith("$ \n")) {
            // Drops the final two characters, the prompt's trailing space and newline, so output
            // ends with "$". Example: "a\n$ \n" (length 6) becomes "a\n$" (length 4).
            String output = sb.substring(0, sb.length() - 2);
            // Three consecutive newlines split off earlier screen content. Only the last segment is
            // kept, and its final line, the prompt, is blanked.
            String[] lines = output.split("\n\n\n");
            if (lines.length > 1) {
              lines = lines[lines.length - 1].split("\n");
              if (lines.length > 0) {
                lines[lines.length - 1] = "";
              }
            }
            output = AdbModule.strJoin(lines, "\n");
            if(output.endsWith("\n")) {
              // Removes the trailing newline left by the blanked prompt line.
              output = output.substring(0, output.length() - 1);
            }
            Log.d(TAG, output);
            // The callback is cleared after one call, so each adbShell request is answered at most
            // once, and the next command may be sent. Further prompts for the same command are
            // ignored.
            if (shellCallback != null) {
              shellCallback.invoke(true, output);
              shellCallback = null;
              sb.notifyAll();
            }
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Once this stream has failed or closed, a command still waiting on it is answered false, so
    // the next command can be sent.
    synchronized (sb) {
      if (shellCallback != null && stream == adbShellStream) {
        shellCallback.invoke(false, "");
        shellCallback = null;
        sb.notifyAll();
      }
    }
  };


  public AdbModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNADBClient";
  }

	@ReactMethod
  public static void connect(String ip, Callback callback) {
    executor.submit(() -> {
      try {
        AbsAdbConnectionManager manager = AdbConnectionManager.getInstance(reactContext);
        
        try {
          // Any open shell stream is closed before the manager, so a later adbShell sees it closed
          // and opens a fresh stream with a new reader thread.
          if (adbShellStream != null) adbShellStream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          manager.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The manager is fetched again after close, in case getInstance returns a new connection.
        manager = AdbConnectionManager.getInstance(reactContext);
        manager.setTimeout(30000, TimeUnit.MILLISECONDS);

        boolean connectResult = false;
        try {  
          // Failures are reported through the callback as false rather than thrown.
          connectResult = manager.connect(ip, DEFAULT_PORT);
        } catch (Throwable e) {
          e.printStackTrace();
        }
        callback.invoke(connectResult, "");
      } catch (Throwable e) {
        e.printStackTrace();
        callback.invoke(false, "");
      }
    });
  }

  @ReactMethod
  public static void disconnect(String ip, Callback callback) {
    executor.submit(() -> {
      try {
        AbsAdbConnectionManager manager = AdbConnectionManager.getInstance(reactContext);
        manager.setTimeout(15000, TimeUnit.MILLISECONDS);
        manager.disconnect();

        try {
          if (adbShellStream != null) adbShellStream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          manager.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        callback.invoke(true, "");
      } catch (Throwable e) {
        e.printStackTrace();
        callback.invoke(false, "");
      }
    });
  }

  @ReactMethod
  public static void devices(Callback callback) {
    callback.invoke(true, "");
  }

	public static String strJoin(String[] aArr, String sSep) {
        StringBuilder sbStr = new StringBuilder();
        for (int i = 0, il = aArr.length; i < il; i++) {
            if (i > 0) sbStr.append(sSep);
            sbStr.append(aArr[i]);
        }
        return sbStr.toString();
    }

		@ReactMethod
		public static void adbShell(final String command, Callback callback) {
      shellExecutor.submit(() -> {
        synchronized (sb) {
          // Waits until the previous command is answered, so each callback gets its own command's
          // output. Commands run one at a time on shellExecutor, which leaves executor free for
          // connect and disconnect.
          while (shellCallback != null) {
            try {
              sb.wait();
            } catch (InterruptedException e) {
              return;
            }
          }
          // Set before the stream opens so the reader thread can answer this command.
          shellCallback = callback;
          // Clear "sb"
          sb.delete(0, sb.length());
          try {
            // A new reader thread is started only when a stream is created, which keeps one reader
            // per stream.
            if (adbShellStream == null || adbShellStream.isClosed()) {
              adbShellStream = AdbConnectionManager.getInstance(reactContext).openStream("shell:");
              new Thread(outputGenerator).start();
            }
            if (command.equals("clear")) clearEnabled = true;
            try (OutputStream os = adbShellStream.openOutputStream()) {
              os.write(String.format("%1$s\n", command).getBytes(StandardCharsets.UTF_8));
              os.flush();
              // The extra newline is written after the flush so the shell prints another prompt.
              os.write("\n".getBytes(StandardCharsets.UTF_8));
            }
          } catch (Exception e) {
            // sb is held throughout, so the reader cannot have answered this command yet.
            shellCallback = null;
            callback.invoke(false, "");
            e.printStackTrace();
          }
        }
      });
		}
}
