/*
 * Checks that the WolModule of a started TestApp sends a magic packet to a DatagramSocket bound on
 * loopback port 9, and that it answers false for malformed addresses. The wake helper turns the
 * module's callback into a blocking call, and the callback's arguments come back as one array.
 */
package wol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalvevel.TestApp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RNWOL's magic packet, received on 127.0.0.1:9. */
@RunWith(RobolectricTestRunner.class)
public class WolModuleTest {

    private static Object[] wake(WolModule wol, String mac) throws Exception {
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        wol.wake(mac, "127.0.0.1", answer::complete);
        // A callback that never comes fails the test after ten seconds instead of hanging it.
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void sendsTheMagicPacketAndRefusesAMalformedMac() throws Exception {
        WolModule wol = new TestApp().module(WolModule.class);
        try (DatagramSocket machine = new DatagramSocket(9, InetAddress.getLoopbackAddress())) {
            machine.setSoTimeout(10000);
            assertArrayEquals(new Object[]{true, ""}, wake(wol, "01:23:45:67:89:ab"));
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            machine.receive(packet);
            assertEquals(102, packet.getLength());
            byte[] mac = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab};
            for (int i = 0; i < 102; i++) {
                // The packet is six 0xff bytes, then the address sixteen times: byte 6 is mac[0],
                // byte 11 is mac[5], byte 12 is mac[0] again, and so on up to byte 101.
                assertEquals(i < 6 ? (byte) 0xff : mac[(i - 6) % 6], packet.getData()[i]);
            }
        }
        // Five groups, or a group that is not hex, gives false.
        assertArrayEquals(new Object[]{false, ""}, wake(wol, "01:23:45:67:89"));
        assertArrayEquals(new Object[]{false, ""}, wake(wol, "01:23:45:67:89:zz"));
    }
}
