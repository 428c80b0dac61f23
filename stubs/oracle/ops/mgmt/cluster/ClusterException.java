// Stand-in for the cluster command API: a command or a copy that could not be carried out. Not
// the cluster software's code; see the README.
package oracle.ops.mgmt.cluster;

public class ClusterException extends Exception {

  public ClusterException(String message, Throwable cause) {
    super(message, cause);
  }
}
