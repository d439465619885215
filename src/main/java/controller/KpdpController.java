/*
 * Bridges the local device service to a JavaFX interface by tracking connecting, connected and
 * firmware-update state and turning device and USB callbacks into handler calls. Each callback is
 * moved onto the JavaFX application thread with Platform.runLater, so the state flags and handlers
 * are touched there. The constructor also starts a background thread that hosts the local device
 * service and the USB adapter. Parameter getters read values by numeric id from the device, and
 * display and unit names from its parameter description.
 */
package controller;

import javafx.application.Platform;
import javafx.event.EventHandler;

import kohler.oncue.IDevice;
import kohler.oncue.midtierservice.ADataBaseConnection;

import localService.Device;
import localService.IConnectionStateListener;

import usbAdapter.IUsbStatusListener;

public class KpdpController {
  
  private Device device;
  /**
   * No callback sets both isConnected and isConnecting to true. Disconnected clears both,
   * connecting and connected each set one and clear the other.
   */
  private boolean isConnected = false;
  private boolean isConnecting = false;
  /**
   * Set by updateFirmware and cleared by the next connecting callback, which treats the device's
   * reconnect as the end of the update.
   */
  private boolean isUpdatingFirmware = false;
  
  //onConnect event handler
  EventHandler onConnect;
  
  //onDisconnect event handler
  EventHandler onDisconnect;
  
  //onConnecting event handler
  EventHandler onConnecting;

  //onFirmwareUpdateComplete event handler
  EventHandler onFirmwareUpdateComplete;
  
  //onUsbAccessDenied event handler
  EventHandler onUsbAccessDenied;
  
  //onUsbNotReady event handler
  EventHandler onUsbNotReady;
  
  //onSecondInstanceLaunch event handler
  EventHandler onSecondInstanceLaunch;

  //onServiceRespond event handler
  ServiceRespondEventHandler onServiceRespond;
  
  /**
   * The handler fields are still null when these callbacks are registered, so events arriving
   * before the setters run are dropped by the null checks.
   */
  public KpdpController() {

    // initialize
    device = new Device();
    device.subscribeConnectionState(new IConnectionStateListener() {
      @Override
      public void disconnected() {
        Platform.runLater(new Runnable() {
          @Override public void run() {
            isConnecting = false;
            isConnected = false;
            if (null != onDisconnect) {
              onDisconnect.handle(null);
            }
          }
        });
      }
      
      @Override
      public void bindToHostFailed() {
        Platform.runLater(new Runnable() {
          @Override public void run() {
            if (null != onSecondInstanceLaunch) {
              onSecondInstanceLaunch.handle(null);
            }
          }
        });
      }
      
      // A read timeout fires the disconnect handler but, unlike disconnected(), leaves isConnected
      // and isConnecting as they were.
      @Override
      public void readTimeOut() {
        Platform.runLater(new Runnable() {
          @Override public void run() {
            if (null != onDisconnect) {
              onDisconnect.handle(null);
            }
          }
        });
      }
      
      @Override
      public void serviceRespond(int request, int respond){
        Platform.runLater(new Runnable() {
          @Override public void run() {
            if (null != onServiceRespond) {
              onServiceRespond.handle(request, respond);
            }
          }
        });
      }
      
      @Override
      public void connecting() {
        Platform.runLater(new Runnable() {
          @Override public void run() {
            isConnecting = true;
            isConnected = false;
            if (null != onConnecting) {
              onConnecting.handle(null);
            }
            // A device that starts reconnecting during an update is taken to have finished it. The
            // completion handler fires once, and clearing the flag keeps later reconnects from
            // firing it again.
            if (isUpdatingFirmware) {
              if (null != onFirmwareUpdateComplete)
                onFirmwareUpdateComplete.handle(null);
              isUpdatingFirmware = false;
            }
          }
        });
      }
      
      @Override
      public void connected() {
        Platform.runLater(new Runnable() {
          @Override public void run() {
            isConnected = true;
            isConnecting = false;
            if (null != onConnect) {
              onConnect.handle(null);
            }
          }
        });
      }
    });
    
    // Runs the device host for localhost port 5254 on its own thread, sharing the device's
    // LocalService, so the constructor returns without waiting. Only usbNotReady and accessDenied
    // reach handlers, and the other USB events are ignored.
    new Thread(new UHSBootstrap(
        "localhost",
        5254,
        device.getLocalService(),
        new IUsbStatusListener() {
          @Override public void usbNotReady() {
            Platform.runLater(new Runnable() {
              @Override public void run() {
                if (null != onUsbNotReady) {
                  onUsbNotReady.handle(null);
                }
              }
            });
          }
          @Override public void detached() {
          }
          @Override public void attached() {
          }
          @Override public void accessObtained() {
          }
          @Override public void accessDenied() {
            Platform.runLater(new Runnable() {
              @Override public void run() {
                if (null != onUsbAccessDenied) {
                  onUsbAccessDenied.handle(null);
                }
              }
            });
          }
        })).start();
  }
  
