// Stand-in for the cluster command API, which runs commands on and copies files from the nodes
// of a cluster. Here every node is this machine: commands run and files are copied locally. Not
// the cluster software's code; see the README.
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ClusterCmd {

  /**
   * Runs cmd followed by args, as one command line split on white space, once for each node.
   * env holds NAME=value pairs, or is null to keep this process's environment. True when every
   * run exits 0.
   */
  public boolean runCmd(String cmd, String[] args, String[] env, String[] nodes)
    throws ClusterException {
    StringBuffer line = new StringBuffer(cmd);
    for (int i = 0; i < args.length; i++)
      line.append(" ").append(args[i]);
    boolean ok = true;
    for (int i = 0; i < nodes.length; i++) {
      try {
        ProcessBuilder pb = new ProcessBuilder(line.toString().trim().split("\\s+")).inheritIO();
        if (env != null) {
          pb.environment().clear();
          for (int j = 0; j < env.length; j++) {
            int eq = env[j].indexOf('=');
            pb.environment().put(env[j].substring(0, eq), env[j].substring(eq + 1));
          }
        }
        ok = (pb.start().waitFor() == 0) && ok;
      } catch (IOException | InterruptedException ex) {
        throw new ClusterException("Cannot run " + line + " on node " + nodes[i], ex);
      }
    }
    return ok;
  }

  /** Copies the file from to to; false when from does not exist. */
  public boolean copyFileFromNode(String node, String from, String to) throws ClusterException {
    File source = new File(from);
    if (!source.exists())
      return false;
    try {
      Files.copy(source.toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ex) {
      throw new ClusterException("Cannot copy " + from + " from node " + node, ex);
    }
    return true;
  }
}
