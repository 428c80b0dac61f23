// Stand-in for the installer's inventory API: the components of one home. Not the installer's
// code; see the README.
package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiAreaInventory {

  protected final int homeIdx;
  protected final Vector comps = new Vector();

  protected OiiiAreaInventory(int homeIdx) {
    this.homeIdx = homeIdx;
  }

  public Vector getAllCompsVect(int homeIdx) {
    return (homeIdx == this.homeIdx) ? new Vector(comps) : new Vector();
  }

  public Vector getCompInvEntries(String name, int homeIdx) {
    Vector found = new Vector();
    for (Object o : getAllCompsVect(homeIdx)) {
      if (((OiiiCompInvEntry)o).getName().equals(name))
        found.add(o);
    }
    return found;
  }
}
