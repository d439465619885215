// Stand-in for the maker's kohler.oncue.DeviceHost: listens on localhost for the
// usbAdapter stand-in and hands each connection to the LocalService.
package kohler.oncue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import localService.LocalService;

public class DeviceHost {
  final int port;
  final LocalService localService;

  // the two middle arguments are not used by this stand-in
  public DeviceHost(int port, int readTimeout, int writeTimeout, LocalService localService) {
    this.port = port;
    this.localService = localService;
  }

  public void run() {
    final ServerSocket server;
    try {
      server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }
    catch (IOException e) {
      localService.bindToHostFailed();
      return;
    }
    Thread t = new Thread(new Runnable() {
      @Override public void run() {
        while (true) {
          try {
            localService.serve(server.accept());
          }
          catch (IOException e) {
            return;
          }
        }
      }
    }, "DeviceHost");
    t.setDaemon(true);
    t.start();
  }
}