  public void setOnConnect(EventHandler eh) {
    onConnect = eh;
  }

  public void setOnConnecting(EventHandler eh) {
    onConnecting = eh;
  }

  
  public void setOnDisconnect(EventHandler eh) {
    onDisconnect = eh;
  }
  
  public void setOnUsbAccessDenied(EventHandler eh) {
    onUsbAccessDenied = eh;
  }
  
  public void setOnUsbNotReady(EventHandler eh) {
    onUsbNotReady = eh;
  }
  
  public void setOnServiceRespond(ServiceRespondEventHandler eh){
    onServiceRespond = eh;
  }
  
  public void setOnSecondInstanceLaunch(EventHandler eh) {
    onSecondInstanceLaunch = eh;
  }

  public String getVersion(){
    return device.getVersion();
  }
  
  public Boolean isBootloaderMode() {
    return device.getLocalService().isBootloaderMode();
  }

  /**
   * The handler is stored before the update starts, and the flag is set after
   * device.updateFirmware returns. Completion is signalled later by the connecting callback, not
   * by this method.
   */
  public void updateFirmware(byte[] firmware, EventHandler eh) {
    onFirmwareUpdateComplete = eh;
    device.updateFirmware(firmware);
    isUpdatingFirmware = true;
  }
  
  /**
   * Returns the status code the device gives for the password change unchanged.
   */
  public int setPassword(byte[] passwordHash) {
    return device.setPassword(passwordHash);
  }
  
  public boolean getIsUpdatingFirmware() {
    return isUpdatingFirmware;
  }

  public IDevice getDevice() {
    return device.getLocalService().getDevice();
  }
  
  public String getParameterValue(int pdiid) {
    return device.getParameter(pdiid);
  }

  public String getParameterDislayName(int pdiid) {
    ADataBaseConnection.PdiType  p = device.getParameterDescription(pdiid);
    // Both name getters return null when the device has no description for the id.
    if(null == p) return null;
    return p.getDisplayName();
  }

  public String getParameterUnitName(int pdiid) {
    ADataBaseConnection.PdiType  p = device.getParameterDescription(pdiid);
    if (null == p)
      return null;
    return p.getUnitName();
  }
  
  public boolean getIsConnecting() {
    return isConnecting;
  }
  
  /**
   * These setters overwrite flags that the connection callbacks otherwise keep, and the next
   * callback overwrites them again.
   */
  public void setIsConnecting(boolean isConnecting) {
    this.isConnecting = isConnecting;
  }
  
  /**
   * The fixed ids below are read through getParameterValue, which returns the device's string for
   * that id.
   */
  public String getSerialNumber(){
    return getParameterValue(1421);
  }

  public String getServerName(){
    return getParameterValue(10007);
  }
  
  public String getProductId(){
    return getParameterValue(1001);
  }
  
  public boolean getMediaConnected(){
    String value = getParameterValue(4019);
    // Only the string "1", compared without case, gives true; null or any other value gives false.
    // The same test is used for the network flag.
    return "1".equalsIgnoreCase(value);
  }
  
  public boolean getNetworkConnectionEstablished(){
    String value = getParameterValue(4018);
    return "1".equalsIgnoreCase(value);
  }
  
  public boolean getIsConnected() {
    return isConnected;
  }
  
  public String getParameter(int pdiid) {
    return device.getParameter(pdiid);
  }

  public void setIsConnected(boolean isConnected) {
    this.isConnected = isConnected;
  }

}
