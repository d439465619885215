// Stand-in for the maker's localService.Device: the genset controller's
// parameters and requests, through its LocalService.
package localService;

import java.util.Base64;
import java.util.HexFormat;

import kohler.oncue.IDevice;
import kohler.oncue.midtierservice.ADataBaseConnection;

public class Device {
  private final LocalService localService = new LocalService();

  public LocalService getLocalService() {
    return localService;
  }

  public void subscribeConnectionState(IConnectionStateListener listener) {
    localService.subscribe(listener);
  }

  public String getVersion() {
    return value("version");
  }

  public String getParameter(int pdiid) {
    return value("pdi." + pdiid);
  }

  public ADataBaseConnection.PdiType getParameterDescription(int pdiid) {
    if (null == getParameter(pdiid)) {
      return null;
    }
    return new ADataBaseConnection.PdiType(value("pdi." + pdiid + ".name"), value("pdi." + pdiid + ".unit"));
  }

  public void updateFirmware(byte[] firmware) {
    localService.send("firmware " + Base64.getEncoder().encodeToString(firmware));
  }

  public int setPassword(byte[] passwordHash) {
    int request = localService.nextRequest();
    localService.send("password " + request + " " + HexFormat.of().formatHex(passwordHash));
    return request;
  }

  private String value(String key) {
    IDevice device = localService.getDevice();
    return null == device ? null : device.getValue(key);
  }
}
