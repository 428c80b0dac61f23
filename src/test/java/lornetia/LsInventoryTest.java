/*
 * Runs the lornetia script's lsinventory against built homes and asserts on its printed output and
 * on the files it writes under the home. Tests that need several homes take a new folder for each.
 */
package lornetia;

import static lornetia.HomeFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LsInventoryTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void listsPatchesNewestFirstAndLeavesOutIncompleteOnes() throws Exception {
    // The listing is newest first by installed time, so 2001 (2007) comes before 1001 (2006). 3001
    // lacks an installed time and 4001 lacks bugs, so neither appears. Without -detail or a node
    // list there is no product table and no RAC block.
    String out = lsinventory(home(tmp.getRoot(), COMPS));
    int newer = out.indexOf("1) Patch 2001 applied on ");
    int older = out.indexOf("2) Patch 1001 applied on ");
    assertTrue(out, newer >= 0 && older > newer);
    assertTrue(out, out.contains("[ Base Bug(s): 1001 1002  ]"));
    assertFalse(out, out.contains("3001") || out.contains("4001"));
    assertFalse(out, out.contains("PRODUCT NAME") || out.contains("RAC"));
  }

  @Test public void homeWithoutPatchesSaysSo() throws Exception {
    String out = lsinventory(home(tmp.getRoot(), "<comp name=\"a\" version=\"1.0\" type=\"1\"/>"));
    assertTrue(out, out.contains("There is no Interim Patch"));
  }

  @Test public void racBlockFollowsTheNodeList() throws Exception {
    // Two nodes give a block listing every node and the local node, one node prints just its name,
    // and an empty list reports a cluster without RAC.
    String multi = lsinventory(home(tmp.newFolder(), COMPS + nodes("node1", "node2")));
    assertTrue(multi, multi.contains("Multi-Nodes RAC System\n  Node List: \n    node1\n    node2\n"
                                     + "  Local Node: node1\n"));
    String single = lsinventory(home(tmp.newFolder(), COMPS + nodes("node1")));
    assertTrue(single, single.contains("Single-Node RAC System\n  node1\n"));
    String nonRac = lsinventory(home(tmp.newFolder(), COMPS + nodes()));
    assertTrue(nonRac, nonRac.contains("Cluster Present, Non-RAC Install"));
  }

  @Test public void homeWithoutInventoryGivesLorneTiaError() throws Exception {
    // The temporary root has no comps.xml, so opening the session fails and the message built in
    // O2O reaches the output with the home path.
    String out = lsinventory(tmp.getRoot());
    assertTrue(out, out.contains("LORNETIA_JAVA_ERROR  : An exception of type \"LorneTiaException\""));
    assertTrue(out, out.contains("lornetia.LorneTiaException: Cannot read the inventory of Oracle Home "
                                 + tmp.getRoot()));
  }

  @Test public void otherCommandWordGivesUsage() throws Exception {
    assertTrue(run(CHECKOUT + "/lornetia", "apply").startsWith("Usage: lornetia ls[inventory]"));
  }

  @Test public void detailAddsProductsSortedAndFilesPatched() throws Exception {
    File home = home(tmp.getRoot(), COMPS);
    String out = lsinventory(home, "-detail");
    // 11 characters for Oracle.jdbc plus 54 spaces plus 10 for 10.2.0.2.0 make the line exactly 75
    // columns wide.
    String jdbc = "Oracle.jdbc" + " ".repeat(75 - 11 - 10) + "10.2.0.2.0\n";
    int server = out.indexOf("oracle.server");
    // Oracle.jdbc is listed second in COMPS but must come before oracle.server, so the product
    // table is sorted by name with the capital letter first.
    assertTrue(out, out.startsWith("PRODUCT NAME") && out.indexOf(jdbc) >= 0 && server > out.indexOf(jdbc));
    assertTrue(out, out.contains("There are 2 components installed."));
    // A copy file shows its parent as OH/bin, while a jar member shows its owner with the home
    // path in place of %ORACLE_HOME%.
    assertTrue(out, out.contains("      bin/oracle -->  OH/bin\n"));
    assertTrue(out, out.contains("      oracle/jdbc/Foo.class --> " + home + "/jdbc/lib/classes12.jar\n"));
  }

  @Test public void patchCksumWritesTheLog() throws Exception {
    File home = home(tmp.getRoot(), COMPS);
    // -patch_cksum prints nothing; its report goes only to the log in .patch_storage.
    assertEquals("", lsinventory(home, "-patch_cksum"));
    File log = new File(home, ".patch_storage/Lsinv_patch_cksum.log");
    String text = read(log);
    assertTrue(text, text.startsWith("Installed Patch List:\n=====================\n1) Patch 2001"));
    // The expected checksum comes from LsInventory.getCheckSum itself, and 13 is the byte count of
    // the fixture's bin/oracle.
    assertTrue(text, text.endsWith("\nSize : 13\nCheckSum : "
                                   + LsInventory.getCheckSum(new File(home, "bin/oracle")) + "\n"));
    new File(home, "bin/oracle").delete();
    lsinventory(home, "-patch_cksum");
    // A second run rewrites the log, which now ends with the not-found line for the deleted
    // binary.
    assertTrue(read(log).endsWith("File not found.\n"));
  }

  @Test public void allNodesRunsEveryNodeAndComparesTheBinary() throws Exception {
    File home = home(tmp.newFolder(), COMPS + nodes("node1", "node2"));
    Files.createSymbolicLink(new File(home, "LorneTia").toPath(), new File(CHECKOUT).toPath());
    String out = lsinventory(home, "-all_nodes");
    for (String node : new String[] {"node1", "node2"}) {
      assertTrue(out, out.contains("Node name : " + node + "\n   Installed Patch List:"));
      assertTrue(new File(home, ".patch_storage/Lsinv_patch_cksum_" + node + ".log").exists());
    }
    // ClusterCmd runs every node's command on this machine, so both nodes report the same binary
    // and no mismatch warning appears.
    assertTrue(out, out.contains("Node                Size          Checksum\n"));
    assertTrue(out, out.contains("node2           13      " + LsInventory.getCheckSum(new File(home, "bin/oracle"))));
    assertFalse(out, out.contains("WARNING"));

    String single = lsinventory(home(tmp.newFolder(), COMPS), "-all_nodes");
    assertTrue(single, single.startsWith("Not a RAC setup. "));
  }

  @Test public void writesOneoffActionsAndInventoryFiles() throws Exception {
    File home = home(tmp.getRoot(), COMPS + "<oneoff id=\"5001\" installed=\"2009-01-01 00:00:00\">"
                     + "<base_comp name=\"oracle.server\" version=\"10.2.0.1.0\"/><bug number=\"5001\"/>"
                     + "<file path=\"kcd.o\" owner=\"%ORACLE_HOME%/lib/libserver10.a\"/></oneoff>");
    lsinventory(home);
    String actions = read(new File(home, "inventory/oneoffs/1001/etc/config/actions"));
    // Each file entry of patch 1001 becomes an action element: owner paths are split into a name
    // and a %ORACLE_HOME% path, and the member is appended to the owner's home-relative path.
    assertTrue(actions, actions.contains("<oracle.server opt_req=\"R\" version=\"10.2.0.1.0\">"));
    assertTrue(actions, actions.contains("<copy file_name=\"bin/oracle\" name=\"oracle\" path=\"%ORACLE_HOME%/bin\"/>"));
    assertTrue(actions, actions.contains("<jar class_name=\"/jdbc/lib/classes12.jar/oracle/jdbc/Foo.class\" "
                                         + "name=\"classes12.jar\" path=\"%ORACLE_HOME%/jdbc/lib\"/>"));
    assertTrue(actions, actions.contains("<archive name=\"libserver10.a\" object_name=\"lib/libserver10.a/kcb.o\" "
                                         + "path=\"%ORACLE_HOME%/lib\"/>"));
    actions = read(new File(home, "inventory/oneoffs/5001/etc/config/actions"));
    // 5001's member has no leading slash, yet it yields the same object_name shape as 1001's
    // /kcb.o.
    assertTrue(actions, actions.contains("object_name=\"lib/libserver10.a/kcd.o\""));
    String inventory = read(new File(home, "inventory/oneoffs/1001/etc/config/inventory"));
    assertTrue(inventory, inventory.contains("<bug description=\"Desc not available.\" number=\"1002\"/>"));
    // 3001 has no installed time, so no oneoff folder is written for it.
    assertFalse(new File(home, "inventory/oneoffs/3001").exists());
  }

  @Test public void keepsExistingOneoffFilesAndCopiesStoredInventory() throws Exception {
    File home = home(tmp.getRoot(), COMPS);
    File actions = new File(home, "inventory/oneoffs/1001/etc/config/actions");
    write(actions, "kept");
    write(new File(home, ".patch_storage/2001/inventory"), "stored inventory");
    lsinventory(home);
    // An existing actions file is left as it is, and an inventory kept in .patch_storage is copied
    // instead of being regenerated.
    assertEquals("kept", read(actions));
    assertEquals("stored inventory", read(new File(home, "inventory/oneoffs/2001/etc/config/inventory")));
  }
}
