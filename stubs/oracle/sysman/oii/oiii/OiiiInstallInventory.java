// Stand-in for the installer's inventory API: a home's components and interim patches, parsed
// from the home_inventory element of comps.xml. Not the installer's code; see the README.
package oracle.sysman.oii.oiii;

import java.util.Vector;

import oracle.sysman.oii.oiix.OiixPlatform;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OiiiInstallInventory extends OiiiAreaInventory {

  private final Vector oneoffs = new Vector();

  public OiiiInstallInventory(Element root, String oracleHome) throws Exception {
    super(Integer.parseInt(root.getAttribute("idx")));
    NodeList list = root.getElementsByTagName("comp");
    for (int i = 0; i < list.getLength(); i++)
      comps.add(new OiiiCompInvEntry(compID((Element)list.item(i))));
    list = root.getElementsByTagName("oneoff");
    for (int i = 0; i < list.getLength(); i++)
      oneoffs.add(new OiiiInstallOneoffInvEntry((Element)list.item(i), oracleHome));
  }

  /** The install ID of a comp or base_comp element; a missing type gives 0. */
  static OiiiCompInstallID compID(Element e) {
    int type = e.hasAttribute("type") ? Integer.parseInt(e.getAttribute("type")) : 0;
    return new OiiiCompInstallID(e.getAttribute("name"), new OiiiVersion(e.getAttribute("version")),
                                 OiixPlatform.getCurrentPlatformVector(), new OiiiVersion("0"),
                                 type, 0, OiiiReleaseLevels.DefaultReleaseLevel());
  }

  public Vector getAllOneoffInvEntries(int homeIdx) {
    return (homeIdx == this.homeIdx) ? new Vector(oneoffs) : new Vector();
  }

  public OiiiOneoffInvEntry getOneoffInvEntry(String id) throws OiiiOneoffException {
    for (Object o : oneoffs) {
      OiiiOneoffInvEntry entry = (OiiiOneoffInvEntry)o;
      if (entry.getID().getID().equals(id))
        return entry;
    }
    throw new OiiiOneoffException("No interim patch " + id + " in the inventory");
  }
}
