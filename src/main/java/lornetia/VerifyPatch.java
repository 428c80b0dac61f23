/*
 * Checks whether a patch's recorded actions actually took effect in an Oracle Home, and prints one
 * overall verdict line. main validates the arguments, sets the static platform_ID and builds a
 * VerifyPatch, then calls verify. verify optionally confirms the patch ID in the inventory and
 * reads the patch's actions file. It sorts each component's actions into copy, jar, archive and
 * make lists, then checks each list by comparing CRC32 checksums of patch files against installed
 * files. Archive checks extract object files into a verify scratch area under the Oracle Home, and
 * main deletes that area in a finally block whether verification passed, failed or threw.
 */
package lornetia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiii.OiiiInstallInventory;

public class VerifyPatch
{
   public final String  oracleHomePath;
   public final String  ouiLoc;
   public final String  patchLoc;
   /**
    * Derived in the constructor as patchLoc/etc/config/actions; verify hands it to
    * PatchInv.getPatchInventory as the second argument.
    */
   public final String  actionsFile;
   public final String  patchLocFiles;
   public final String  patchID;
   public final String  archiveCommand;

   /**
    * Parsed from the no_inventory argument; 0 means the inventory is read and consulted, and any
    * other number skips both the patch ID check and the per-component presence check.
    */
   public final int     no_inv_update;

   /**
    * Static, so main must assign it from args[6] before verify runs; the archive check reads it to
    * decide whether a checksum mismatch fails or only warns.
    */
   public static int platform_ID;
   /**
    * Prefixes the message with LORNETIA_JAVA_ERROR so argument and runtime problems are marked
    * apart from the normal verdict lines.
    */
   public static void notVerified(String msg)
   {
      System.out.println("LORNETIA_JAVA_ERROR: " + msg);
   }
   public static void failVerified()
   {
      System.out.println("LORNETIA_JAVA_ERROR: Patch was not successfully applied.");
   }
   public static void succeedVerified()
   {
      System.out.println("LORNETIA_VERIFY_OK: Patch has been applied.");
   }

   /**
    * Deletes a file or a whole directory tree; a path that does not exist returns at once without
    * error.
    */
   protected static void deleteRecurse(String curLoc)
   {
     File[] files = null;
     File f = new File(curLoc);

     if ( !f.exists() )
       return;

     if ( !f.isDirectory() )
     {
       f.delete();
       return;
     }
     if(f.isDirectory())
     {
       files = f.listFiles();
       // Each child is deleted before its parent because File.delete does not remove a directory
       // that still has entries; the boolean results of delete are not checked.
       for(int ix = 0; ix < files.length; ix++ )
       {
          StringBuffer sb = new StringBuffer(f.toString());
          sb.append(File.separator); sb.append(files[ix].getName());
          deleteRecurse(sb.toString());
       }
       f.delete();
       return;
     }
   }

   /**
    * Every call to fileCompare reads into this one static 2048-byte buffer, so all instances and
    * calls share it.
    */
   private static int SIZE = 2048;
   static byte[] BUFF = new byte[SIZE];

   /**
    * Only stores the arguments and derives two paths; no file is read here. Integer.parseInt
    * throws NumberFormatException if no_inventory is not a decimal integer.
    */
   public VerifyPatch( String oracleHomeLoc, String ouiLocation, String patchLocation, 
        String patch_bugID, String arLoc, String no_inventory)
   {
      oracleHomePath = oracleHomeLoc;
      ouiLoc = ouiLocation;
      patchLoc = patchLocation;
      patchID = patch_bugID;
      archiveCommand = arLoc;
      no_inv_update = Integer.parseInt(no_inventory);

      StringBuffer sb = new StringBuffer(patchLocation);
      sb.append(File.separator); sb.append("etc"); 
      sb.append(File.separator); sb.append("config");
      sb.append(File.separator); sb.append("actions");
      actionsFile = sb.toString();

      sb = new StringBuffer(patchLocation);
      sb.append(File.separator); sb.append("files");
      patchLocFiles = sb.toString();
   }

   /**
    * Maps a path recorded in the patch to its copy under patchLoc/files, adding a separator only
    * when fileLoc lacks a leading one. With patchLoc "/p", both "lib/a.o" and "/lib/a.o" give
    * "/p/files/lib/a.o".
    */
   public String getFileFromPatchLoc(String fileLoc)
   {
      StringBuffer sb = new StringBuffer(patchLoc);
      sb.append(File.separator); sb.append("files");
      if ( !( fileLoc.startsWith(File.separator)) )
          sb.append(File.separator);
      sb.append(fileLoc);
      return sb.toString();
   }

