// Stand-in for the installer's inventory API: the identity of an installed component. Not the
// installer's code; see the README.
package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiCompInstallID {

  private final String name;
  private final OiiiVersion version;
  private final int compType;

  /** Only the name, the version and the component type are kept by the stand-in. */
  public OiiiCompInstallID(String name, OiiiVersion version, Vector platforms,
                           OiiiVersion lowestVersion, int compType, int installType,
                           int releaseLevel) {
    this.name = name;
    this.version = version;
    this.compType = compType;
  }

  public String getName() {
    return name;
  }

  public OiiiVersion getVersion() {
    return version;
  }

  public int getCompType() {
    return compType;
  }

  /** A component replaces another of the same name, on any platform. */
  public boolean canReplace(OiiiCompInstallID other, String platform) {
    return name.equals(other.getName());
  }
}
