/*
 * Lists the components and interim patches that the inventory records for one Oracle home, and
 * then writes an action file and an inventory file for each patch it kept. main takes eight
 * positional arguments and opens a read-only inventory session through O2O. It fills the static
 * products vector with "name|id|version" strings and oneOffSet with OneOffEntry objects. Its
 * finally block then picks one output: an all-nodes comparison of the oracle binary, a hidden log
 * of patches with the binary's size and CRC32, or the normal listing. In all-nodes mode the same
 * command runs on each remote node with -patch_cksum, and the logs written there by
 * dumpPatchAndCksumToLog are copied back and compared. The static flags and vectors are never
 * cleared, so a second call to main in the same JVM would add to them.
 */
package lornetia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.CRC32;

import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOneoffException;
import oracle.sysman.oii.oiii.OiiiOneoffInstallID;
import oracle.sysman.oii.oiii.OiiiOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiii.OiiiReleaseLevels;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiix.OiixPlatform;

//----------------------------------------------------
//----------------------------------------------------
//
// lornetia ls[inventory]
//   Lists the products and interim patches of an Oracle home.
//
//----------------------------------------------------
//----------------------------------------------------


public class LsInventory {

  //=====================================
  //
  // Indexes to different arguments
  //
  //=====================================

  static final int OUI_PATH_INDEX                 = 0;
  /**
   * Positions in the argument array that main requires. Each index must be unique and below 8,
   * because main rejects an array of any other length.
   */
  static final int OH_PATH_INDEX                  = 1;
  static final int CALLER_NAME_INDEX              = 2;
  static final int CALLER_VERSION_INDEX           = 3;
  static final int SHOW_DETAIL_INDEX              = 4;
  static final int ALL_NODES_INDEX                = 5;
  static final int HIDDEN_OPTION_FOR_LSINV_INDEX  = 6;
  /**
   * This value is not used locally; it is passed to the remote nodes as -invPtrLoc, so they read
   * the same inventory pointer.
   */
  static final int ORAINST_LOC_INDEX              = 7;

  //================================
  // 
  // Magic number for the sepearator
  // used in managing this component
  //
  //================================

  static final String MAGIC_SEP = "|";

  //====================================
  // 
  // show detail info
  //
  //===================================

  static boolean SHOW_DETAIL = false;

  //======================================
  //
  // Options for all nodes
  //
  //======================================
  static boolean ALL_NODES_DETAILS = false;

  //======================================
  //
  // Hidden option used for lsinv
  // It should dump patch and checksum of
  // the binary
  //
  //=====================================
  static boolean HIDDEN_OPTION_FOR_LSINV = false;

  //======================================= 
  //
  // For output layout
  //
  //======================================= 

  public static final int SCREEN_SIZE = 75;

  //====================================
  //
  // Global vars
  //
  //====================================

  private static Vector products = new Vector(); 
  /**
   * Only entries that have a timestamp and at least one String bug are added here. dumpPatch,
   * dumpPatchAndCksumToLog and createOneOffs all read it.
   */
  private static Vector oneOffSet = new Vector(); // oneOff Entry Set

  /**
   * Set from argument 1 before the session opens, because the finally block in main builds every
   * log and binary path from it.
   */
  private static String Oracle_Home = "";

  //------------------
  // Test Result
  //------------------

  public static final int COMPONENT_FOUND = 0;
  /**
   * Return codes of inventoryHasThisComponent. A match with a newer version gets its own code and
   * is not reported as found.
   */
  public static final int COMPONENT_NOT_FOUND = -1;
  public static final int COMPONENT_WITH_HIGHER_VERSION_FOUND = 1;

