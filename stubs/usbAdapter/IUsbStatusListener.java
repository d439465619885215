// Stand-in for the maker's usbAdapter.IUsbStatusListener.
package usbAdapter;

public interface IUsbStatusListener {
  void usbNotReady();

  void attached();

  void detached();

  void accessObtained();

  void accessDenied();
}
