// Stand-in for the installer's inventory API: a component that an interim patch is based on.
// Not the installer's code; see the README.
package oracle.sysman.oii.oiii;

public class OiiiCompIdOhPair {

  private final OiiiCompInstallID compID;

  OiiiCompIdOhPair(OiiiCompInstallID compID) {
    this.compID = compID;
  }

  public OiiiCompInstallID getCompID() {
    return compID;
  }
}
