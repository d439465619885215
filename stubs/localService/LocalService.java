// Stand-in for the maker's localService.LocalService: the host's end of the link
// to the genset controller, served by kohler.oncue.DeviceHost. Line protocol:
// the usbAdapter stand-in sends "state <base64 of the device file>", "bootloader"
// and "respond <request> <code>"; the host sends "firmware <base64 image>" and
// "password <request> <hex>".
package localService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import kohler.oncue.IDevice;

public class LocalService {
  private final List<IConnectionStateListener> listeners = new CopyOnWriteArrayList<IConnectionStateListener>();
  private volatile Properties state;
  private volatile PrintWriter out;
  private int requests = 0;

  void subscribe(IConnectionStateListener listener) {
    listeners.add(listener);
  }

  public Boolean isBootloaderMode() {
    IDevice device = getDevice();
    return null != device && device.isBootloader();
  }

  public IDevice getDevice() {
    final Properties device = state;
    if (null == device) {
      return null;
    }
    return new IDevice() {
      @Override public boolean isBootloader() {
        return Boolean.parseBoolean(device.getProperty("bootloader"));
      }
      @Override public String getValue(String key) {
        return device.getProperty(key);
      }
    };
  }

  public void bindToHostFailed() {
    for (IConnectionStateListener l : listeners) {
      l.bindToHostFailed();
    }
  }

  // serves one connection of the adapter until it closes
  public void serve(Socket socket) {
    for (IConnectionStateListener l : listeners) {
      l.connecting();
    }
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      out = new PrintWriter(socket.getOutputStream(), true);
      String line;
      while (null != (line = in.readLine())) {
        String[] words = line.split(" ");
        if ("state".equals(words[0])) {
          Properties device = new Properties();
          device.load(new ByteArrayInputStream(Base64.getDecoder().decode(words[1])));
          state = device;
          for (IConnectionStateListener l : listeners) {
            l.connected();
          }
        } else if ("bootloader".equals(words[0]) && null != state) {
          state.setProperty("bootloader", "true");
        } else if ("respond".equals(words[0])) {
          for (IConnectionStateListener l : listeners) {
            l.serviceRespond(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
          }
        }
      }
      socket.close();
    }
    catch (IOException e) {
      // the connection is gone
    }
    out = null;
    state = null;
    for (IConnectionStateListener l : listeners) {
      l.disconnected();
    }
  }

  void send(String line) {
    PrintWriter o = out;
    if (null != o) {
      o.println(line);
    }
  }

  synchronized int nextRequest() {
    return ++requests;
  }
}
