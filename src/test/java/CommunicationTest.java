/*
 * Tests the window's communication check end to end against a local GensetServer. The setup writes
 * a device file with serial SN123, opens the window on its third tab and waits for the USB link.
 * Each test points the genset.server property at a fresh server, clicks the tab's first control
 * and reads the USB, internet and server check labels. Both tests share the controller opened once
 * in openCommunicationTest.
 */
import static com.kohler.visual.TriStateLabelState.FAIL;
import static com.kohler.visual.TriStateLabelState.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.kohler.visual.TriStateLabel;
import com.sun.net.httpserver.HttpServer;

import controller.KpdpController;

import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sample.Controller;
import sample.Fx;

// in the default package, beside the Genset Server stand-in
class CommunicationTest {
    static Controller controller;

    @BeforeAll
    static void openCommunicationTest() throws Exception {
        // usb.device must name the file before Fx.device writes it and before the window opens; a
        // fresh temp directory keeps runs apart.
        System.setProperty("usb.device", Files.createTempDirectory("genset").resolve("controller.properties").toString());
        Fx.device("3.1.0", false);
        controller = Fx.open();
        // Index 2 is the tab whose VBox holds the start control as its first child, which
        // startTest relies on.
        Fx.run(() -> ((TabPane) Fx.get(controller, "viewTabs")).getSelectionModel().select(2));
        // Waits up to 400 polls of 50 ms, about 20 seconds, for the link.
        Fx.await("connected", () -> ((KpdpController) Fx.get(controller, "kpdpController")).getIsConnected());
    }

    // the start button, then the three checks
    static List<Object> startTest(HttpServer server) throws Exception {
        // Port 0 lets the system pick a free port, so the real port is read back from the server's
        // address.
        System.setProperty("genset.server", "http://localhost:" + server.getAddress().getPort());
        // Click and reads run in one task on the JavaFX thread, and fireEvent runs the handlers
        // before returning, so the states read are those the click left.
        return Fx.call(() -> {
            TabPane tabs = Fx.get(controller, "viewTabs");
            Fx.click(((VBox) tabs.getTabs().get(2).getContent()).getChildren().get(0));
            return List.of(((TriStateLabel) Fx.get(controller, "usbCommunication")).getState(),
                    ((TriStateLabel) Fx.get(controller, "internetCommunication")).getState(),
                    ((TriStateLabel) Fx.get(controller, "gensetServerCommunication")).getState());
        });
    }

    @Test
    void gensetKnownToTheServerPassesEveryCheck() throws Exception {
        assertEquals(List.of(SUCCESS, SUCCESS, SUCCESS), startTest(GensetServer.start(0, "SN123")));
        assertEquals("Serial Number: SN123\nServer Name: server01\nNetwork Connection Established:true",
                Fx.call(((TextArea) Fx.get(controller, "deviceSummary"))::getText));
        // The second server knows only OTHER, so SN123 is unknown to it and only the server check
        // fails.
        assertEquals(List.of(SUCCESS, SUCCESS, FAIL), startTest(GensetServer.start(0, "OTHER")));
    }

    @Test
    void unreachableServerFailsTheInternetAndServerChecks() throws Exception {
        // Stopping the server at once leaves a port nobody listens on, so both network checks fail
        // while USB still passes.
        HttpServer gone = GensetServer.start(0);
        gone.stop(0);
        assertEquals(List.of(SUCCESS, FAIL, FAIL), startTest(gone));
    }
}
