// Stand-in for the installer's inventory API: an interim patch, its base components and its
// bugs, from a oneoff element of comps.xml. Not the installer's code; see the README.
package oracle.sysman.oii.oiii;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OiiiOneoffInvEntry {

  private final OiiiOneoffInstallID id;
  private final Vector baseComps = new Vector();
  private final ArrayList bugs = new ArrayList();

  OiiiOneoffInvEntry(Element oneoff) {
    id = new OiiiOneoffInstallID(oneoff.getAttribute("id"));
    NodeList list = oneoff.getElementsByTagName("base_comp");
    for (int i = 0; i < list.getLength(); i++)
      baseComps.add(new OiiiCompIdOhPair(OiiiInstallInventory.compID((Element)list.item(i))));
    list = oneoff.getElementsByTagName("bug");
    for (int i = 0; i < list.getLength(); i++)
      bugs.add(((Element)list.item(i)).getAttribute("number"));
  }

  public OiiiOneoffInstallID getID() {
    return id;
  }

  public Vector getBaseComps() {
    return baseComps;
  }

  public AbstractList getBugs() {
    return bugs;
  }
}
