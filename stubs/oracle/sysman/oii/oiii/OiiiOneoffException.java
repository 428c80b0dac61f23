// Stand-in for the installer's inventory API: an interim patch that the inventory lacks. Not
// the installer's code; see the README.
package oracle.sysman.oii.oiii;

public class OiiiOneoffException extends Exception {

  public OiiiOneoffException(String message) {
    super(message);
  }
}
