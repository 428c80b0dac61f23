// Stand-in for the installer's inventory API: the index and the cluster nodes of a home, from
// the home_inventory element of comps.xml. Not the installer's code; see the README.
package oracle.sysman.oii.oiii;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OiiiOracleHomeInfo {

  private final int index;
  private String[] nodeList = null;  // null when the home is on no cluster
  private String localNode = null;

  public OiiiOracleHomeInfo(Element root) {
    index = Integer.parseInt(root.getAttribute("idx"));
    NodeList nodes = root.getElementsByTagName("nodes");
    if (nodes.getLength() > 0) {
      Element nodesElem = (Element)nodes.item(0);
      NodeList names = nodesElem.getElementsByTagName("node");
      nodeList = new String[names.getLength()];
      for (int i = 0; i < nodeList.length; i++)
        nodeList[i] = ((Element)names.item(i)).getAttribute("name");
      if (nodesElem.hasAttribute("local"))
        localNode = nodesElem.getAttribute("local");
    }
  }

  public int getIndex() {
    return index;
  }

  public String[] getNodeList() {
    return nodeList;
  }

  public String getLocalNode() {
    return localNode;
  }
}