  //================
  //
  // Here entry point of the "ls" command
  //
  //================
  public static void main(String[] classArgs) 
  {
    
    // Prefix for every error line printed by main, so that callers can pick out failures in the
    // output.
    String header = "LORNETIA_JAVA_ERROR ";
    // Kept outside the try so that the all-nodes block in finally can forward it to the remote
    // command.
    String invPtrLoc = "";

    //============================
    // Information for the 
    // Invenentory (OUI) settings.
    //============================

    String        oui_loc = null;
    // Declared outside the try so that finally can end the session even after an exception.
    OiicStandardInventorySession osis = null;

    //=============
    //
    // Invenetory data 
    // for the session
    //
    //=============
    OiiiInstallInventory inventory = null;
    OiiiOracleHomeInfo homeDetail = null;

    try
    {
      // A null array passes this check. The index access below then throws NullPointerException,
      // which the generic catch reports with only the header, because that message is null.
      if(classArgs != null && classArgs.length != 8) {
        System.out.println (header + " : Wrong number of arguments");
        if(classArgs != null) {
          System.out.println("Only " + classArgs.length + " are given");
        }
        throw new Exception ("Error in arguments");
      }

      //============================================
      // populate data from classArgs[]..
      //============================================

      oui_loc                      = classArgs[OUI_PATH_INDEX];
      // Stored in the static field, so that the finally block and helper methods use the same
      // home.
      Oracle_Home                  = classArgs[OH_PATH_INDEX];
      String callerName            = classArgs[CALLER_NAME_INDEX];
      String callerVersion         = classArgs[CALLER_VERSION_INDEX];
      // Each option counts only when it is exactly "TRUE", case included. Any other text,
      // including "true", leaves its static flag false.
      String showDetailOption      = classArgs[SHOW_DETAIL_INDEX];
      String allNodesOption        = classArgs[ALL_NODES_INDEX];
      String hiddenOption          = classArgs[HIDDEN_OPTION_FOR_LSINV_INDEX];
      invPtrLoc = classArgs[ORAINST_LOC_INDEX];

      //---------- Show detail ---------

      if (showDetailOption != null && showDetailOption.equals("TRUE"))
        SHOW_DETAIL = true;
      
      //---------- All Nodes option ---------
      if (allNodesOption != null && allNodesOption.equals("TRUE"))
        ALL_NODES_DETAILS = true;

      //---------- hidden option ---------
      if (hiddenOption != null && hiddenOption.equals("TRUE"))
        HIDDEN_OPTION_FOR_LSINV = true;

      //-------------------------------------------
      // main session opening
      //-------------------------------------------
      try {
        // The session arguments go in the order home, installer location, caller name, caller
        // version.
        String[] session_args = new String[4];
        session_args[0]       = Oracle_Home;
        session_args[1]       = oui_loc;
        session_args[2]       = callerName;
        session_args[3]       = callerVersion;

        // Read-only mode is set before setupInventoryThenRAC, which prepares the session,
        // inventory, home detail and RAC data that the O2O getters below return.
        O2O.setReadOnlySession();
        O2O.setupInventoryThenRAC(session_args);
      } catch (LorneTiaException ex) {
        System.out.println("LsInventory: LorneTia Exception while accessing O2O\n");
        // Rethrown so that the outer catch also prints the header and the exception text after
        // this note.
        throw ex;
      }

      // --------------------
      // All data are set now
      // anywhere from data
      // points 
      // --------------------

      O2O.debug("---- back to LsInventory ----\n");
      O2O.debug("oui_loc = " + oui_loc + "\n");
      O2O.debug("Oracle_Home = " + Oracle_Home + "\n");

      // ---------------------------------------
      // We will check the iv
      // 1) read the session (for the three args
      // 2) get inventory from the inv pointer file..
      //
      // ---------------------------------------

      osis = O2O.getSession();
      // May be null. The component lookup below is then skipped, and products and oneOffSet stay
      // empty.
      inventory = O2O.getInventory();
      O2O.debug("O2O.getInventory() done\n");
      homeDetail = O2O.getHomeDetail();
      O2O.debug("O2O.getHomeDetail() done\n");
 
      Vector allCompsVect = null;

      // homeDetail is used only when the inventory exists. If it is null here, the resulting
      // exception goes to the generic catch.
      if (inventory != null)
        allCompsVect = inventory.getAllCompsVect(homeDetail.getIndex());
      else 
        O2O.debug("inventory is NULL");

      // This debug line is logged even when the inventory was null.
      O2O.debug("inventory.getAllCompsVect() done\n");

      if (allCompsVect != null) {
        // Fills products with one "name|id|version" string per component of this home.
        getComponentList(allCompsVect, products); // products is a global var
        // One-off entries are fetched by O2O.getHomeID(), while the component list above uses
        // homeDetail.getIndex().
        int homeID = O2O.getHomeID(); 
        Vector oneOffList = inventory.getAllOneoffInvEntries(homeID);
        O2O.debug("inventory.getAllOneoffInvEntries(" + homeID + ") done");
        // Appends to oneOffSet only the patches that have a timestamp and bugs; all later output
        // reads from it.
        getOneOffList(inventory, oneOffList, oneOffSet);
      }
      else {
        O2O.debug( "Can not get Inventory List associated with " + Oracle_Home);
      }

    } catch (LorneTiaException ex) {
      // A LorneTiaException is printed with toString(), which includes its class name. Other
      // exceptions print only getMessage(), and only when it is not null.
      System.out.println("\n" + header + " : An exception of type \"LorneTiaException\" has occurred: ");
      if (ex != null) {
        String msg = ex.toString();
        if (msg != null)
          System.out.println(msg);
      }
    } catch (Exception ex) {
      System.out.println("\n" + header + " : An exception of type \"Exception\" has occurred: ");
      if (ex != null) {
        String msg = ex.getMessage();
        if (msg != null)
          System.out.println(msg);
      }
    } finally {

      //
      // Print out product Information..
      //

      // Leaving the all-nodes block still goes on to the patch files and the end of the session.
      if(ALL_NODES_DETAILS) allNodes: {
        // only a multi-node RAC setup is handled here
        if(O2O.getRACCode() != O2O.MULTI_NODE_RAC) {
          // In all-nodes mode the local product and patch listing is skipped entirely. Every
          // failure inside this block breaks out, and main then continues to createOneOffs and
          // endSession.
          System.out.println("Not a RAC setup. Run \'lornetia lsinventory -detail\' to get local node information.");
          break allNodes;
        }

        try {
          // A null or empty node list prints nothing and runs no remote command.
          String nodeList[] = O2O.getNodeList();

          if(nodeList != null && nodeList.length > 0) 
          {
            // Here build command and arguments
            String cmd = Oracle_Home + File.separator  + "LorneTia" +  File.separator + "lornetia ";

            // Each argument carries its own padding spaces. Passing -oh and -invPtrLoc makes each
            // remote run use this home and inventory pointer.
            String[] cmdArgs = new String[4];
            cmdArgs[0] = " lsinventory ";
            cmdArgs[1] = " -patch_cksum ";
            cmdArgs[2] = " -invPtrLoc " + invPtrLoc;
            cmdArgs[3] = " -oh " + Oracle_Home;

            ClusterCmd cc = new ClusterCmd();
            boolean rc = true;
            
            try {
              // The remote lornetia runs with -patch_cksum, which on each node writes
              // Lsinv_patch_cksum.log under .patch_storage for the copy step below. A
              // ClusterException is reported like a failed run, and no log is copied.
              rc = cc.runCmd (cmd, cmdArgs,
                              null,
                              nodeList);
              // A false result stops before any copy, so no table or warning is printed.
              if (!rc) {
                System.out.println ("\n" + header + " : Unable to invoke command on remote nodes. ");
                break allNodes;
              }
            } catch (ClusterException ex2) {
              System.out.println ("\n" + header + " : Unable to invoke command on remote nodes. " + ex2.getMessage());
              break allNodes;
            }

            // These parallel arrays are indexed like nodeList. An empty string marks a node whose
            // data could not be read, which keeps the comparison below working.
            String[] nodeSizes = new String[nodeList.length];
            String[] nodeCksums = new String[nodeList.length];

            for(int i = 0; i< nodeList.length; i++) {
              String node = nodeList[i];
              // The remote log has the same path on every node. The local copy gets the node name
              // as a suffix, e.g. home /u01/oh and node n1 give
              // /u01/oh/.patch_storage/Lsinv_patch_cksum_n1.log, so that copies from different
              // nodes do not overwrite each other.
              String remLogFile = Oracle_Home + File.separator + ".patch_storage" + File.separator + "Lsinv_patch_cksum.log";
              String outLogFile = Oracle_Home + File.separator + ".patch_storage" + File.separator + "Lsinv_patch_cksum_" + node + ".log";

              // let's delete first before remote copy.
              File outLog = new File(outLogFile);
              // A stale copy from an earlier run is removed first, so the exists() check after the
              // copy reflects only this run.
              if(outLog.exists()) 
                outLog.delete();

              // A false result leaves both values empty for this node; it is not treated as fatal.
              rc = cc.copyFileFromNode(node, remLogFile, outLogFile);

              if(!rc) {
                System.out.println("Unable to get file from remote node : " + node);
                nodeSizes[i] = "";
                nodeCksums[i] = "";
              }
              else {
                outLog = new File(outLogFile);
                if(outLog.exists()) {
                  FileReader fileReader = new FileReader (outLog); 
                  BufferedReader br = new BufferedReader(fileReader);

                  // The log holds the patch lines first, then a "Size" line, then the checksum
                  // line. Every line before "Size" is echoed with indentation under the node name.
                  String line = br.readLine(); 
                  
                  System.out.println("Node name : " + node);
                  
                  while(line != null) {
                    if(line.startsWith("Size"))
                      break;
                    else
                      System.out.println("   " + line);
                    line = br.readLine();
                  }
                  
                  if(line != null) {
                    // Keeps the text after the first colon, leading space included. For example,
                    // "Size : 12345" gives " 12345". All nodes are read the same way, so their
                    // values stay comparable.
                    nodeSizes[i] = line.substring(line.indexOf(":") + 1);
                    line = br.readLine();
                    if(line != null)
                      nodeCksums[i] = line.substring(line.indexOf(":") +1);
                    else
                      nodeCksums[i] = "";
                  }
                  else {
                    nodeSizes[i] = "";
                    nodeCksums[i] = "";
                  }
                  // The reader is closed only on this path. An exception while reading is handled
                  // by the outer catch, which ends the block.
                  br.close();
                }
                else {
                  System.out.println("Cannot get the log file from the remote node : " + node);
                  nodeSizes[i] = "";
                  nodeCksums[i] = "";
                }
              }
            }

            // display sizes and checksums
            boolean sizeDiff = false;
            boolean cksumDiff = false;

            // The table that follows is the whole output of all-nodes mode, apart from the
            // per-node patch lines printed above.
            System.out.println("Oracle Binary (" + Oracle_Home + File.separator + "bin" + File.separator + "oracle):");
            System.out.println("Node                Size          Checksum");
            System.out.println("====                ====          ========");

            // print out the sizes and checksums
            for(int i = 0; i< nodeList.length; i++) {
              // Columns are separated by fixed runs of spaces, so they line up only when node
              // names have equal length.
              System.out.println(nodeList[i] + "          " + nodeSizes[i] + "     " + nodeCksums[i] );
            }

            // find if the sizes and checksums are different for different nodes
            for(int i=0; i<nodeList.length-1; i++) {
              // Only neighbouring nodes are compared, which is enough because equals is
              // transitive. For example, sizes " 10", " 10", " 12" differ at the second pair and
              // set sizeDiff. A node with missing data ("") also differs from one with data. With
              // one node the loop does not run.
              if(!nodeSizes[i].equals(nodeSizes[i+1])) {
                sizeDiff = true;
              }
              if(!nodeCksums[i].equals(nodeCksums[i+1])) {
                cksumDiff = true;
              }
            }

            // Only one warning is printed, and the combined message takes priority over the single
            // ones.
            if(sizeDiff && cksumDiff) {
              System.out.println("\nWARNING: The size and checksum of oracle binary are not same on all nodes.");
            }
            else if (sizeDiff) {
              System.out.println("\nWARNING: The size of the oracle binary is not same on all nodes.");
            }
            else if (cksumDiff) {
              System.out.println("\nWARNING: The checksum of the oracle binary is not same on all nodes.");
            }

          }

        } catch (Exception ex2) {
            // Any exception in this block, e.g. an IOException while reading a copied log, is
            // reported and ends the all-nodes output.
            System.out.println("\n" + header + " : An exception occured:");
            if(ex2 != null) {
            String msg = ex2.getMessage();
            if(msg != null) 
            System.out.println(msg);
          }
          break allNodes;
        }

      }
      else if(HIDDEN_OPTION_FOR_LSINV) {
        // dump patches and oracle binary checksum.
        dumpPatchAndCksumToLog(Oracle_Home, oneOffSet);
      }
      else {
        //
        //product set is printed only if detailed information is needed
        //
    
        if (SHOW_DETAIL) {
          // Products are listed only in detail mode, but the patch list below is always printed in
          // normal mode.
          dumpProduct(products, SHOW_DETAIL);
        }
        //print out sets
        System.out.println();

        // Prints "There is no Interim Patch" when oneOffSet is empty, for instance after the
        // session failed.
        dumpPatch(oneOffSet, SHOW_DETAIL);
        System.out.println();

        // The cluster summary depends on the RAC code that O2O determined during setup.
        switch(O2O.getRACCode()) {

          case O2O.NO_CLUSTER: {
            System.out.println("");
            break;
          }

          // Failures to read the node list or the local node are reported separately, so one
          // failure does not hide the other.
          case O2O.MULTI_NODE_RAC: {
            System.out.println("----------------------------");
            System.out.println("Multi-Nodes RAC System" );
            try {
              String nodeList[] = O2O.getNodeList();
              if(nodeList != null && nodeList.length > 0) {
                System.out.println("  Node List: " );
                for(int i=0; i<nodeList.length; i++) {
                  String node = nodeList[i];
                  System.out.println("    " + node );
                }
              }
            } catch (Exception ex) {
              System.out.println("  Cannot get node list" );
            }

            try {
              String node = O2O.getLocalNode();
              if(node != null) 
                System.out.println("  Local Node: " + node );
            } catch (Exception ex) {
              System.out.println("  Cannot get local node name" );
            }
            System.out.println("----------------------------");
            break;
          }

          // A single-node RAC prints only the local node name, with no "Local Node" label.
          case O2O.SINGLE_NODE_RAC: {
            System.out.println("----------------------------");
            System.out.println("Single-Node RAC System" );
            try {
              String node = O2O.getLocalNode();
              if(node != null) 
                System.out.println("  " + node );
            } catch (Exception ex) {
              System.out.println("  Cannot get local node name" );
            }
            System.out.println("----------------------------");
            break;
          }

          // A cluster without a RAC install prints a banner only.
          case O2O.CLUSTER_NON_RAC: {
            System.out.println("--------------------------------");
            System.out.println("Cluster Present, Non-RAC Install" );
            System.out.println("--------------------------------");
            break;
          }

          // Any other RAC code prints nothing.
          default: {
            //do nothing at this time
          }

        }

      } //else

      // ---
      // Create "action" and "inventory" files for each patch
      // ---

      createOneOffs(Oracle_Home, oneOffSet);
      // createOneOffs, just above, runs in every mode and even after exceptions, using whatever
      // oneOffSet gathered. The session is ended only if getSession was reached.
      if (osis != null) 
      osis.endSession();
    }

  } //main


