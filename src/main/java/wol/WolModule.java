/*
 * Exposes wake to JavaScript as RNWOL. Each call builds and sends the packet on a background
 * thread shared by every instance, then answers the callback once: true on success, false on any
 * exception.
 */
package wol;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wakes a machine on the network with a Wake-on-LAN magic packet: 6 bytes of 0xFF, then the MAC
 * repeated 16 times, sent over UDP to port 9.
 */
public class WolModule extends ReactContextBaseJavaModule {

  private static final int PORT = 9;
  /**
   * One thread serves the whole class, so sends run one after another and never block the bridge
   * thread that called wake.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  private static final String TAG = WolModule.class.getSimpleName();

  public WolModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNWOL";
  }

  @ReactMethod
  public void wake(String mac, String ip, Callback callback) {
    executor.submit(() -> {
      try {
        // Both ':' and '-' split, so "AA:BB:CC:DD:EE:FF" and "AA-BB-CC-DD-EE-FF" give the same six
        // parts.
        String[] hex = mac.split("[:-]");
        if (hex.length != 6) throw new IllegalArgumentException("Bad MAC address: " + mac);
        // 6 sync bytes plus 16 copies of the 6 MAC bytes makes 102 bytes.
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) packet[i] = (byte) 0xff;
        // (i - 6) % 6 cycles through the six parts, so packet[6] and packet[12] both hold the
        // first one. "FF" parses to 255 and casts to byte -1. A non-hex part throws and lands in
        // the catch, which answers false.
        for (int i = 6; i < packet.length; i++) packet[i] = (byte) Integer.parseInt(hex[(i - 6) % 6], 16);
        try (DatagramSocket socket = new DatagramSocket()) {
          // Lets ip be a broadcast address as well as a single host.
          socket.setBroadcast(true);
          socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ip), PORT));
        }
        callback.invoke(true, "");
      } catch (Exception e) {
        Log.e(TAG, "wake: " + e.getLocalizedMessage());
        callback.invoke(false, "");
      }
    });
  }
}
