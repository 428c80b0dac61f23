/*
 * Builds throwaway homes whose inventory is a comps.xml wrapped around a given body. It also runs
 * the lornetia script or a JVM as a separate process from the checkout and returns the combined
 * output as text. Tests call home first, then either openSession for in-process checks or
 * lsinventory and run for end-to-end checks.
 */
package lornetia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Oracle homes for the tests, and the commands run on them as a user runs them.
class HomeFixture {

  /**
   * The test JVM's working directory, taken as the checkout that holds the lornetia script and
   * target/classes.
   */
  static final String CHECKOUT = System.getProperty("user.dir");

  // Two components and four patches: 1001 and 2001 are listed, 3001 has no installed time and
  // 4001 no bugs.
  static final String COMPS =
      "<comp name=\"oracle.server\" version=\"10.2.0.1.0\" type=\"1\"/>\n"
    + "<comp name=\"Oracle.jdbc\" version=\"10.2.0.2.0\" type=\"2\"/>\n"
    + "<oneoff id=\"1001\" installed=\"2006-03-01 10:00:00\">\n"
    + "  <base_comp name=\"oracle.server\" version=\"10.2.0.1.0\"/>\n"
    + "  <bug number=\"1001\"/> <bug number=\"1002\"/>\n"
    + "  <file path=\"bin/oracle\" parent=\"bin\"/>\n"
    + "  <file path=\"oracle/jdbc/Foo.class\" owner=\"%ORACLE_HOME%/jdbc/lib/classes12.jar\"/>\n"
    + "  <file path=\"/kcb.o\" owner=\"%ORACLE_HOME%/lib/libserver10.a\"/>\n"
    + "</oneoff>\n"
    + "<oneoff id=\"2001\" installed=\"2007-05-02 11:00:00\">\n"
    + "  <base_comp name=\"oracle.server\" version=\"10.2.0.1.0\"/>\n"
    + "  <bug number=\"2001\"/> <file path=\"bin/sqlplus\" parent=\"bin\"/>\n"
    + "</oneoff>\n"
    + "<oneoff id=\"3001\"> <bug number=\"3001\"/> </oneoff>\n"
    + "<oneoff id=\"4001\" installed=\"2008-01-01 00:00:00\"/>\n";

  static String nodes(String... names) {
    // The local node is always node1; nodes() with no names yields an empty list, which O2O maps
    // to CLUSTER_NON_RAC.
    StringBuffer sb = new StringBuffer("<nodes local=\"node1\">");
    for (String name : names)
      sb.append("<node name=\"" + name + "\"/>");
    return sb.append("</nodes>\n").toString();
  }

  // A home in dir whose inventory holds body, with bin/oracle and .patch_storage.
  static File home(File dir, String body) throws IOException {
    write(new File(dir, "inventory/ContentsXML/comps.xml"),
          "<home_inventory idx=\"1\">\n" + body + "</home_inventory>\n");
    // Thirteen bytes, the Size that the checksum tests expect.
    write(new File(dir, "bin/oracle"), "oracle binary");
    new File(dir, ".patch_storage").mkdirs();
    new File(dir, "oui").mkdirs();
    return dir;
  }

  // Opens the home's inventory as LsInventory does.
  static void openSession(File home) throws LorneTiaException {
    // Set just before each open, because O2O clears the flag after one attempt.
    O2O.setReadOnlySession();
    O2O.setupInventoryThenRAC(new String[] {home.getPath(), home + "/oui", "test", "1.0"});
  }

  static void write(File file, String text) throws IOException {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes());
  }

  static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()));
  }

  static String run(String... command) throws Exception {
    ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
    pb.directory(new File(CHECKOUT));
    // Removed so that lines from O2O.debug cannot mix into output that tests compare exactly.
    pb.environment().remove("LORNETIA_DEBUG");
    Process proc = pb.start();
    // Reads to end of stream before waitFor so a full pipe cannot stall the child; the exit status
    // is not checked, so failures show only in the returned text.
    String out = new String(proc.getInputStream().readAllBytes());
    proc.waitFor();
    return out;
  }

  static String lsinventory(File home, String... options) throws Exception {
    List<String> command = new ArrayList<String>();
    command.add(CHECKOUT + "/lornetia");
    command.add("lsinventory");
    command.addAll(Arrays.asList(options));
    // Options go before -oh and the home path.
    command.add("-oh");
    command.add(home.getPath());
    return run(command.toArray(new String[0]));
  }
}