  // ============================================
  //
  // Same patch id in this oh?
  //
  // ============================================

  static boolean searchForPatchID(OiiiInstallInventory inventory, 
                                  String patchID) {
    boolean found = false;

    // Returns true at the first one-off of this home whose ID equals patchID exactly. Entries of
    // any other type are skipped. The home is chosen by getHomeDetail().getIndex().
    O2O.debug("searchForPatchID(" + patchID + ")");
    Vector oneOffList = inventory.getAllOneoffInvEntries(O2O.getHomeDetail().getIndex());

    // ---
    // look through the oneoff list of this home
    // for the same patch id
    // ---

    for (Iterator e = oneOffList.iterator(); e.hasNext(); ) {
      Object oneoff = e.next();
      if (oneoff instanceof OiiiInstallOneoffInvEntry && !found) {
        String pid = ((OiiiInstallOneoffInvEntry)oneoff).getID().getID();

        O2O.debug("Looking at patch " + pid);

        if ((pid != null) && pid.equals(patchID)) {
          found = true;
          O2O.debug("Found patch ID " + patchID + " in OH inventory.");
          break;
        } //if

      }//if
    }

    if (found == false)
      O2O.debug("Patch ID " + patchID + " not found in OH inventory.");

    return found;
  }//searchForPatchID

