// Stand-in for ControlsFX 8's org.controlsfx.dialog.Dialogs, which needs JavaFX 8:
// only the calls sample.Controller makes, handed on to JavaFX's own Alert and TextInputDialog.
package org.controlsfx.dialog;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextInputDialog;
import javafx.stage.Window;

public class Dialogs {
  private Window owner;
  private String title;
  private String masthead;
  private String message;

  public static Dialogs create() {
    return new Dialogs();
  }

  public Dialogs owner(Window owner) {
    this.owner = owner;
    return this;
  }

  public Dialogs title(String title) {
    this.title = title;
    return this;
  }

  public Dialogs masthead(String masthead) {
    this.masthead = masthead;
    return this;
  }

  public Dialogs message(String message) {
    this.message = message;
    return this;
  }

  public void showInformation() {
    show(new Alert(Alert.AlertType.INFORMATION));
  }

  public Optional<String> showTextInput() {
    return show(new TextInputDialog());
  }

  private <R> Optional<R> show(Dialog<R> dialog) {
    if (null != owner) {
      dialog.initOwner(owner);
    }
    dialog.setTitle(title);
    dialog.setHeaderText(masthead);
    dialog.setContentText(message);
    return dialog.showAndWait();
  }
}
