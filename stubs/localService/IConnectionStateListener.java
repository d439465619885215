// Stand-in for the maker's localService.IConnectionStateListener.
package localService;

public interface IConnectionStateListener {
  void connecting();

  void connected();

  void disconnected();

  void bindToHostFailed();

  void readTimeOut();

  void serviceRespond(int request, int respond);
}