  // ============================================
  //
  // Get Vector for the Oneoff data
  // as Vector
  //
  // ============================================

  static void getOneOffList(OiiiInstallInventory inventory, Vector list, Vector oneOffSet) {
    // A null list adds nothing, and oneOffSet keeps any entries it already had.
    if (list != null) {
      OiiiInstallOneoffInvEntry oneOff = null;
      OiiiOneoffInstallID patch = null;
      Date date = null;
      Vector filesPatched = null;

      O2O.debug("going thru oneOffList to get one-off patch");

      OneOffEntry oneOffEntry = null;

      for (Iterator e = list.iterator(); e.hasNext(); ) {
        O2O.debug("iterator over oneOffList");
        Object o = e.next();
        if (o instanceof OiiiInstallOneoffInvEntry) {
          oneOff = (OiiiInstallOneoffInvEntry)o;
          if (oneOff != null) {
            patch = oneOff.getID();
            if (patch != null) {
              String pid = patch.getID();
              date = oneOff.getTimestamp();
              // An entry without a timestamp is not treated as an applied patch and is left out of
              // oneOffSet.
              if (date == null) { //no time stamp, then not real patch
                O2O.debug("no time stamp available");
                continue;
              }
              filesPatched  = oneOff.getFilesPatched();
              // A null file list is only logged; the entry is still built with it.
              if (filesPatched == null){
                O2O.debug("no files patched available");
              }

              // The base components are passed along with the ID, date and files, so the entry has
              // what it needs to write its action and inventory files later.
              oneOffEntry = new OneOffEntry(pid, date, filesPatched, 
                    oneOff.getBaseComps());
              // addBugList looks up the patch again by number. If no String bug is found, the
              // entry is dropped, so it is neither listed nor given files by createOneOffs.
              if (addBugList(inventory, oneOffEntry) == false) {
                O2O.debug("one oneOffEntry has no bugs associated with it.");
                continue;
              }else{
                O2O.debug("about to add oneOffEntry to oneOffSet");
                // Entries keep inventory order here; dumpPatch and dumpPatchAndCksumToLog sort
                // their own array copies.
                oneOffSet.addElement(oneOffEntry);
                O2O.debug("add oneOffEntry to oneOffSet OK");
              }
            } else
              O2O.debug("null patch");
              
          } else
            O2O.debug("null oneoff");
        }else{
          O2O.debug("oneoff not of type OiiiInstallOneoffInvEntry");
        }
      } // for index...
      O2O.debug("done going thru enum of oneoff list");

    } else
      O2O.debug("OneOff List is null");

    return;

  } // getOneOffList

