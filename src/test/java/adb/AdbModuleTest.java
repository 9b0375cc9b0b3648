/*
 * Checks AdbModule's static bridge calls end to end: connecting with nothing listening, running
 * shell commands on a local AdbDaemon, and connecting again after a disconnect. Each call reports
 * through a Callback whose arguments are a success flag and a string. The tests turn those
 * callbacks into futures so they can wait for answers that arrive on other threads.
 */
package adb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adbd.AdbDaemon;

import com.facebook.react.bridge.Callback;
import com.zalvevel.TestApp;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RNADBClient against the adbd stand-in on 127.0.0.1:5555. */
@RunWith(RobolectricTestRunner.class)
public class AdbModuleTest {

    /**
     * Lets answer wrap any module call that takes a Callback.
     */
    private interface Call {
        void run(Callback callback);
    }

    /**
     * A CompletableFuture keeps only the first completion. The 30-second limit turns a callback
     * that never fires into a timeout failure instead of a hung test.
     */
    private static Object[] answer(Call call) throws Exception {
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        call.run(answer::complete);
        return answer.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void connectFailsWithNothingListening() throws Exception {
        new TestApp();
        // devices still succeeds after the failed connect.
        assertArrayEquals(new Object[]{false, ""}, answer(cb -> AdbModule.connect("127.0.0.1", cb)));
        assertArrayEquals(new Object[]{true, ""}, answer(AdbModule::devices));
    }

    @Test
    public void shellAnswersEachCommandAndReconnectsAfterDisconnect() throws Exception {
        new TestApp();
        // The daemon is closed when the block ends, after the reconnect checks.
        try (AdbDaemon device = new AdbDaemon()) {
            assertArrayEquals(new Object[]{true, ""}, answer(cb -> AdbModule.connect("127.0.0.1", cb)));
            // Two commands sent together, before a stream is open, are each answered with their own output.
            CompletableFuture<Object[]> first = new CompletableFuture<>();
            CompletableFuture<Object[]> second = new CompletableFuture<>();
            AdbModule.adbShell("echo hello", first::complete);
            AdbModule.adbShell("echo $((6 * 7))", second::complete);
            String hello = (String) first.get(30, TimeUnit.SECONDS)[1];
            // Checking that "42" is absent shows the two commands' outputs were not merged into
            // one answer.
            assertTrue(hello, hello.contains("\nhello\n") && !hello.contains("42"));
            Object[] answer42 = second.get(30, TimeUnit.SECONDS);
            assertEquals(true, answer42[0]);
            assertTrue((String) answer42[1], ((String) answer42[1]).contains("\n42\n"));
            // Three newlines in a row split off earlier screen content: only what follows is kept.
            assertArrayEquals(new Object[]{true, "new"}, answer(cb -> AdbModule.adbShell("printf 'old\\n\\n\\n'; echo new", cb)));

            // A disconnect followed by a new connect must give a working shell again, which the
            // next echo checks.
            assertArrayEquals(new Object[]{true, ""}, answer(cb -> AdbModule.disconnect("127.0.0.1", cb)));
            assertArrayEquals(new Object[]{true, ""}, answer(cb -> AdbModule.connect("127.0.0.1", cb)));
            assertTrue(((String) answer(cb -> AdbModule.adbShell("echo again", cb))[1]).contains("\nagain\n"));
        }
    }
}
