// Stand-in for the installer's inventory API: the identity of an interim patch. Not the
// installer's code; see the README.
package oracle.sysman.oii.oiii;

public class OiiiOneoffInstallID {

  private final String id;

  OiiiOneoffInstallID(String id) {
    this.id = id;
  }

  /** The patch number. */
  public String getID() {
    return id;
  }
}