  // ============================================
  //
  // Get Vector for the component rea data
  // as Vector
  //
  // ============================================

  static void getComponentList(Vector list, Vector nameSet) {
    // list must not be null. Every element must be an OiiiCompInvEntry, or the cast below throws
    // ClassCastException.
    int i = list.size();
    if (i != 0 ) {
      StringBuffer elem = null;
      OiiiCompInvEntry comp = null;
      OiiiCompInstallID compID = null;
      OiiiVersion versionUnit = null;
      String tmpStr = null;
      
      O2O.debug("There are " + i + " components.\n");
      for (Iterator e = list.iterator(); e.hasNext(); ) {
        comp = (OiiiCompInvEntry)e.next();
        tmpStr = comp.getName();
        compID = comp.getCompInstallID();
        // Builds "name|idName|version", using "n/a" for a missing ID or version, e.g.
        // "Server|srv|10.2.0.1.0". Names must not contain "|", because dumpProduct splits on it
        // and expects three tokens.
        tmpStr += MAGIC_SEP;

        if (compID != null) 
          tmpStr += compID.getName();
        else 
          tmpStr += "n/a";

        versionUnit = comp.getVersion();
        tmpStr += MAGIC_SEP;
        if (versionUnit != null) 
          tmpStr += versionUnit.getVerString();
        else
          tmpStr += "n/a";

        nameSet.add(tmpStr);
      } // for index...
    }//if
    else {
      O2O.debug("Zero number of components.\n");
      O2O.debug("No products installed ");
    }

    return ;

  }// end getComponentList

  // ============================================
  //
  // Add a bug list to entry
  //
  // ============================================

