// Stand-in for the installer's inventory API: release levels, of which the stand-in knows only
// the default. Not the installer's code; see the README.
package oracle.sysman.oii.oiii;

public class OiiiReleaseLevels {

  public static int DefaultReleaseLevel() {
    return 0;
  }
}
