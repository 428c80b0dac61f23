// Stand-in for the installer's inventory API: a component installed in a home. Not the
// installer's code; see the README.
package oracle.sysman.oii.oiii;

public class OiiiCompInvEntry {

  private final OiiiCompInstallID id;

  OiiiCompInvEntry(OiiiCompInstallID id) {
    this.id = id;
  }

  public String getName() {
    return id.getName();
  }

  public OiiiVersion getVersion() {
    return id.getVersion();
  }

  public OiiiCompInstallID getCompInstallID() {
    return id;
  }
}
