/*
 * Tests KpdpController against the usbAdapter and localService classes. A device file for version
 * 3.1.0 is written, one shared instance connects, then answers parameters from that file and
 * stores a password in it. Further instances, built with usb.device cleared or pointed at a
 * directory, must report their link errors through their listeners.
 */
package controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sample.Fx;

class KpdpControllerTest {
    static Path dir;
    static KpdpController kpdp;

    @BeforeAll
    static void connect() throws Exception {
        dir = Files.createTempDirectory("genset");
        System.setProperty("usb.device", dir.resolve("controller.properties").toString());
        Fx.device("3.1.0", false);
        // The controller is built on the JavaFX thread through Fx.call.
        kpdp = Fx.call(KpdpController::new);
        Fx.await("connected", kpdp::getIsConnected);
    }

    @Test
    void parametersAndPasswordComeFromTheController() throws Exception {
        assertEquals("SN123", kpdp.getParameter(1421));
        assertEquals("Battery Voltage", kpdp.getParameterDislayName(2014));
        assertEquals("V", kpdp.getParameterUnitName(2014));
        // The device file has no pdi.9999 key, so the display name is null.
        assertNull(kpdp.getParameterDislayName(9999));

        // answer[1] starts at -1 so the await below cannot pass before a respond code of 0
        // arrives.
        int[] answer = {0, -1};
        Fx.run(() -> kpdp.setOnServiceRespond((request, respond) -> {
            answer[0] = request;
            answer[1] = respond;
        }));
        int request = kpdp.setPassword(new byte[] {0x0a, (byte) 0xbc});
        Fx.await("the answer", () -> answer[0] == request && answer[1] == 0);
        // The hash bytes 0x0a and 0xbc are stored as hex, so the file must hold password=0abc.
        assertTrue(Files.readString(Path.of(System.getProperty("usb.device"))).contains("password=0abc"));
    }

    @Test
    void linkErrorsReachTheCallers() throws Exception {
        boolean[] seen = new boolean[3];
        // A new instance beside kpdp is expected to report a second instance and, with usb.device
        // cleared, USB not ready.
        System.clearProperty("usb.device");
        Fx.run(() -> {
            KpdpController second = new KpdpController();
            second.setOnSecondInstanceLaunch(event -> seen[0] = true);
            second.setOnUsbNotReady(event -> seen[1] = true);
        });
        Fx.await("second instance, USB not ready", () -> seen[0] && seen[1]);

        // A directory exists but cannot be read as a properties file, so loading it fails and the
        // adapter reports access denied.
        System.setProperty("usb.device", dir.toString());
        Fx.run(() -> new KpdpController().setOnUsbAccessDenied(event -> seen[2] = true));
        Fx.await("access denied", () -> seen[2]);
    }
}
