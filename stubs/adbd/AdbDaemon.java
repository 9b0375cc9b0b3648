/*
 * Stand-in for an Android device's adbd, which is hardware that cannot be had here. It listens on
 * loopback at 5555, answers CNXN without AUTH, and for OPEN "shell:" acts as an interactive shell:
 * it prints a "$ " prompt, echoes each line it receives, runs that line with sh, sends its output
 * and prompts again. Run it as a program (see README) or start it from a test.
 */
package adbd;

import io.github.muntashirakon.adb.AdbMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdbDaemon implements Closeable {
    public static final int PORT = 5555;

    private final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());

    public AdbDaemon() throws IOException {
        new Thread(this::accept, "adbd").start();
    }

    public static void main(String[] args) throws IOException {
        new AdbDaemon();
        System.out.println("adbd stand-in listening on 127.0.0.1:" + PORT);
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket), "adbd-connection").start();
            }
        } catch (IOException e) {
            // Closed.
        }
    }

    private void serve(Socket socket) {
        Map<Integer, Shell> shells = new HashMap<>();
        int lastId = 0;
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = connection.getOutputStream();
            while (true) {
                AdbMessage message = AdbMessage.read(in);
                switch (message.command) {
                    case AdbMessage.CNXN:
                        // The banner carries no properties or features after "device::", where a
                        // real device's adbd lists them.
                        AdbMessage.write(out, AdbMessage.CNXN, AdbMessage.VERSION, AdbMessage.MAX_DATA, "device::\0".getBytes(StandardCharsets.UTF_8));
                        break;
                    case AdbMessage.OPEN:
                        if (new String(message.payload, StandardCharsets.UTF_8).startsWith("shell:")) {
                            Shell shell = new Shell(out, ++lastId, message.arg0);
                            shells.put(shell.localId, shell);
                            AdbMessage.write(out, AdbMessage.OKAY, shell.localId, message.arg0, new byte[0]);
                            shell.send("$ ");
                        } else {
                            AdbMessage.write(out, AdbMessage.CLSE, 0, message.arg0, new byte[0]);
                        }
                        break;
                    case AdbMessage.WRTE:
                        Shell shell = shells.get(message.arg1);
                        if (shell == null) break;
                        AdbMessage.write(out, AdbMessage.OKAY, message.arg1, message.arg0, new byte[0]);
                        shell.receive(message.payload);
                        break;
                    case AdbMessage.CLSE:
                        if (shells.remove(message.arg1) != null) {
                            AdbMessage.write(out, AdbMessage.CLSE, message.arg1, message.arg0, new byte[0]);
                        }
                        break;
                }
            }
        } catch (IOException | InterruptedException e) {
            // The host went away.
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private static class Shell {
        final int localId;
        private final int remoteId;
        private final OutputStream out;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        Shell(OutputStream out, int localId, int remoteId) {
            this.out = out;
            this.localId = localId;
            this.remoteId = remoteId;
        }

        void send(String text) throws IOException {
            send(text.getBytes(StandardCharsets.UTF_8));
        }

        void send(byte[] data) throws IOException {
            for (int start = 0; start < data.length; start += AdbMessage.MAX_DATA) {
                byte[] chunk = Arrays.copyOfRange(data, start, Math.min(data.length, start + AdbMessage.MAX_DATA));
                AdbMessage.write(out, AdbMessage.WRTE, localId, remoteId, chunk);
            }
        }

        void receive(byte[] data) throws IOException, InterruptedException {
            for (byte b : data) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                String command = line.toString(StandardCharsets.UTF_8);
                line.reset();
                send(command + "\n");
                if (!command.isBlank()) {
                    // Each line runs in a new sh, so a cd or variable set on one line is gone on
                    // the next, unlike adbd's interactive shell, which keeps one shell for the
                    // whole session.
                    Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
                    // Input is closed at once, so a command that reads input sees its end rather
                    // than the lines typed after it, as it would on a device.
                    process.getOutputStream().close();
                    send(process.getInputStream().readAllBytes());
                    process.waitFor();
                }
                send("$ ");
            }
        }
    }
}
