/*
 * Holds the inventory session, inventory and home details of one home in static fields that every
 * caller shares, along with a cluster code derived from the home's node list.
 * setupInventoryThenRAC must run and succeed before any getter is used. Each call replaces what
 * the previous call stored, and setReadOnlySession affects only the next call.
 */
package lornetia;

import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;

//----------------------------------------------------
//----------------------------------------------------
//
// O2O
//   Opens the inventory session on an Oracle home and
//   keeps the home's inventory and cluster facts for
//   the commands.
//
//----------------------------------------------------
//----------------------------------------------------

public class O2O {

  //====================================
  //
  // RAC codes, as LsInventory prints them
  //
  //====================================

  static final int NO_CLUSTER          = 0;
  static final int MULTI_NODE_RAC      = 1;
  static final int SINGLE_NODE_RAC     = 2;
  static final int CLUSTER_NON_RAC     = 3;

  /**
   * The next setupInventoryThenRAC call consumes this flag and clears it whether or not the
   * session opens.
   */
  private static boolean readOnlySession = false;

  private static OiicStandardInventorySession session = null;
  private static OiiiInstallInventory inventory = null;
  private static OiiiOracleHomeInfo homeDetail = null;
  private static int racCode = NO_CLUSTER;

  // The next session is opened read-only.
  public static void setReadOnlySession() {
    readOnlySession = true;
  }

  // ============================================
  //
  // args = {ORACLE_HOME, OUI location, caller
  // name, caller version}
  //
  // ============================================

  public static void setupInventoryThenRAC(String[] args) throws LorneTiaException {
    String oracleHome = args[0];
    // Cleared first, so a failed open leaves the getters returning null instead of the previous
    // home's objects.
    session = null;
    inventory = null;
    homeDetail = null;
    racCode = NO_CLUSTER;

    debug("O2O.setupInventoryThenRAC(): " + oracleHome + ", called by " + args[2] + " " + args[3]);
    try {
      session = new OiicStandardInventorySession(oracleHome, readOnlySession);
    } catch (Exception ex) {
      throw new LorneTiaException("Cannot read the inventory of Oracle Home " + oracleHome
                                  + ": " + ex.getMessage());
    } finally {
      // Reset in finally so that a failed open also clears the flag; later calls open read-write
      // unless setReadOnlySession is called again.
      readOnlySession = false;
    }
    inventory = session.getInventory();
    homeDetail = session.getHomeInfo();

    // No node list: no cluster.
    String[] nodes = homeDetail.getNodeList();
    // A null node list keeps NO_CLUSTER; otherwise the list's length picks the code. For example,
    // an empty list gives CLUSTER_NON_RAC, {node1} gives SINGLE_NODE_RAC and {node1, node2} gives
    // MULTI_NODE_RAC.
    if (nodes == null)
      return;
    if (nodes.length == 0)
      racCode = CLUSTER_NON_RAC;
    else if (nodes.length == 1)
      racCode = SINGLE_NODE_RAC;
    else
      racCode = MULTI_NODE_RAC;
  }

  public static OiicStandardInventorySession getSession() {
    return session;
  }

  public static OiiiInstallInventory getInventory() {
    return inventory;
  }

  public static OiiiOracleHomeInfo getHomeDetail() {
    return homeDetail;
  }

  /**
   * This getter and the two node getters read homeDetail directly, so they need an earlier
   * successful setup call.
   */
  public static int getHomeID() {
    return homeDetail.getIndex();
  }

  public static int getRACCode() {
    return racCode;
  }

  public static String[] getNodeList() {
    return homeDetail.getNodeList();
  }

  public static String getLocalNode() {
    return homeDetail.getLocalNode();
  }

  // Prints the text when LORNETIA_DEBUG is TRUE.
  public static void debug(String text) {
    // Only the exact, case-sensitive value TRUE turns output on, and the output goes to standard
    // output.
    if ("TRUE".equals(System.getenv("LORNETIA_DEBUG")))
      System.out.println(text);
  }

}// end class O2O
