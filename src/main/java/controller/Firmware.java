/*
 * Holds a firmware image, read from a file path or set directly, inside a request-side Firmware
 * object, and reports its version and its compatibility with a chosen target device. Each change
 * of data or target calls the one registered handler with a null event, so a listener can re-read
 * version and compatibility.
 */
package controller;

import javafx.event.EventHandler;

import kohler.oncue.IDevice;

public class Firmware {
  String fileFullPath;

  EventHandler changed;

  kohler.power.request.Firmware firmware = new kohler.power.request.Firmware();

  IDevice targetDevice;

  public void setOnChanged(EventHandler eh) {
    changed = eh;
  }

  public String getFileFullPath() {
    return fileFullPath;
  }

  public void setFileFullPath(String fileFullPath) {
    this.fileFullPath = fileFullPath;
    this.setData(Helper.read(fileFullPath));
  }

  public byte[] getData() {
    return firmware.getData();
  }

  public void setData(byte[] data) {
    firmware.setData(data);
    if (null != changed) {
      changed.handle(null);
    }
  }

  public String getVersion() {
    return firmware.getVersion();
  }

  public void setTargetDevice(IDevice device) {
    targetDevice = device;
    if (null != changed) {
      changed.handle(null);
    }
  }
  
  public int getCompatibility(){
    return firmware.isCompatableWith(targetDevice);
  }
}
