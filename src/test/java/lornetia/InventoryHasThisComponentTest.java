/*
 * Checks LsInventory.inventoryHasThisComponent for each component of a patch actions file, in
 * document order, against a home opened in-process.
 */
package lornetia;

import static lornetia.HomeFixture.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InventoryHasThisComponentTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void foundInTheVersionOrHigherOrNotFound() throws Exception {
    // oracle.typeless has the requested name and version but type 3, and the test still expects it
    // as not found.
    File home = home(tmp.newFolder(), COMPS + "<comp name=\"oracle.typeless\" version=\"1.0\" type=\"3\"/>");
    File actions = new File(tmp.getRoot(), "actions");
    write(actions, "<oneoff_actions><oracle.server version=\"10.2.0.1.0\"/><Oracle.jdbc version=\"10.2.0.1.0\"/>"
                   + "<oracle.server version=\"10.2.0.3.0\"/><oracle.absent version=\"1.0\"/>"
                   + "<oracle.typeless version=\"1.0\"/></oneoff_actions>");
    openSession(home);
    PatchInv.PatchComponent[] comps = PatchInv.getPatchInventory(new String[] {home.getPath(), actions.getPath()})
                                        .getComponents();
    // The server component at the exact installed version is found. Oracle.jdbc, asked at
    // 10.2.0.1.0 with 10.2.0.2.0 installed, is the higher-version case. oracle.server at
    // 10.2.0.3.0 is above the installed 10.2.0.1.0 and is not found, and neither is oracle.absent.
    int[] expected = {LsInventory.COMPONENT_FOUND, LsInventory.COMPONENT_WITH_HIGHER_VERSION_FOUND,
                      LsInventory.COMPONENT_NOT_FOUND, LsInventory.COMPONENT_NOT_FOUND,
                      LsInventory.COMPONENT_NOT_FOUND};
    for (int i = 0; i < comps.length; i++)
      assertEquals(comps[i].getName() + " " + comps[i].getVersion(), expected[i],
                   LsInventory.inventoryHasThisComponent(O2O.getHomeID(), O2O.getInventory(), O2O.getSession(),
                                                         comps[i]));
  }
}