  static boolean addBugList(OiiiInstallInventory inventory, OneOffEntry entry) {
    // Becomes true only once at least one String bug has been added to the entry.
    boolean notError = false;
    OiiiOneoffInvEntry oneoffInv = null;
    String detail = "No Detail";
    String pid = "n/a";

    O2O.debug("addBugList() enters");
    {
      // A lookup failure of any kind is logged and leaves oneoffInv null, so the method returns
      // false and the entry is dropped.
      try {
        pid = entry.getPatchNumber();
        oneoffInv = inventory.getOneoffInvEntry(pid);

      } catch (OiiiOneoffException ex) {
        if (ex != null) {
          detail = ex.getMessage();
        }
        O2O.debug("  Can not get inventory for " + pid + " due to OiiiOneoffException exception: \n    " + detail);       
      } catch (Exception ex) {
        if (ex != null) {
          detail = ex.getMessage();
        }
        O2O.debug("  Can not get inventory for " + pid + " due to an exception of type \"Exception\": \n    " + detail);

      }
    }

    if (oneoffInv != null) {
      O2O.debug("oneoffInv.getBugs()");
      AbstractList bugList = oneoffInv.getBugs();
      Object bugEntry = null;
      if (bugList != null) {
        O2O.debug("  bugList.iterator()");
        for (Iterator bugEnum = bugList.iterator(); bugEnum.hasNext(); ) {
          bugEntry = bugEnum.next();
          // Only String bug entries are added; any other type is skipped and does not count toward
          // the result.
          if (bugEntry instanceof String) {
            entry.addBug((String)bugEntry);
            notError = true;
          } else {
            O2O.debug("  bugEnum entry is not type String");
          }

        } //for bugEnum...
      } else {
        O2O.debug("  bug list is null.");
      }

    } else {
      O2O.debug("  oneoffInv is null");
    }

    O2O.debug("addBugList() leaves");

    return notError;
  }//addBugList

  // ============================================
  //
  // Print out patches applied on this
  // oracle home
  //
  // ============================================

  static void dumpPatch(Vector oneOffSet, boolean showDetail) {

    // A null or empty set prints a single line in place of the list.
    if ((oneOffSet != null) && !oneOffSet.isEmpty()) {
      System.out.println("  Installed Patch List:");
      System.out.println("  =====================");

      String patch = "";
      String bugList= "";

      int setSize = oneOffSet.size();
      Object [] oneOffSortArray;
      try {
        oneOffSortArray = oneOffSet.toArray();
      } catch (Exception ex) {
        System.out.println("  Can not get OneOffEntry[] array");
        System.out.println("    " +  ex.getMessage() );
        return;
      }

      // Uses the natural ordering of OneOffEntry, which requires it to be Comparable; otherwise
      // Arrays.sort throws ClassCastException.
      Arrays.sort(oneOffSortArray);
      String timeStamp = "";
      OneOffEntry oneOff;
      for (int index = 0; index < setSize; index++) {
        oneOff = (OneOffEntry)oneOffSortArray[index];
        patch = oneOff.getPatchNumber();
        bugList = oneOff.getBugList();
        timeStamp = oneOff.getTimeStamp();
        // Patches are numbered from 1 in sorted order, with the timestamp formatted by
        // OneOffEntry.
        System.out.println("  " + (index+1) + ") Patch " + patch + " applied on " + timeStamp);
        System.out.println("      [ Base Bug(s): " + bugList + " ]");
        if(showDetail) {
          // The patched-file list is printed only in detail mode, as OneOffEntry formats it.
          String list = oneOff.getFilesPatched();
          System.out.println(list);
        }
      }
    } else {
      // There is no Interm Patch
      System.out.println ("There is no Interim Patch");
    }

    return;

  }//dumpPatch

  // ============================================
  //
  // Create the action and inventory files
  // of every patch
  //
  // ============================================

  static void createOneOffs(String ohPath, Vector oneOffSet) {
    if ((oneOffSet == null) || oneOffSet.isEmpty()) 
      return;

    // Each entry writes its action file first and its inventory file second, both under ohPath.
    for (int index = 0; index < oneOffSet.size(); index++) {
      OneOffEntry oof = (OneOffEntry)oneOffSet.get(index);
      oof.createActionsFile(ohPath);
      oof.createInventoryFile(ohPath);
    }

    return;

  }//createOneOffs


  // ============================================
  //
  // Print the installed products and their
  // versions, sorted by name
  //
  // ============================================

