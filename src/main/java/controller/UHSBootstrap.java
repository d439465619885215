/*
 * For host localhost, first runs a local DeviceHost on the given port backed by the supplied
 * LocalService, then runs a UsbAdapter for the same host and port that reports to the status
 * listener.
 */
package controller;

import javax.usb.UsbException;

import kohler.oncue.DeviceHost;

import localService.LocalService;

import usbAdapter.IUsbStatusListener;
import usbAdapter.UsbAdapter;

public class UHSBootstrap implements Runnable {

  final String host;
  final int port;
  LocalService localService;
  IUsbStatusListener usbStatusListener;

  public UHSBootstrap(
      String host,
      int port,
      LocalService localService,
      IUsbStatusListener usbStatusListener) {
    this.host = host;
    this.port = port;
    this.localService = localService;
    this.usbStatusListener = usbStatusListener;
  }

  @Override
  public void run() {

    if ("localhost".equals(host)) {
      try {
        // create the local DeviceHost
        DeviceHost deviceHost = new DeviceHost(
            port,
            0,
            0,
            localService);
        // and run it
        deviceHost.run();
      }
      catch (Exception e) {
        // Any exception from the host is printed and the adapter is still started; the adapter
        // only starts once deviceHost.run() has returned or thrown.
        e.printStackTrace();
      }
    }

    // create the local UsbAdapter
    try {
      new UsbAdapter(
          host,
          port,
          usbStatusListener).run();
    }
    catch (UsbException e) {
      // Only UsbException is caught here; any other exception from the adapter ends this thread.
      e.printStackTrace();
    }

  }

}
