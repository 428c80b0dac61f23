// Stand-in for the installer's inventory API: an interim patch installed in a home, with the
// time it was installed and the files it changed. Not the installer's code; see the README.
package oracle.sysman.oii.oiii;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OiiiInstallOneoffInvEntry extends OiiiOneoffInvEntry {

  private Date timestamp = null;  // null when the oneoff element gives no installed time
  private final Vector filesPatched = new Vector();

  OiiiInstallOneoffInvEntry(Element oneoff, String oracleHome) throws Exception {
    super(oneoff);
    if (oneoff.hasAttribute("installed"))
      timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(oneoff.getAttribute("installed"));
    NodeList list = oneoff.getElementsByTagName("file");
    for (int i = 0; i < list.getLength(); i++)
      filesPatched.add(new OiiiFileMapFileEntry((Element)list.item(i), oracleHome));
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public Vector getFilesPatched() {
    return filesPatched;
  }
}