   /**
    * Reads each stream to its end into its own CRC32 and reports equality of the two sums, so
    * files that differ but share a CRC still count as equal. Two empty streams both give 0 and
    * return true. The streams are not closed here; every caller closes them afterward.
    */
   public boolean fileCompare(InputStream srcStream, InputStream tgtStream) 
                     throws IOException
   {
      Checksum srcSum = new CRC32();
      Checksum tgtSum = new CRC32();
      int cnt = 0;

      while ( (cnt = srcStream.read(BUFF)) >= 0) {
           srcSum.update(BUFF, 0, cnt);
      }
      while ( (cnt = tgtStream.read(BUFF)) >= 0) {
           tgtSum.update(BUFF, 0, cnt);
      }
      long sum_src = srcSum.getValue();
      long sum_tgt = tgtSum.getValue();
      StringBuffer sb = new StringBuffer("CheckSum of 2 streams are ");
      sb.append(sum_src);
      sb.append(" and ");
      sb.append(sum_tgt);
      O2O.debug(sb.toString());
      if ( sum_src == sum_tgt )
          return true;
      return false;
   }

   /**
    * Returns false if the patch ID is missing from the inventory or if any copy, jar or archive
    * action fails its check. Make actions are only counted and are never checked. IOException from
    * opening files or running the archive command is not caught here and propagates to main.
    */
   public boolean verify() throws Exception
   {
     boolean verified = true;
     O2O.debug("VerifyPatch::verify()");

     // Raw lists filled by type in the component loop; each check phase below casts its elements
     // back to the matching action class.
     ArrayList copyACList  = new ArrayList(); 
     ArrayList jarACList   = new ArrayList(); 
     ArrayList archACList  = new ArrayList(); 
     ArrayList linkACList  = new ArrayList(); 
     // Stays -1 when the inventory is skipped; it is then never used because the component
     // presence check is guarded by the same flag.
     int       oraHomeNum  = -1;
     PatchInv patchInv;

     OiiiInstallInventory inv = null;
     OiicStandardInventorySession session = null;

     // Read inventory
     if ( this.no_inv_update == 0 )
     {
         // Argument array handed to O2O.setupInventoryThenRAC; the inventory, home index and
         // session read afterwards all come from that call, so it must run first.
         String[] args = {this.oracleHomePath, this.ouiLoc, "VerifyPatch", "10.1"}; 
         O2O.setReadOnlySession(); // not attach (with Read write)
         O2O.setupInventoryThenRAC(args);
         inv = O2O.getInventory();
         oraHomeNum = O2O.getHomeDetail().getIndex();
         session = O2O.getSession();
     
         System.out.println("  Verifying that patch ID is in Oracle Home inventory.");
         System.out.flush();
         // A missing patch ID sets verified to false and nothing later sets it back to true, yet
         // the file checks still run and report.
         verified = LsInventory.searchForPatchID(inv, this.patchID);
         if ( !verified )
         {
             System.out.println("INVENTORY PROBLEM: Patch " + patchID + 
                 " is not present in Oracle Home inventory.");
             System.out.flush();
         }
     }
     // Read the patch actions
     String[] args1 = {oracleHomePath, actionsFile};
     // The actions file is read whether or not the inventory was consulted, so the file checks run
     // even when no_inv_update is nonzero.
     patchInv = PatchInv.getPatchInventory(args1);
     patchInv.dump();

     PatchInv.PatchComponent[] comp = patchInv.getComponents();
     // When the inventory is consulted, a component not found in the home is marked missing and
     // its actions are skipped, so they never reach the check lists and cannot cause failure.
     for (int ix = 0; ix < comp.length; ix++)
     {
        String cName = comp[ix].getName(); 
        String cVer  = comp[ix].getVersion(); 
        String cString = cName + ", " + cVer;
        O2O.debug(cString);
        // Skip components that appear in the patch but not in the Oracle Home.
        if ( (this.no_inv_update == 0) && LsInventory.inventoryHasThisComponent(
            oraHomeNum, inv, session, comp[ix]) != LsInventory.COMPONENT_FOUND )
        {
            // Only report; don't fail the verification.
            comp[ix].setMissing(true);
            O2O.debug("Component not in OH, skip: " + cString); 
            continue;
        }
        // Elements that are not PatchAction, and PatchAction subtypes other than the four listed,
        // are dropped silently.
        Vector actions = comp[ix].getActions();
        for (int jx = 0; jx < actions.size(); jx++)
        {
           Object o = actions.get(jx);
           if(o instanceof PatchInv.PatchAction) 
           {
              PatchInv.PatchAction pa = (PatchInv.PatchAction) o;
              if (pa instanceof PatchInv.CopyAction)
                 copyACList.add(pa);
              else if (pa instanceof PatchInv.JarAction) 
                 jarACList.add(pa);
              else if (pa instanceof PatchInv.ArchiveAction)
                 archACList.add(pa);
              else if (pa instanceof PatchInv.MakeAction)
                 linkACList.add(pa);
           }
        } // for (int jx = 0; jx < actions.size(); jx++)
     } // for (int ix = 0; ix < comp.length; ix++)

     // Collects each failing action object once, whether the cause was a missing file, a failed
     // extraction or a checksum mismatch, so its size equals the number of failed actions.
     ArrayList failedList = new ArrayList();
     int copyAC_num = copyACList.size();
     if(copyAC_num > 0)
     {
        // Check copy action
        System.out.println("  Verifying copy files.");
        O2O.debug("  verifying " + copyAC_num + " Copy Actions.");
        System.out.flush();
        for (int ix = 0; ix < copyACList.size(); ix++)
        {
            PatchInv.CopyAction copyAC = (PatchInv.CopyAction)copyACList.get(ix);
            //
            // sourceLoc should point to the file on LorneTia source area.
            String sourceLoc = getFileFromPatchLoc(copyAC.fileLocInPatch); 
            // destinationLoc should point to the installed file.
            String destinationLoc = copyAC.getCopyDestination();
            O2O.debug("Comparing \"" + sourceLoc+ "\" and \"" + destinationLoc + "\"");
            // The destination is tested before the source, so when both are missing only the
            // destination message is printed.
            File srcFilePtr = new File(sourceLoc);
            File tgtFilePtr = new File(destinationLoc);
            //
            // If either the source or destination file does not exist then the 
            // copy action did not succeed.
            //
            if(( tgtFilePtr == null) || !( tgtFilePtr.exists() ) )
            {
                failedList.add(copyAC);
                StringBuffer sb = new StringBuffer("   Copy failed: Destination file \"");
                sb.append(destinationLoc); sb.append("\" doesn't exist.");
                System.out.println(sb.toString());
                continue;
            }
            else if( (srcFilePtr == null ) || !( srcFilePtr.exists() ) )
            {
                failedList.add(copyAC);
                StringBuffer sb = new StringBuffer("   Copy failed: Source file \"");
                sb.append(sourceLoc); sb.append("\" doesn't exist.");
                System.out.println(sb.toString());
                continue;
            }
            boolean result;
            InputStream src = new FileInputStream(sourceLoc);
            InputStream tgt = new FileInputStream(destinationLoc);
            // fileCompare does not close the streams, so both are closed here; a close error is
            // printed and the loop continues.
            result = fileCompare(src, tgt);
            try
            {
               if (src != null) src.close();
               if (tgt != null) tgt.close();
            }
            catch (IOException e)
            {
                System.out.println("Unable to close the stream.");
                System.out.println("Ignoring this error, and continuing with the next action.");
            }
            if ( result == false )
            {
               failedList.add(copyAC);
               StringBuffer sb = new StringBuffer("   Copy failed: failed to update \"");
               sb.append(destinationLoc); sb.append("\" with updated \""); 
               sb.append(sourceLoc); sb.append("\"");
               System.out.println(sb);
               System.out.flush();
            }
        }
     }

     // Check Jar action
     int jarAC_num = jarACList.size();
     if(jarAC_num > 0)
     {
        System.out.println("  Verifying jar files.");
        O2O.debug("  verifying " + jarAC_num + " Jar Actions.");
        System.out.flush();
        for (int ix = 0; ix < jarACList.size(); ix++)
        {
            PatchInv.JarAction jarAC = (PatchInv.JarAction)jarACList.get(ix);
            // The jar check compares one entry inside the installed jar, named by
            // getJavaClassEntryInsideJar, against the patch copy of the class file.
            String targetJar  = jarAC.getParentDestination();
            String javaEntry  = jarAC.getJavaClassEntryInsideJar();
            String sourceLoc = getFileFromPatchLoc(jarAC.fileLocInPatch); 
            String destinationLoc = targetJar;
            O2O.debug("Comparing \"" + sourceLoc+ "\" and \"" + destinationLoc + "\"");

            // sanity
            File jarPtr = new File(targetJar);
            if ( (jarPtr == null) || !(jarPtr.exists()) ) {
               failedList.add(jarAC);
               StringBuffer sb = new StringBuffer("   Jar failed: \"");
               sb.append(targetJar); sb.append("\" doesn't exist.");
    	       System.out.println(sb.toString());
               System.out.flush();
               continue; // to next jar file/com
            }
            // An entry missing from the jar is a failure; the JarFile is closed before continuing
            // so each iteration releases its handle.
            JarFile jf = new JarFile(targetJar);
            JarEntry je = jf.getJarEntry(javaEntry);
            if (je == null) {
               O2O.debug("Entry \"" + javaEntry + "\" not found.");
               failedList.add(jarAC);
               StringBuffer sb = new StringBuffer("   Jar failed: failed to update \"");
               sb.append(destinationLoc); sb.append("\" with updated \""); 
               sb.append(sourceLoc); sb.append("\"");
               System.out.println(sb);
               System.out.flush();
               jf.close();
               continue;
            }
            // Starts false so that a null entry stream or a missing source file falls through to
            // the failure report below.
            boolean result = false;
            InputStream is = jf.getInputStream(je);
            // A missing source file leaves result false, so the jar action counts as failed.
            File srcFilePtr = new File(sourceLoc);
            if ( is != null && srcFilePtr.exists() ) 
            {
                InputStream src = new FileInputStream(srcFilePtr);
                result = fileCompare(src, is);
                try
                {
                  if (src != null) src.close();
                  if (is != null) is.close();
                }
                catch (IOException e)
                {
                  System.out.println("Unable to close the stream.");
                  System.out.println("Ignoring this error, and continuing with the next action.");
                }
            }
            else
            {
                O2O.debug("Entry or source file not found.");
            }
            // Closed after the comparison because the entry stream reads from this JarFile.
            jf.close();
            if ( result == false )
            {
                failedList.add(jarAC);
                StringBuffer sb = new StringBuffer("   Jar failed: failed to update \"");
                sb.append(destinationLoc); sb.append("\" with updated \""); 
                sb.append(sourceLoc); sb.append("\"");
                System.out.println(sb);
                System.out.flush();
            }
        }
     }

     // Check AR action
     int arAC_num = archACList.size();
     if(arAC_num > 0)
     {
        System.out.println("  Verifying archive files.");
        O2O.debug("  verifying " + arAC_num + " Archive Actions.");
        System.out.flush();
        // Shared across iterations: run turns false only when the scratch directory cannot be
        // made, which ends the loop through its condition; knownArIssue records a tolerated
        // mismatch for one warning after the loop.
        Process proc = null;
        int status = -100;
        boolean run = true;
        Runtime rt = Runtime.getRuntime();
        boolean knownArIssue = false;
        for (int kx = 0; kx < archACList.size() && run; kx++)
        {
            PatchInv.ArchiveAction archiveAC = (PatchInv.ArchiveAction)archACList.get(kx);
            boolean ret;
            String srcArchive  = archiveAC.getParentDestination();
            String objName     = archiveAC.getObjectFileEntry();
            // Keeps only the last path component of the object entry, so "sub/foo.o" becomes
            // "foo.o"; an entry with no separator is unchanged because lastIndexOf gives -1.
            objName = objName.substring(objName.lastIndexOf(File.separator) + 1);
            String efileLocInPatch = archiveAC.fileLocInPatch; 
            O2O.debug(srcArchive + ", " + objName + ", " + efileLocInPatch);

            // Builds the extraction directory OH/.patch_storage/verify plus the directory part of
            // fileLocInPatch. Trace: OH "/oh", fileLocInPatch "/lib/libx/foo.o", objName "foo.o"
            // gives locWithoutFile "/lib/libx/", then "/lib/libx", so the directory is
            // "/oh/.patch_storage/verify/lib/libx".
            StringBuffer sb = new StringBuffer(oracleHomePath);
            if(!(oracleHomePath.endsWith(File.separator)))
                sb.append(File.separator);
            sb.append(".patch_storage");
            sb.append(File.separator); sb.append("verify"); 
            if ( !(efileLocInPatch.startsWith(File.separator)) )
               sb.append(File.separator);
            // Cutting objName's length off the end assumes fileLocInPatch ends with that file
            // name; the remaining trailing separator is then stripped.
            int filenameLen = objName.length();
            String locWithoutFile = efileLocInPatch.substring(0, 
               efileLocInPatch.length() - filenameLen); 
            if ( locWithoutFile.endsWith(File.separator)  )
            {
               locWithoutFile = 
                 locWithoutFile.substring( 0, locWithoutFile.length() - 1);
            }
            if ( !(locWithoutFile.startsWith(File.separator)) ) 
               locWithoutFile = File.separator + locWithoutFile;
            sb.append(locWithoutFile);
            O2O.debug("  Checking on \"" + sb.toString() + "\"");
            File extractLoc = new File(sb.toString());
 
            // objName could contains sub dir structure also.
            String objFile;
            // Continuing the trace, the directory does not end with a separator and "foo.o" has no
            // leading one, so objFile is "/oh/.patch_storage/verify/lib/libx/foo.o".
            if ((sb.toString()).endsWith(File.separator) || objName.startsWith(File.separator) )
              objFile = sb.toString() + objName;
            else
              objFile = sb.toString() + File.separator + objName;

            File objFP = new File(objFile);
            // Remove a file left by a previous run so the extraction result can be checked.
            if ( objFP.exists() ) 
            {
              O2O.debug(" target file \"" + objFile + "\" left by prev. run.  Delete it.");
              objFP.delete();
            }

            // mkdirs builds every missing parent. A failure is treated as severe: this action is
            // marked failed and run=false stops all remaining archive checks.
            if(!(extractLoc.exists()))  
            {
              O2O.debug("  mkdirs on \"" + sb.toString() + "\"");
              ret = extractLoc.mkdirs();
              if(!ret) { 
                 // Directory creation failed!
                 failedList.add(archiveAC);
                 sb = new StringBuffer();
                 sb.append("ERROR: Not able to create sub-dir on 'verify'.  Stop verifying Archive.");
                 run = false; // fail severe.  Break the for loop.
                 System.out.println(sb.toString());
                 System.out.flush();
                 continue;
              }
            }
            // Extract file here, extractLoc is the working directory
            sb = new StringBuffer(archiveCommand); sb.append(" -xc ");
            // The archive command is run with -xc on the installed archive and the bare object
            // name, so the extracted member lands in extractLoc.
            sb.append(srcArchive); sb.append(" ");
            sb.append(objName);

            O2O.debug("  Cmd is \"" + sb.toString() + "\"");

            try
            {
                // extractLoc is the working directory of the child process, which is why objFile
                // is looked up there afterward; an IOException from exec leaves verify and reaches
                // main.
                proc = rt.exec(sb.toString(), null, extractLoc);
                // A nonzero exit status and an interrupted wait both mark the action failed and
                // move on to the next archive without comparing.
                status = proc.waitFor();
                if (status != 0)
                {
                   failedList.add(archiveAC);
                   sb = new StringBuffer("   Archive failed: not able to verify ");
                   sb.append("archive action. File \"");
                   sb.append(objFile); 
                   sb.append("\" doesn't exist.  Proceed with next Archive.");
                   System.out.println(sb.toString());
                   System.out.flush();
                   continue;
                }
            }
            catch (InterruptedException ie)
            {
                failedList.add(archiveAC);
                sb = new StringBuffer("   Archive failed: not able to verify ");
                sb.append("archive action. File \"");
                sb.append(objFile); 
                sb.append("\" doesn't exist.  Proceed with next Archive.");
                System.out.println(sb.toString());
                System.out.flush();
                continue;
            }

            // A zero exit status is not taken as proof, so the extracted file's existence is
            // checked before the checksum comparison.
            File objFileExt = new File(objFile);
            if ( (objFileExt == null) || !( objFileExt.exists() ) )
            {
                failedList.add(archiveAC);
                sb = new StringBuffer("   Archive failed: not able to verify ");
                sb.append("archive action. File \"");
                sb.append(objFile); 
                sb.append("\" doesn't exist.  Proceed with next Archive.");
                System.out.println(sb.toString());
                System.out.flush();
                continue; // next archive action
            }
            String sourceLoc = getFileFromPatchLoc(efileLocInPatch);
            String targetLoc = objFile;
            O2O.debug("Verify \"" + sourceLoc+ "\" and \"" + targetLoc + "\"");
            InputStream src = new FileInputStream(sourceLoc);
            InputStream tgt = new FileInputStream(targetLoc);
            boolean result = fileCompare(src, tgt);
            try
            {
               if (src != null) src.close();
               if (tgt != null) tgt.close();
            }
            catch (IOException e)
            {
                System.out.println("Unable to close the stream.");
                System.out.println("Ignoring this error, and continuing with the next action.");
            }
            // A mismatch counts as a failure only when platform_ID is not 23; when it is 23, the
            // mismatch is left out of failedList and only sets knownArIssue.
            if ( ( result == false ) && ( platform_ID != 23 ) )
            {
               failedList.add(archiveAC);
               sb = new StringBuffer("   Archive failed: failed to update \"");
               sb.append(srcArchive); sb.append("\" with updated \""); 
               sb.append(sourceLoc); sb.append("\"");
               System.out.println(sb.toString());
               System.out.flush();
            }
            
            if ( ( platform_ID == 23 ) && ( result == false ) )
            {
               knownArIssue = true;
            }
        }
        // Printed once after the loop no matter how many archive actions hit the tolerated
        // mismatch.
        if ( knownArIssue == true )
        {
            System.out.println("WARNING: Verification of 'ar' actions failed. This is a known issue. You can verify it manually.");
        }
     }

     // Report make actions
     int linkAC_num = linkACList.size();
     // Make actions are only counted, and the count goes to debug output rather than the
     // user-facing console.
     if (linkAC_num > 0)
     {
        StringBuffer sb = new StringBuffer(" there are "); 
        sb.append(linkAC_num);
        sb.append(" re-links.  LorneTia will not verify make actions.  "); 
        sb.append("Please verify them yourself.");
        O2O.debug(sb.toString());
        System.out.flush();
     }

     int actionFailed = failedList.size();
     int copyFailed = 0;
     int jarFailed  = 0;
     int archFailed = 0;
     // Tallies failures by action type and prints one summary line per type that had any, then a
     // single FILE PROBLEM line.
     if (actionFailed > 0)
     {
        for (int ix = 0; ix < actionFailed; ix++)
        {
           Object o = failedList.get(ix);
           if(o instanceof PatchInv.CopyAction) copyFailed++;
           else if(o instanceof PatchInv.JarAction) jarFailed++;
           else if(o instanceof PatchInv.ArchiveAction) archFailed++;
        }
        if (copyFailed > 0) {
           StringBuffer sb = new StringBuffer("There are ");
           sb.append(copyFailed); sb.append(" issues copying files to Oracle Home.");
           System.out.println(sb.toString());
           System.out.flush();
        }
        if (jarFailed > 0) {
           StringBuffer sb = new StringBuffer("There are ");
           sb.append(jarFailed); sb.append(" issues patching Java library in Oracle Home.");
           System.out.println(sb.toString());
           System.out.flush();
        }
        if (archFailed > 0) {
           StringBuffer sb = new StringBuffer("There are ");
           sb.append(archFailed); sb.append(" issues patching static library in Oracle Home.");
           System.out.println(sb.toString());
           System.out.flush();
        }
        System.out.println("FILE PROBLEM: some files are not patched.");
      }

     // Any failed action forces false; with none, the result is whatever the inventory check left,
     // so true when the inventory was skipped.
     if ( actionFailed > 0 )
       verified = false;
     return verified;
   }

