/*
 * Drives the JavaFX application from JUnit threads. The toolkit starts once when the class loads,
 * and tasks are handed to the JavaFX thread while the caller waits for their result or exception.
 * Conditions are polled on that thread until they hold, and the window is built from sample.fxml
 * as Main.start builds it, but on a new Stage. Private controller fields are read by reflection
 * and clicks are fired as synthetic mouse events. device writes the file the usbAdapter classes
 * read, so usb.device must be set first.
 */
package sample;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

// Runs the window in tests: the JavaFX thread, sample.fxml loaded as Main loads it, device files
public class Fx {
    static {
        // Platform.startup throws if the toolkit is already running; a static block runs once per
        // JVM however many test classes use Fx.
        Platform.startup(() -> { });
    }

    public static <T> T call(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Blocks until the JavaFX thread has run the task and rethrows its failure wrapped in an
        // ExecutionException; called from the JavaFX thread itself it would never return.
        return result.get();
    }

    public static void run(Runnable task) throws Exception {
        call(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Checks every 50 ms, up to 400 times, so about 20 seconds plus the checks' own time, then
     * fails naming what.
     */
    public static void await(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (call(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    public static Controller open() throws Exception {
        return call(() -> {
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("sample.fxml"));
            Parent root = loader.load();
            Controller controller = loader.getController();
            Stage stage = new Stage();
            controller.setStage(stage);
            stage.setScene(new Scene(root));
            stage.show();
            return controller;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared by the owner's own class; a missing name
            // becomes an IllegalStateException.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void click(Node node) {
        // A single primary-button click at (0, 0), marked synthesized, delivered straight to the
        // node's handlers with no press or release before it.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    // a device file for the usbAdapter stand-in, at the path that usb.device names
    public static Path device(String version, boolean bootloader) throws Exception {
        // Overwrites any file there; flashSeconds=1 makes a received image flash after one second
        // instead of the adapter's default 15.
        Path file = Path.of(System.getProperty("usb.device"));
        return Files.writeString(file, "version=" + version + "\nbootloader=" + bootloader + "\nflashSeconds=1\n"
                + "pdi.1001=RDC2\npdi.1421=SN123\npdi.10007=server01\npdi.4018=1\n"
                + "pdi.2014=13.8\npdi.2014.name=Battery Voltage\npdi.2014.unit=V\n");
    }
}
