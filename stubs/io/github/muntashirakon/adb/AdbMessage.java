/* Small working replacement for libadb-android, which the registry here does not serve: the ADB transport over TCP (CNXN, OPEN, OKAY, WRTE, CLSE; no AUTH), with only the members that AdbModule and AdbConnectionManager call. */
package io.github.muntashirakon.adb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** One ADB message: a 24-byte little-endian header, then its payload. */
public final class AdbMessage {
    public static final int CNXN = 0x4e584e43;
    public static final int OPEN = 0x4e45504f;
    public static final int OKAY = 0x59414b4f;
    public static final int WRTE = 0x45545257;
    public static final int CLSE = 0x45534c43;
    public static final int VERSION = 0x01000000;
    public static final int MAX_DATA = 4096;

    public final int command;
    public final int arg0;
    public final int arg1;
    public final byte[] payload;

    private AdbMessage(int command, int arg0, int arg1, byte[] payload) {
        this.command = command;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.payload = payload;
    }

    public static void write(OutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        int checksum = 0;
        for (byte b : payload) checksum += b & 0xff;
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(checksum).putInt(~command);
        synchronized (out) {
            out.write(header.array());
            out.write(payload);
            out.flush();
        }
    }

    public static AdbMessage read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] bytes = new byte[24];
        data.readFully(bytes);
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int command = header.getInt();
        int arg0 = header.getInt();
        int arg1 = header.getInt();
        int length = header.getInt();
        header.getInt();
        if (header.getInt() != ~command || length < 0 || length > 1024 * 1024) {
            throw new IOException("Not an ADB message");
        }
        byte[] payload = new byte[length];
        data.readFully(payload);
        return new AdbMessage(command, arg0, arg1, payload);
    }
}