   /**
    * Takes exactly 7 arguments: ORACLE_HOME, OUI location, patch location, patch ID, archive
    * command, no_inventory flag and platform ID. Every failure prints an LORNETIA_JAVA_ERROR line
    * before the exception is thrown.
    */
   public static void main(String args[]) throws Throwable
   {
      // Each validation failure prints through notVerified and then throws, so the caller sees
      // both a marked line and a nonzero exit.
      StringBuffer sb;
      if(args == null) {
          sb = new StringBuffer();
          sb.append("Argument is null.  VerifyPatch needs "); 
          sb.append("ORACLE_HOME and path to the 'actions' file.");
          notVerified(sb.toString());
          throw new Exception(sb.toString());
      } else if (args.length != 7) {
          sb = new StringBuffer();
          sb.append("Wrong number of arguments.  VerifyPatch needs "); 
          sb.append("ORACLE_HOME, OUI location, patch location, ");
          sb.append("patch ID and path to 'ar' command, no_inventory, OS_ID.");
          notVerified(sb.toString());
          throw new Exception(sb.toString());
      }

      String oraHome     = args[0];
      String oui         = args[1];
      String patchLoc    = args[2];
      String patchID     = args[3];
      String archiveCommand = args[4];
      String no_inventory = args[5];
      // Parsed before the null checks below; a non-numeric value throws NumberFormatException with
      // no LORNETIA_JAVA_ERROR line.
      platform_ID = Integer.parseInt(args[6]);

      if( oraHome == null ) {
          sb = new StringBuffer();
          sb.append("args[0] for ORACLE_HOME is null.");
          notVerified(sb.toString());
          throw new Exception(sb.toString());
      } else if( oui == null ) {
          sb = new StringBuffer();
          sb.append("args[1] for ouiLoc is null.");
          notVerified(sb.toString());
          throw new Exception(sb.toString());
      } else if( patchLoc == null ) {
          sb = new StringBuffer();
          sb.append("args[2] for patchLoc is null.");
          notVerified(sb.toString());
          throw new Exception(sb.toString());
      } else if( patchID == null ) {
          sb = new StringBuffer();
          sb.append("args[3] for patchID is null.");
          notVerified(sb.toString());
          throw new Exception(sb.toString());
      }

      // Only existence is tested; a regular file passes as well as a directory.
      File oraHomeP = new File(oraHome);
      if(!(oraHomeP != null && oraHomeP.exists()) )
      {
          sb = new StringBuffer("ORACLE_HOME \"");
          sb.append(oraHome); 
          sb.append("\" must point to a valid Oracle Home."); 
          notVerified(sb.toString());
          throw new Exception(sb.toString());
      }
      File ouiP = new File(oui);
      if(!(ouiP != null && ouiP.exists()) )
      {
          sb = new StringBuffer("OUI location \"");
          sb.append(oui); 
          sb.append("\" must point to a valid OUI directory belong to the ORACLE_HOME.");
          notVerified(sb.toString());
          throw new Exception(sb.toString());
      }
      File patchLocP = new File(patchLoc);
      if(!(patchLocP != null && patchLocP.exists()) )
      {
          sb = new StringBuffer("The patch location \"");
          sb.append(patchLoc); 
          sb.append("\" must point to a valid patch area."); 
          notVerified(sb.toString());
          throw new Exception(sb.toString());
      }
      // This summary is built now but only written to debug output in the finally block, after
      // verification ends.
      sb = new StringBuffer("Arguments are: oh(args[0])=\"");
      sb.append(oraHome);
      sb.append("\", ouiLoc(args[1])=\"");
      sb.append(oui);
      sb.append("\", patchLoc(args[2])=\"");
      sb.append(patchLoc);
      sb.append("\", patchID(args[3])=\"");
      sb.append(patchID);
      sb.append("\", archiveCommand(args[4])=\"");
      sb.append(archiveCommand);
      sb.append("\", no_inventory(args[5])=\"");
      sb.append(no_inventory);
      sb.append("\"");

      Date startDate = new Date();
      // no_inventory is parsed inside the constructor, so a bad value throws there, outside the
      // try, and skips the cleanup below.
      VerifyPatch vp =
          new VerifyPatch(oraHome, oui, patchLoc, patchID, archiveCommand,
                no_inventory); 
      boolean result = false;
      try
      {
        // Prints exactly one verdict line, succeedVerified or failVerified, when verify returns
        // normally.
        result = vp.verify();
        if(result == true)
            succeedVerified();
        else
            failVerified();
      }
      catch(Throwable e)
      {
         // Any throwable from verify gets an error line and is rethrown unchanged, after the
         // finally block has run.
         notVerified("Unable to verify if patch has been applied.");
         throw e;
      }
      finally {
         Date endDate = new Date();
         O2O.debug("Verification started at " + startDate);
         O2O.debug("Verification ended at " + endDate);
         O2O.debug(sb.toString());

         // Clean up the archive extraction area.
         StringBuffer sb2 = new StringBuffer(oraHome);
         sb2.append(File.separator); 
         sb2.append(".patch_storage");
         sb2.append(File.separator); 
         sb2.append("verify");
         // Runs on success, failure and exception alike; if the directory was never created,
         // deleteRecurse returns at once.
         deleteRecurse(sb2.toString()); 
      }
   }
}
