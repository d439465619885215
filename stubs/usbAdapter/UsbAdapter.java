// Stand-in for the maker's usbAdapter.UsbAdapter and the genset controller behind it.
// The controller is a properties file whose path is the system property usb.device
// (sample: stubs/controller.properties): it is plugged in while the file is there.
// The adapter polls it, sends its state to the host (see localService.LocalService),
// flashes received firmware and stores a received password in it.
package usbAdapter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Base64;
import java.util.Properties;

import javax.usb.UsbException;

import kohler.power.request.Firmware;

public class UsbAdapter {
  final String host;
  final int port;
  final IUsbStatusListener listener;
  File file;
  Socket socket;
  PrintWriter out;
  byte[] image;
  long flashAt;

  public UsbAdapter(String host, int port, IUsbStatusListener listener) {
    this.host = host;
    this.port = port;
    this.listener = listener;
  }

  public void run() throws UsbException {
    String path = System.getProperty("usb.device");
    if (null == path) {
      listener.usbNotReady();
      return;
    }
    file = new File(path);
    boolean attached = false;
    boolean denied = false;
    while (true) {
      if (!file.exists()) {
        if (attached) {
          attached = false;
          synchronized (this) {
            image = null;
            close();
          }
          listener.detached();
        }
      } else {
        if (!attached) {
          attached = true;
          denied = false;
          listener.attached();
        }
        synchronized (this) {
          if (null == socket && !denied) {
            Properties device = null;
            try {
              device = load();
            }
            catch (IOException e) {
              denied = true;
              listener.accessDenied();
            }
            if (null != device) {
              listener.accessObtained();
              try {
                connect(device);
              }
              catch (IOException e) {
                // the host is not listening yet: try again
              }
            }
          }
          if (null != image && System.currentTimeMillis() >= flashAt) {
            flash();
          }
        }
      }
      try {
        Thread.sleep(500);
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }

  Properties load() throws IOException {
    Properties device = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      device.load(in);
    }
    return device;
  }

  void store(Properties device) {
    try (OutputStream o = new FileOutputStream(file)) {
      device.store(o, null);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  void connect(Properties device) throws IOException {
    final Socket s = new Socket(host, port);
    socket = s;
    out = new PrintWriter(s.getOutputStream(), true);
    ByteArrayOutputStream state = new ByteArrayOutputStream();
    device.store(state, null);
    out.println("state " + Base64.getEncoder().encodeToString(state.toByteArray()));
    Thread t = new Thread(new Runnable() {
      @Override public void run() {
        try {
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
          String line;
          while (null != (line = in.readLine())) {
            receive(s, line.split(" "));
          }
        }
        catch (IOException e) {
          // closed
        }
      }
    }, "UsbAdapter");
    t.setDaemon(true);
    t.start();
  }

  synchronized void receive(Socket s, String[] words) throws IOException {
    if (s != socket) {
      return;
    }
    if ("firmware".equals(words[0])) {
      image = Base64.getDecoder().decode(words[1]);
      flashAt = System.currentTimeMillis() + 1000L * Integer.parseInt(load().getProperty("flashSeconds", "15"));
      out.println("bootloader");
    } else if ("password".equals(words[0])) {
      Properties device = load();
      device.setProperty("password", words.length > 2 ? words[2] : "");
      store(device);
      out.println("respond " + words[1] + " 0");
    }
  }

  // the image is written, then the controller restarts
  void flash() {
    Firmware firmware = new Firmware();
    firmware.setData(image);
    image = null;
    try {
      Properties device = load();
      device.setProperty("version", firmware.getVersion());
      device.setProperty("bootloader", "false");
      store(device);
      close();
      connect(device);
    }
    catch (IOException e) {
      close();
    }
  }

  void close() {
    if (null != socket) {
      try {
        socket.close();
      }
      catch (IOException e) {
        // already closed
      }
      socket = null;
    }
  }
}
