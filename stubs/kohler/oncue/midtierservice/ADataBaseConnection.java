// Stand-in for the maker's kohler.oncue.midtierservice.ADataBaseConnection:
// only its PdiType, a parameter's display name and unit.
package kohler.oncue.midtierservice;

public abstract class ADataBaseConnection {

  public static class PdiType {
    private final String displayName;
    private final String unitName;

    public PdiType(String displayName, String unitName) {
      this.displayName = displayName;
      this.unitName = unitName;
    }

    public String getDisplayName() {
      return displayName;
    }

    public String getUnitName() {
      return unitName;
    }
  }
}
