/*
 * Tests the Update Firmware tab through the window. A device file at usb.device is the connected
 * controller. plug deletes and rewrites it, then waits for the cable label and the shown version
 * to follow. choose writes a firmware image headed by the given line, sets it on the window's
 * Firmware object and returns the last log line. The window, its widgets and the temp directory
 * are opened once and shared, so each test plugs in the device it needs first.
 */
package sample;

import static com.kohler.visual.TriStateLabelState.FAIL;
import static com.kohler.visual.TriStateLabelState.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kohler.visual.TriStateLabel;

import controller.Firmware;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UpdateFirmwareTest {
    static Path dir;
    static Controller controller;
    static TriStateLabel cable;
    static Label firmwareVersion;
    static TextArea log;
    static Button load;

    @BeforeAll
    static void openUpdateFirmware() throws Exception {
        // No device file is written here, so the window opens with nothing plugged in.
        dir = Files.createTempDirectory("genset");
        System.setProperty("usb.device", dir.resolve("controller.properties").toString());
        controller = Fx.open();
        cable = Fx.get(controller, "connectLaptopToController");
        firmwareVersion = Fx.get(controller, "firmwareVersion");
        log = Fx.get(controller, "txtLog");
        load = Fx.get(controller, "loadFirmwareBtn");
        Fx.run(() -> ((TabPane) Fx.get(controller, "viewTabs")).getSelectionModel().select(1));
    }

    static void plug(String version, boolean bootloader) throws Exception {
        // The unplug is awaited only when a file was deleted, since otherwise the label need not
        // change.
        if (Files.deleteIfExists(Path.of(System.getProperty("usb.device")))) {
            Fx.await("unplugged", () -> cable.getState() == FAIL);
        }
        Fx.device(version, bootloader);
        // Waiting for the version as well makes sure the window has read the new file, not just
        // noticed one appear.
        Fx.await("plugged in", () -> cable.getState() == SUCCESS && version.equals(firmwareVersion.getText()));
    }

    // as onChooseFirmware does with the file chosen
    static String choose(String header) throws Exception {
        // The header goes on the first line, followed by a payload line.
        Path image = Files.writeString(Files.createTempFile(dir, "firmware", ".bin"), header + "\nPAYLOAD");
        Fx.run(() -> ((Firmware) Fx.get(controller, "firmware")).setFileFullPath(image.toString()));
        return Fx.call(() -> {
            // The last log line is the verdict the window wrote for this choice.
            String[] lines = log.getText().split("\n");
            return lines[lines.length - 1];
        });
    }

    /**
     * Reads the label's field directly; callers wrap it in Fx.call so it runs on the JavaFX
     * thread.
     */
    static boolean state(String label, Object state) {
        return ((TriStateLabel) Fx.get(controller, label)).getState() == state;
    }

    @Test
    void controllerConnectsDisconnectsAndReconnects() throws Exception {
        // Clearing first means the contains check below sees only what this plug logged.
        Fx.run(log::clear);
        plug("3.1.0", false);
        assertTrue(Fx.call(log::getText).contains("Connecting controller..."));

        Fx.run(log::clear);
        // Moving the file away unplugs the controller but keeps its contents, so moving it back
        // plugs the same device in again.
        Files.move(Path.of(System.getProperty("usb.device")), dir.resolve("away"));
        Fx.await("unplugged", () -> cable.getState() == FAIL);
        assertTrue(Fx.call(log::getText).contains("Please connect your laptop to the generator controller with a USB A to USB mini-B cable"));

        Files.move(dir.resolve("away"), Path.of(System.getProperty("usb.device")));
        Fx.await("plugged in again", () -> cable.getState() == SUCCESS);
    }

    @Test
    void chosenFirmwareMustFitTheControllersProductAndBeAnUpgrade() throws Exception {
        plug("3.1.0", false);
        String compatible = "Selected firmware is compatible with controller";
        String notCompatible = "Selected firmware file is not compatible with controller - please choose a different one";

        // RDC2 matches pdi.1001 from Fx.device and 3.2.0 is newer than 3.1.0, so loading is
        // enabled.
        assertEquals(compatible, choose("RDC2 3.2.0"));
        assertEquals("3.2.0", Fx.call(((Label) Fx.get(controller, "selectedFirmwareVersion"))::getText));
        assertTrue(Fx.call(() -> !load.isDisable() && state("firmwareUpgrade", SUCCESS)));

        // XYZ1 is another product, so the file is rejected and loading disabled.
        assertEquals(notCompatible, choose("XYZ1 3.2.0"));
        assertTrue(Fx.call(() -> load.isDisable() && state("compatibleFirmware", FAIL)));

        // Same product but 3.0.0 is older than 3.1.0: compatible, yet not an upgrade.
        assertEquals(compatible, choose("RDC2 3.0.0"));
        assertTrue(Fx.call(() -> load.isDisable() && state("firmwareUpgrade", FAIL)));

        // Three words instead of a product and an x.y.z version give no usable header, so the file
        // counts as incompatible.
        assertEquals(notCompatible, choose("no first line"));
        assertTrue(Fx.call(() -> load.isDisable() && state("compatibleFirmware", FAIL)));
    }

    @Test
    void loadedFirmwareIsFlashedAndTheControllerRestarts() throws Exception {
        plug("3.1.0", true);
        choose("RDC2 3.0.0");
        // in bootloader mode an older image may be loaded too
        assertFalse(Fx.call(load::isDisable));
        Fx.run(log::clear);

        Fx.run(() -> Fx.click(load));
        Fx.await("the restart", () -> log.getText().contains("Firmware Updated Successfully"));
        // After flashing, the adapter stores the image's version and reconnects, so the window
        // must show 3.0.0.
        Fx.await("the new version", () -> "3.0.0".equals(firmwareVersion.getText()));
        String device = Files.readString(Path.of(System.getProperty("usb.device")));
        // Read straight from disk to check what the adapter stored, not what the window shows.
        assertTrue(device.contains("version=3.0.0") && device.contains("bootloader=false"));
    }

    @Test
    void loadingOutsideBootloaderModeKeepsTheWindowAnswering() throws Exception {
        plug("3.1.0", false);
        choose("RDC2 3.2.0");
        Fx.run(log::clear);

        long start = System.currentTimeMillis();
        // The click is queued with runLater rather than waited for, so this thread goes on to the
        // await at once.
        Platform.runLater(() -> Fx.click(load));
        Fx.await("the restart", () -> log.getText().contains("Firmware Updated Successfully"));
        // With flashSeconds=1 the flash itself takes about a second, so 10 seconds bounds the time
        // the whole load may take.
        assertTrue(System.currentTimeMillis() - start < 10000);
    }
}