  static void dumpProduct(Vector set, boolean showDetail) {
    String compName = "";
    String compVer = "";
    String compID = "";
    StringTokenizer tokens = null;
    StringBuffer dump = new StringBuffer();
    int padSpace = 0;
    int compCounter = 0;


    //
    // sort the set by product name
    //

    int setSize = set.size();
    // A copy of the strings is sorted, so the products vector keeps its original order.
    String [] tupleArray = new String [setSize];
    Object [] objectSortArray = set.toArray();
    // The whole "name|id|version" string is sorted without regard to case, so the name decides the
    // order first. Because '|' (code 124) sorts above letters, "ab|x" comes after "abc|y".
    Arrays.sort(objectSortArray, (java.util.Comparator)String.CASE_INSENSITIVE_ORDER);

    {
      // Append Title
      String title = "PRODUCT NAME";
      String vTitle = "VERSION";
      int rTitleLength = vTitle.length();
      // padSpace = 75 - 12 - 7 = 56, so the VERSION title ends at column 75.
      padSpace = SCREEN_SIZE - title.length() - rTitleLength;

      dump.append(title);

      // Append Space
      for (int k = 0; k < padSpace; k++)
        dump.append(" ");

      dump.append(vTitle + "\n");

      // Print Out
      System.out.println(dump);

      // New Ruler
      dump = new StringBuffer();
      String line = "============";
      String rightLine = "=======";

      rTitleLength = rightLine.length();
      // The ruler uses the same widths, 75 - 12 - 7 = 56, so it sits under the titles.
      padSpace = SCREEN_SIZE - line.length() - rTitleLength;

      dump.append(line);

      // Append Space
      for (int k = 0; k < padSpace; k++)
        dump.append(" ");

      dump.append(rightLine + "\n");

      // Print Out
      System.out.println(dump);
    }

    {
      for (int i = 0; i < setSize; i++) {
        tupleArray[i] = (String)objectSortArray[i];
      }
    }

    for (int j = 0; j < setSize; j++) {
      dump = new StringBuffer();
      // Each string must yield three tokens, or nextToken throws NoSuchElementException. The id
      // token is read only to skip past it.
      tokens = new StringTokenizer(tupleArray[j], MAGIC_SEP);
      compName = tokens.nextToken();
      compID = tokens.nextToken();
      compVer = tokens.nextToken();

      dump.append(compName);

      // Right-aligns the version at column 75. For example, a 20-character name and a 10-character
      // version get 45 spaces. If the name is too long, the version follows it directly with no
      // space.
      padSpace = SCREEN_SIZE - compName.length() - compVer.length();
      if (padSpace > 0) {
        // Append Space
        for (int k = 0; k < padSpace; k++)
          dump.append(" ");
        dump.append(compVer);
      } else
        dump.append(compVer);

      System.out.println(dump);
      compCounter++;
    }//for

    // compCounter always equals setSize here. The count is printed only in detail mode and when
    // there is at least one product.
    if (setSize > 0 && showDetail)
      System.out.println("\nThere are " + compCounter + " components installed.");
  } //dumpProduct



  //===========================================
  //
  // Check whether the inventory has the component
  // in the given or a later version
  //
  //==========================================

  public static int inventoryHasThisComponent (
                        int oh_index,
                        OiiiInstallInventory inv, 
                        OiicStandardInventorySession sess,
                        PatchInv.PatchComponent mainComp) 
  
  throws LorneTiaException {

    String name = null;
    String version = null;

    O2O.debug("inventoryHasThisComponent()");
    
    name = mainComp.getName();
    version = mainComp.getVersion();

    O2O.debug("  looking for component " + name + ", " + version);
    // Builds a reference install ID from the requested name and version on the current platform,
    // for comparison with each installed entry.
    OiiiCompInstallID refCid =
                   new OiiiCompInstallID( name,
                                          new OiiiVersion(version),
                                          OiixPlatform.getCurrentPlatformVector(),
                                          new OiiiVersion("0.0.0.0.0"),
                                          1,
                                          2, 
                                          OiiiReleaseLevels.DefaultReleaseLevel());

    OiiiVersion latestVid = null;
    // Only entries with this name in the home given by oh_index are checked. A null or empty
    // result counts as not found.
    Vector       cidVec = inv.getCompInvEntries(name, oh_index);

    if (cidVec == null || cidVec.size() == 0) {   
      O2O.debug("  no product installed.");
      
      return COMPONENT_NOT_FOUND;

    } else {   
      int compNbr = cidVec.size();
      for (int setCnt=0; setCnt<compNbr; setCnt++) {
          OiiiCompInvEntry cie = (OiiiCompInvEntry) cidVec.elementAt(setCnt);
          OiiiCompInstallID id = cie.getCompInstallID();
          
          // Entries whose component type is not 1 or 2 are ignored.
          if ((id.getCompType() == 1) ||
              (id.getCompType() == 2)) {

              O2O.debug("      checking on id.getVersion:" + id.getVersion() + ", refCid.getVersion():" + refCid.getVersion());
              O2O.debug("          laterThan:" + id.getVersion().laterThan(refCid.getVersion()));
              O2O.debug("          canReplace:" + id.canReplace(refCid, OiixPlatform.getCurrentPlatform()));

              // A candidate must be the same version or later than the requested one, must be able
              // to replace the reference ID, and must be newer than the best found so far.
              // latestVid ends as the newest such version.
              if (
                   (id.getVersion().equals(refCid.getVersion()) ||
                    id.getVersion().laterThan(refCid.getVersion())) &&
                   id.canReplace(refCid, OiixPlatform.getCurrentPlatform()) &&
                   (latestVid == null ||
                    cie.getVersion().laterThan(latestVid)) ) {
            
                  O2O.debug("    found a laterThan (or the same) of "+version+" as "+cie.getVersion());
                  latestVid = id.getVersion();
                
              }
          } // if TYPE ...
      } // for loop
    } // if-then-else

    if (latestVid == null) {
      O2O.debug("inventoryHasThisComponent(): component not exist");
      return COMPONENT_NOT_FOUND;
    } 
    else {
      String stdVer = latestVid.getVerString();
      
      // Exact string equality with the requested version gives FOUND. Any other accepted version
      // is newer and gives COMPONENT_WITH_HIGHER_VERSION_FOUND, e.g. 10.2.0.3.0 installed when
      // 10.2.0.1.0 was asked for.
      if (version.equals(stdVer)) {
        O2O.debug("inventoryHasThisComponent(): component/version found");
        return COMPONENT_FOUND;
      }
    
      O2O.debug("inventoryHasThisComponent() found the component with higher version: " + 
		 "searchVersion = " + version + ", foundVersion = " + stdVer + " --> declared not found then");
      return COMPONENT_WITH_HIGHER_VERSION_FOUND;
    }

      
  } //inventoryHasThisComponent

