// Stand-in for the maker's kohler.oncue.IDevice: the genset controller connected
// over USB, as the host sees it (its state as the usbAdapter stand-in sent it).
package kohler.oncue;

public interface IDevice {
  boolean isBootloader();

  // a key of the device file, e.g. "version" or "pdi.1421"
  String getValue(String key);
}
