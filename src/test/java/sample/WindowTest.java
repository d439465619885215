package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Year;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;

class WindowTest {

    @Test
    void gettingStartedSlidesThroughThePicturesThenOpensUpdateFirmware() throws Exception {
        Controller controller = Fx.open();
        TabPane tabs = Fx.get(controller, "viewTabs");
        Button next = Fx.get(controller, "nextBtn");
        HBox pictures = Fx.get(controller, "imgContainer");
        assertEquals(3, Fx.call(() -> pictures.getChildren().size()));

        for (int picture = 1; picture <= 2; picture++) {
            Fx.run(next::fire);
            // Picture 2 sits at -715 and picture 3 at -1430; Next is enabled again once the slide
            // has finished.
            double x = -715 * picture;
            Fx.await("picture " + (picture + 1), () -> !next.isDisable() && pictures.getTranslateX() == x);
        }
        assertEquals("Finish", Fx.call(next::getText));

        Fx.run(next::fire);
        assertEquals("updateFirmware", Fx.call(() -> tabs.getSelectionModel().getSelectedItem().getId()));

        Fx.run(() -> tabs.getSelectionModel().select(0));
        Fx.await("the first picture", () -> pictures.getTranslateX() == 0);
        assertEquals("Next>", Fx.call(next::getText));
    }

    @Test
    void aboutShowsVersionAndCopyrightYear() throws Exception {
        Controller controller = Fx.open();
        TabPane tabs = Fx.get(controller, "viewTabs");
        Fx.run(() -> tabs.getSelectionModel().select(3));

        assertTrue(Fx.<String>call(((Label) Fx.get(controller, "aboutVersion"))::getText).startsWith("Version: "));
        // Year.now() is taken when the assertion runs, so the label must carry the current year.
        assertEquals(Year.now() + " Acme Generator Works", Fx.call(((Label) Fx.get(controller, "copyrightYearLabel"))::getText));
    }
}
