/* Small working replacement for libadb-android, which the registry here does not serve: the ADB transport over TCP (CNXN, OPEN, OKAY, WRTE, CLSE; no AUTH), with only the members that AdbModule and AdbConnectionManager call. */
package io.github.muntashirakon.adb;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * One stream to a service on the device. Each OKAY from the device lets one WRTE through. Closing
 * the OutputStream leaves the stream open.
 */
public class AdbStream implements Closeable {
    private static final byte[] END = new byte[0];

    private final AbsAdbConnectionManager manager;
    private final int localId;
    private volatile int remoteId;
    private volatile boolean closed;
    private final CountDownLatch opened = new CountDownLatch(1);
    private final Semaphore writeReady = new Semaphore(0);
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    private final InputStream inputStream = new InputStream() {
        private byte[] buffer = new byte[0];
        private int position;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            while (position == buffer.length) {
                if (buffer == END) return -1;
                try {
                    buffer = received.take();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                position = 0;
            }
            int count = Math.min(len, buffer.length - position);
            System.arraycopy(buffer, position, b, off, count);
            position += count;
            return count;
        }
    };

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            for (int start = off; start < off + len; start += AdbMessage.MAX_DATA) {
                int count = Math.min(AdbMessage.MAX_DATA, off + len - start);
                try {
                    if (!writeReady.tryAcquire(manager.getTimeoutMillis(), TimeUnit.MILLISECONDS)) {
                        throw new IOException("The device did not take the data");
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                if (closed) throw new IOException("Stream closed");
                byte[] chunk = new byte[count];
                System.arraycopy(b, start, chunk, 0, count);
                manager.send(AdbMessage.WRTE, localId, remoteId, chunk);
            }
        }
    };

    AdbStream(AbsAdbConnectionManager manager, int localId) {
        this.manager = manager;
        this.localId = localId;
    }

    boolean awaitOpen(long timeoutMillis) throws InterruptedException {
        return opened.await(timeoutMillis, TimeUnit.MILLISECONDS) && !closed;
    }

    void onMessage(AdbMessage message) throws IOException {
        switch (message.command) {
            case AdbMessage.OKAY:
                remoteId = message.arg0;
                opened.countDown();
                writeReady.release();
                break;
            case AdbMessage.WRTE:
                received.add(message.payload);
                manager.send(AdbMessage.OKAY, localId, remoteId, new byte[0]);
                break;
            case AdbMessage.CLSE:
                manager.forget(localId);
                onClosed();
                break;
        }
    }

    void onClosed() {
        if (closed) return;
        closed = true;
        received.add(END);
        opened.countDown();
        writeReady.release();
    }

    public InputStream openInputStream() {
        return inputStream;
    }

    public OutputStream openOutputStream() {
        return outputStream;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() throws IOException {
        if (closed) return;
        onClosed();
        manager.forget(localId);
        manager.send(AdbMessage.CLSE, localId, remoteId, new byte[0]);
    }
}
