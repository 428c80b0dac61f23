// Stand-in for the installer's inventory API: a session on one Oracle home, read from the
// home's inventory/ContentsXML/comps.xml. Not the installer's code; see the README.
package oracle.sysman.oii.oiic;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;

import org.w3c.dom.Element;

public class OiicStandardInventorySession {

  private OiiiInstallInventory inventory;
  private OiiiOracleHomeInfo homeInfo;

  /**
   * Reads the inventory of the home; a missing or malformed file throws. The stand-in never
   * writes the inventory, so a read-write session reads just as a read-only one does.
   */
  public OiicStandardInventorySession(String oracleHome, boolean readOnly) throws Exception {
    File comps = new File(oracleHome + File.separator + "inventory" + File.separator
                          + "ContentsXML" + File.separator + "comps.xml");
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                     .parse(comps).getDocumentElement();
    inventory = new OiiiInstallInventory(root, oracleHome);
    homeInfo = new OiiiOracleHomeInfo(root);
  }

  public OiiiInstallInventory getInventory() {
    return inventory;
  }

  public OiiiOracleHomeInfo getHomeInfo() {
    return homeInfo;
  }

  public void endSession() {
    inventory = null;
    homeInfo = null;
  }
}
