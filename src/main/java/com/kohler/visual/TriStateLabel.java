package com.kohler.visual;

import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

// A Label with a check mark: a green tick, a red cross, or nothing when not set
public class TriStateLabel extends Label {
  private TriStateLabelState state = TriStateLabelState.NOT_SET;

  public TriStateLabelState getState() {
    return state;
  }

  /**
   * NOT_SET shows no graphic. FAIL, and also a null state, shows a red cross, because only SUCCESS
   * picks the tick and green and only NOT_SET drops the mark.
   */
  public void setState(TriStateLabelState state) {
    this.state = state;
    Text mark = new Text(TriStateLabelState.SUCCESS == state ? "\u2714" : "\u2718");
    mark.setFill(TriStateLabelState.SUCCESS == state ? Color.GREEN : Color.RED);
    setGraphic(TriStateLabelState.NOT_SET == state ? null : mark);
  }
}