 //----------------------------------
 //
 // Only special command : lsinv to print checksum/timestamp
 //
 //---------------------------------
static void dumpPatchAndCksumToLog(String home_path, Vector patches)
{
  // The same path the all-nodes mode copies from each node, so the layout written below is what
  // that parser reads.
  String logFileName = home_path + File.separator + ".patch_storage" + File.separator + "Lsinv_patch_cksum.log" ;
  FileOutputStream fileOut = null;
  PrintStream printStream = null;
  
  File logFile = new File(logFileName);
  // An old log is deleted first, so a failed run cannot leave stale data for a remote reader.
  if(logFile.exists()) 
    logFile.delete();

  try {
    fileOut = new FileOutputStream(logFileName);
    printStream = new PrintStream(fileOut);
  } catch (Exception e) {
    System.out.println("Cannot create the log file for patch and checksum.");
    // If the log cannot be opened, nothing is written, and the caller's copy step will report
    // missing data.
    return;
  }

  // An empty set writes no "Size"-free patch lines, only this line, before the size and checksum.
  if ((patches == null) || patches.isEmpty()) {
    printStream.println ("There is no Interim Patch");
  }
  else {

    printStream.println("Installed Patch List:");
    printStream.println("=====================");

    int setSize = patches.size();

    Object [] oneOffSortArray;
    try {
      oneOffSortArray = patches.toArray();
    } 
    catch (Exception ex) {
      printStream.println("Can not get OneOffEntry[] array");
      printStream.println(ex.getMessage());
      return;
    }

    // Sorted the same way as dumpPatch, so the log matches the normal listing order.
    Arrays.sort(oneOffSortArray);

    String patch = "";
    String bugList= "";
    String timeStamp = "";
    OneOffEntry oneOff;

    for (int index = 0; index < setSize; index++) {

      oneOff = (OneOffEntry)oneOffSortArray[index];
      patch = oneOff.getPatchNumber();
      bugList = oneOff.getBugList();
      timeStamp = oneOff.getTimeStamp();
      printStream.println((index+1) + ") Patch " + patch + " applied on " + timeStamp);
      printStream.println("      [ Base Bug(s): " + bugList + " ]");
    }

  }

  // The binary checked is bin/oracle under the given home.
  String filePath = home_path + File.separator + "bin" + File.separator + "oracle";
  File file = new File(filePath);
  try {
    if(file.exists()){
      // These two lines must stay in this order and format. The all-nodes reader stops echoing at
      // the line starting with "Size", takes the following line as the checksum, and keeps the
      // text after the first colon of each.
      printStream.println("\nSize : " + file.length());
      printStream.println("CheckSum : " + getCheckSum(file));
  }
  else
  {
    // No Size line is written in this case, so the all-nodes reader records empty values for this
    // node.
    printStream.println("File not found.");
  }
  }
  catch (Exception e) {
    printStream.println("Cannot get the size and ckecksum of the oracle binary");
    }

  printStream.close();
}

  /*=======================================================
   *                  getCheckSum()
   *
   *      Returns the CRC32 checksum of the file.
   *=======================================================
   */
  static Long getCheckSum(File file) throws IOException
  {
    // Reads the whole file in 4096-byte chunks until read returns -1, feeding each chunk into the
    // CRC.
    InputStream  in  = new FileInputStream(file);
    CRC32        crc = new CRC32();
    byte[]       buf = new byte[4096];
    int          len;

    crc.reset();
    while((len = in.read(buf)) >= 0)
    {
      crc.update(buf, 0, len);
    }
    in.close();

    // The CRC32 value is unsigned 32-bit, from 0 to 4294967295, boxed as a Long. An empty file
    // gives 0.
    return Long.valueOf(crc.getValue());
  }


}// end class LsInventory
