/* Small working replacement for libadb-android, which the registry here does not serve: the ADB transport over TCP (CNXN, OPEN, OKAY, WRTE, CLSE; no AUTH), with only the members that AdbModule and AdbConnectionManager call. */
package io.github.muntashirakon.adb;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * One connection to a device's adbd. After close() it can connect again. A device that demands
 * AUTH is refused: connect reports false.
 */
public abstract class AbsAdbConnectionManager implements Closeable {
    private volatile Map<Integer, AdbStream> streams = new ConcurrentHashMap<>();
    private long timeoutMillis = TimeUnit.SECONDS.toMillis(30);
    private int lastLocalId;
    private Socket socket;
    private OutputStream out;

    public void setTimeout(long timeout, TimeUnit unit) {
        timeoutMillis = unit.toMillis(timeout);
    }

    public synchronized boolean connect(String host, int port) throws IOException {
        disconnect();
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), (int) timeoutMillis);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        AdbMessage.write(out, AdbMessage.CNXN, AdbMessage.VERSION, AdbMessage.MAX_DATA, "host::\0".getBytes(StandardCharsets.UTF_8));
        socket.setSoTimeout((int) timeoutMillis);
        // Only plain CNXN is spoken: any other reply, AUTH included, makes connect disconnect and
        // return false, where libadb-android answers AUTH with the key pair the subclass supplies.
        if (AdbMessage.read(in).command != AdbMessage.CNXN) {
            disconnect();
            return false;
        }
        socket.setSoTimeout(0);
        Map<Integer, AdbStream> connectionStreams = streams = new ConcurrentHashMap<>();
        new Thread(() -> readMessages(connectionStreams, in), "adb-reader").start();
        return true;
    }

    private void readMessages(Map<Integer, AdbStream> streams, InputStream in) {
        try {
            while (true) {
                AdbMessage message = AdbMessage.read(in);
                AdbStream stream = streams.get(message.arg1);
                if (stream != null) stream.onMessage(message);
            }
        } catch (IOException e) {
            // The connection ended: every stream on it ends too.
        } finally {
            for (AdbStream stream : streams.values()) stream.onClosed();
            streams.clear();
        }
    }

    public AdbStream openStream(String destination) throws IOException, InterruptedException {
        int localId;
        synchronized (this) {
            if (socket == null || socket.isClosed()) throw new IOException("Not connected");
            localId = ++lastLocalId;
        }
        AdbStream stream = new AdbStream(this, localId);
        streams.put(localId, stream);
        send(AdbMessage.OPEN, localId, 0, (destination + "\0").getBytes(StandardCharsets.UTF_8));
        if (!stream.awaitOpen(timeoutMillis)) {
            streams.remove(localId);
            throw new IOException("Could not open " + destination);
        }
        return stream;
    }

    long getTimeoutMillis() {
        return timeoutMillis;
    }

    void send(int command, int arg0, int arg1, byte[] payload) throws IOException {
        OutputStream stream = out;
        if (stream == null) throw new IOException("Not connected");
        AdbMessage.write(stream, command, arg0, arg1, payload);
    }

    void forget(int localId) {
        streams.remove(localId);
    }

    public synchronized void disconnect() throws IOException {
        for (AdbStream stream : streams.values()) stream.onClosed();
        if (socket != null) socket.close();
        socket = null;
        out = null;
    }

    @Override
    public void close() throws IOException {
        disconnect();
    }
}
