/*
 * Starts the JavaFX window: it loads sample.fxml, gives the primary stage to the Controller the
 * FXML creates, titles and shows it, and ends the whole JVM when the application stops.
 */
package sample;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage primaryStage) throws Exception {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("sample.fxml"));
        // The controller exists only after load() returns, so setStage has to follow it.
        Parent root = loader.load();
        ((Controller) loader.getController()).setStage(primaryStage);
        primaryStage.setTitle("Genset Firmware Updater");
        primaryStage.setScene(new Scene(root));
        primaryStage.show();
    }

    @Override
    public void stop() {
        // KpdpController's USB thread never ends by itself
        System.exit(0);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
