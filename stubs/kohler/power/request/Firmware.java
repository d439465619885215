// Stand-in for the maker's kohler.power.request.Firmware: a firmware image whose
// first line is "<product id> <major.minor.build>", the payload following.
package kohler.power.request;

import java.nio.charset.StandardCharsets;

import kohler.oncue.IDevice;

public class Firmware {
  private byte[] data;

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public String getVersion() {
    String[] header = header();
    return null == header ? null : header[1];
  }

  // 1: not decided yet, 0: compatible, -1: not compatible
  public int isCompatableWith(IDevice device) {
    if (null == device || null == data) {
      return 1;
    }
    String[] header = header();
    return null != header && header[0].equals(device.getValue("pdi.1001")) ? 0 : -1;
  }

  private String[] header() {
    if (null == data) {
      return null;
    }
    int end = 0;
    while (end < data.length && data[end] != '\n') {
      end++;
    }
    String[] header = new String(data, 0, end, StandardCharsets.ISO_8859_1).trim().split(" ");
    return header.length == 2 && header[1].matches("\\d+\\.\\d+\\.\\d+") ? header : null;
  }
}
