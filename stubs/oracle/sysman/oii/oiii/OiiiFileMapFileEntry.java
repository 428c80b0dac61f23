// Stand-in for the installer's inventory API: a file that an interim patch changed, from a file
// element of comps.xml. Not the installer's code; see the README.
package oracle.sysman.oii.oiii;

import org.w3c.dom.Element;

public class OiiiFileMapFileEntry {

  private final String filePath;
  private final String ownerFilePath;
  private final String parentDirPath;

  /** Absent attributes give null; %ORACLE_HOME% in the owner becomes the home's path. */
  OiiiFileMapFileEntry(Element file, String oracleHome) {
    filePath = attribute(file, "path");
    String owner = attribute(file, "owner");
    ownerFilePath = (owner == null) ? null : owner.replace("%ORACLE_HOME%", oracleHome);
    parentDirPath = attribute(file, "parent");
  }

  private static String attribute(Element e, String name) {
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }

  public String getFilePath() {
    return filePath;
  }

  public String getOwnerFilePath() {
    return ownerFilePath;
  }

  public String getParentDirPath() {
    return parentDirPath;
  }
}
