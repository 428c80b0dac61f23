/*
 * Runs VerifyPatch in a separate JVM against a home where patch 1001 is fully applied, then breaks
 * one piece at a time and checks the printed failure and final status line. Every test starts from
 * the setup in @Before: a patch folder whose files tree mirrors the file_name, class_name and
 * object_name paths of ACTIONS, and a home whose jar and archive hold the same bytes.
 */
package lornetia;

import static lornetia.HomeFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerifyPatchTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  // Patch 1001 with a copy file, a jar entry and an archive member, all applied to the home. Its
  // component oracle.absent is not in the home, so its missing file must be skipped.
  static final String ACTIONS =
      "<oneoff_actions>\n"
    + " <oracle.server version=\"10.2.0.1.0\" opt_req=\"R\">\n"
    + "  <copy name=\"oracle\" path=\"%ORACLE_HOME%/bin\" file_name=\"bin/oracle\"/>\n"
    + "  <jar name=\"classes12.jar\" path=\"%ORACLE_HOME%/jdbc/lib\""
    + " class_name=\"/jdbc/lib/classes12.jar/oracle/jdbc/Foo.class\"/>\n"
    + "  <archive name=\"libserver10.a\" path=\"%ORACLE_HOME%/lib\" object_name=\"lib/libserver10.a/kcb.o\"/>\n"
    + " </oracle.server>\n"
    + " <oracle.absent version=\"1.0\"><copy name=\"gone\" path=\"%ORACLE_HOME%/bin\" file_name=\"bin/gone\"/></oracle.absent>\n"
    + "</oneoff_actions>\n";

  File home;
  File patch;

  /**
   * HomeFixture.home already gives bin/oracle the same text, so copy, jar and archive all match
   * until a test changes one of them.
   */
  @Before public void applyPatch() throws Exception {
    home = home(tmp.newFolder("oh"), COMPS);
    patch = tmp.newFolder("patch");
    write(new File(patch, "etc/config/actions"), ACTIONS);
    write(new File(patch, "files/bin/oracle"), "oracle binary");
    write(new File(patch, "files/jdbc/lib/classes12.jar/oracle/jdbc/Foo.class"), "class bytes");
    write(new File(patch, "files/lib/libserver10.a/kcb.o"), "object bytes");
    makeJar("oracle/jdbc/Foo.class", "class bytes");
    makeArchive("object bytes");
  }

  void makeJar(String entry, String content) throws Exception {
    new File(home, "jdbc/lib").mkdirs();
    // FileOutputStream truncates, so the jar ends up holding only this one entry.
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(home, "jdbc/lib/classes12.jar")));
    jar.putNextEntry(new ZipEntry(entry));
    jar.write(content.getBytes());
    jar.close();
  }

  void makeArchive(String content) throws Exception {
    // The member file is named kcb.o so that the archive member carries that name.
    File member = new File(tmp.newFolder(), "kcb.o");
    write(member, content);
    File archive = new File(home, "lib/libserver10.a");
    // Deleted first because ar rc adds to an existing archive; starting from nothing leaves kcb.o
    // as the only member.
    archive.delete();
    archive.getParentFile().mkdirs();
    run("ar", "rc", archive.getPath(), member.getPath());
  }

  String verify(String patchID, String platform) throws Exception {
    // Loads compiled classes from target/classes, so the build must have run first; only the patch
    // ID and the platform vary between calls.
    return run(System.getProperty("java.home") + "/bin/java", "-cp", CHECKOUT + "/target/classes",
               "lornetia.VerifyPatch", home.getPath(), home + "/oui", patch.getPath(), patchID, "ar", "0",
               platform);
  }

  static void assertNotApplied(String out, String failure) {
    assertTrue(out, out.contains(failure));
    assertTrue(out, out.endsWith("LORNETIA_JAVA_ERROR: Patch was not successfully applied.\n"));
  }

  @Test public void appliedPatchIsVerified() throws Exception {
    // Exact output: the four steps in this order, then the OK line.
    assertEquals("  Verifying that patch ID is in Oracle Home inventory.\n  Verifying copy files.\n"
                 + "  Verifying jar files.\n  Verifying archive files.\n"
                 + "LORNETIA_VERIFY_OK: Patch has been applied.\n", verify("1001", "46"));
  }

  @Test public void patchMissingFromInventoryFails() throws Exception {
    assertNotApplied(verify("9999", "46"), "INVENTORY PROBLEM: Patch 9999 is not present");
  }

  @Test public void changedOrMissingCopyFileFails() throws Exception {
    write(new File(home, "bin/oracle"), "old binary");
    // A changed copy file is a content mismatch, while a deleted one is a missing destination.
    assertNotApplied(verify("1001", "46"), "Copy failed: failed to update \"" + home + "/bin/oracle\"");
    new File(home, "bin/oracle").delete();
    String out = verify("1001", "46");
    assertTrue(out, out.contains("Copy failed: Destination file \"" + home + "/bin/oracle\" doesn't exist."));
    // The count is 1, not 2, because the copy for oracle.absent, a component not in the home, is
    // skipped.
    assertNotApplied(out, "There are 1 issues copying files to Oracle Home.");
  }

  @Test public void jarWithoutTheEntryFails() throws Exception {
    makeJar("oracle/jdbc/Other.class", "class bytes");
    assertNotApplied(verify("1001", "46"), "Jar failed: failed to update \"" + home + "/jdbc/lib/classes12.jar\"");
  }

  @Test public void differingArchiveMemberFailsButOnlyWarnsOnPlatform23() throws Exception {
    makeArchive("old object");
    assertNotApplied(verify("1001", "46"), "Archive failed: failed to update \"" + home + "/lib/libserver10.a\"");
    // With platform 23 the same archive mismatch only warns, the patch still counts as applied,
    // and no .patch_storage/verify folder is left.
    String out = verify("1001", "23");
    assertTrue(out, out.contains("WARNING: Verification of 'ar' actions failed."));
    assertTrue(out, out.endsWith("LORNETIA_VERIFY_OK: Patch has been applied.\n"));
    assertFalse(new File(home, ".patch_storage/verify").exists());
  }

  @Test public void badArgumentsGiveAnError() throws Exception {
    // Six arguments instead of seven trigger the argument check.
    String out = run(System.getProperty("java.home") + "/bin/java", "-cp", CHECKOUT + "/target/classes",
                     "lornetia.VerifyPatch", home.getPath(), home + "/oui", patch.getPath(), "1001", "ar", "0");
    assertTrue(out, out.startsWith("LORNETIA_JAVA_ERROR: Wrong number of arguments."));
    assertTrue(out, out.contains("java.lang.Exception: Wrong number of arguments."));
    // A patch location that does not exist gives the location error.
    patch = new File(patch, "none");
    out = verify("1001", "46");
    assertTrue(out, out.startsWith("LORNETIA_JAVA_ERROR: The patch location \"" + patch + "\" must point"));
  }
}
