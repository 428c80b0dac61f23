/*
 * Reads a home's one-off list in-process and checks how the three file entries of patch 1001
 * become PatchedFile objects.
 */
package lornetia;

import static lornetia.HomeFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OneOffEntryTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void patchedFilesAreMembersOrFilesInTheHome() throws Exception {
    File home = home(tmp.getRoot(), COMPS);
    openSession(home);
    Vector patches = new Vector();
    // getOneOffList fills the vector passed in.
    LsInventory.getOneOffList(O2O.getInventory(), O2O.getInventory().getAllOneoffInvEntries(O2O.getHomeID()),
                              patches);
    OneOffEntry patch = (OneOffEntry)patches.get(0);
    assertEquals("1001", patch.getPatchNumber());

    // The copy entry becomes home/bin/oracle with no owner, and the jar member gains a leading
    // slash. The archive path is the owner plus /kcb.o, because PatchedFile joins owner and member
    // directly.
    Vector files = patch.getPatchedFiles(home.getPath());
    assertEquals(3, files.size());
    PatchInv.PatchedFile copy = (PatchInv.PatchedFile)files.get(0);
    assertEquals(home + "/bin/oracle", copy.path);
    assertNull(copy.owner);
    PatchInv.PatchedFile jar = (PatchInv.PatchedFile)files.get(1);
    assertEquals(home + "/jdbc/lib/classes12.jar", jar.owner);
    assertEquals("/oracle/jdbc/Foo.class", jar.member);
    PatchInv.PatchedFile archive = (PatchInv.PatchedFile)files.get(2);
    assertEquals(home + "/lib/libserver10.a/kcb.o", archive.path);
  }
}
