/*
 * Records one installed patch: its patch number, timestamp, patched file entries, patched
 * components and a bug list built up through addBug. getPatchedFiles and getFilesPatched read each
 * file entry as either an owner-file mapping (destination path set) or a directory mapping (parent
 * directory set). createActionsFile and createInventoryFile turn the same data into two XML files
 * under oh/inventory/oneoffs/<patch number>/etc/config, creating the directories first. Each
 * writer returns at once if its file already exists. Both build the XML as text, parse it into a
 * DOM and write it back out, so text that is not well-formed fails the parse and writes nothing.
 */
package lornetia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.sysman.oii.oiii.OiiiCompIdOhPair;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiFileMapFileEntry;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Instances sort by timestamp with the newest first, so a sorted collection of entries lists the
 * latest patch at the head.
 */
public class OneOffEntry implements Comparable{

  /**
   * Patch number; it names the per-patch directories under inventory/oneoffs and .patch_storage
   * and becomes the reference_id in the inventory XML.
   */
  String                 pNumber;
  /**
   * Space-separated view of the bugs, with a trailing space after each one.
   */
  StringBuffer           bugList;
  /**
   * List view of the same bugs; only this one feeds the generated inventory file.
   */
  ArrayList              bugArrayList;
  Date                   timeStamp;
  /**
   * Stored as given, not copied; only OiiiFileMapFileEntry elements are read, and any other
   * element is skipped.
   */
  Vector                 filesPatched;
  /**
   * Only element 0 is read, and createActionsFile casts it to OiiiCompIdOhPair, so it needs at
   * least one element of that type.
   */
  Vector                 compsPatched;
  
  
  
  public OneOffEntry(String patchNumber, Date date, Vector files, Vector comps){
    this.pNumber = patchNumber;
    this.bugList = new StringBuffer();
    this.bugArrayList = new ArrayList();
    this.timeStamp = date;
    this.filesPatched = files;
    this.compsPatched = comps;
    
  }
  
//Comparable methods
  public int compareTo(Object obj){
    // Any object that is not a OneOffEntry is reported as greater, whatever its value.
    if (!(obj instanceof OneOffEntry)){
      return -1;
    }
    OneOffEntry other = (OneOffEntry)obj;
    Date dat = other.getDateStamp();
    // The arguments are reversed to sort newest first: if this is dated Jan 1 and other Feb 1,
    // Feb.compareTo(Jan) is positive, so this sorts after the newer entry.
    return (dat.compareTo(this.timeStamp));
    
  }
  
  public  String getPatchNumber(){
    return pNumber;
  }
  
  /**
   * Uses Date.toString formatting, not the raw Date; getDateStamp keeps the Date for compareTo.
   */
  public String getTimeStamp(){
    return this.timeStamp.toString();
  }
  
  private  Date getDateStamp(){
    return this.timeStamp;
  }
  
  /**
   * Returns the bugs in the order they were added, each followed by a space, e.g. "111 222 ".
   */
  public String getBugList(){
    return this.bugList.toString();
  }

 /**
  * Gets the vector of all PatchedFiles
  * @return Vector of all PatchedFiles
  */
 public Vector getPatchedFiles(String oraHome) {

    OiiiFileMapFileEntry entry;
    Object obj;
    // Builds one element per file entry, picking the PatchInv.PatchedFile constructor by which of
    // the entry's paths is set; a destination path takes priority over a parent directory.
    Iterator   iter = this.filesPatched.iterator();
    Vector fileList = new Vector();

    while (iter.hasNext()) {
      obj = iter.next();
      if (obj instanceof OiiiFileMapFileEntry){
        entry = (OiiiFileMapFileEntry)obj;
        String targetFile = entry.getFilePath(); //relative path
        String destFile = entry.getOwnerFilePath(); //absolute path, for .class files
        String realTargetFile = entry.getParentDirPath(); //directories
        PatchInv.PatchedFile pf = null;
        // For an owner-file mapping the relative path must begin with PatchInv.FILE_SEPARATOR, so
        // "a/B.class" becomes "/a/B.class" when the separator is "/".
        if (destFile != null) {
          if (!targetFile.startsWith(PatchInv.FILE_SEPARATOR)) {
            targetFile = PatchInv.FILE_SEPARATOR + targetFile;
          }
          pf = new PatchInv.PatchedFile(destFile, targetFile);
        } else  if (realTargetFile != null) {
          // Directory mappings pass oh along so the parent directory can be resolved against it.
          pf = new PatchInv.PatchedFile(oraHome, realTargetFile, targetFile);
        }
        fileList.addElement(pf);
      }

    }
    return fileList;

 }
  
  
  /**
   * Renders one indented line per file entry, e.g. "      a/B.class --> /u01/home/jlib/foo.jar";
   * an entry with neither path shows only its relative path.
   */
  public String getFilesPatched(){
    Object obj;
    OiiiFileMapFileEntry entry;
    String targetFile;
    String destFile;
    String realTarget;
    Iterator iter = this.filesPatched.iterator();
    StringBuffer toReturn = new StringBuffer();
    while (iter.hasNext()){
      obj = iter.next();
      if (obj instanceof OiiiFileMapFileEntry){
        entry = (OiiiFileMapFileEntry)obj;
        targetFile = entry.getFilePath(); //relative path
        destFile = entry.getOwnerFilePath(); //absolute path, for .class files
        realTarget = entry.getParentDirPath();//directories
        
        toReturn.append("      ");
        toReturn.append(targetFile);
        if(destFile != null){
          toReturn.append(" --> ");
          toReturn.append(destFile);
        } else if (realTarget != null){
          toReturn.append(" --> ");
          toReturn.append(" OH/");
          toReturn.append(realTarget);
          
        }
        toReturn.append("\n");
      }  
    }
    return toReturn.toString();
  }
  
 
  
  
  
  /**
   * Writes the actions XML: a component element named after the first patched component, holding
   * one jar, archive or copy element per file entry. oh must be the prefix of every destination
   * path, since the code cuts directory names out of those paths by oh's length.
   */
  public void createActionsFile(String oh){
    Object obj;
   
    OiiiFileMapFileEntry entry;
    String targetFile;
    String destFile;
    String realTarget;
    Iterator iter = this.filesPatched.iterator();
    StringBuffer toWrite = new StringBuffer();
    
    //get the compIdOhPair
    OiiiCompIdOhPair pair = (OiiiCompIdOhPair)this.compsPatched.elementAt(0);
    // The component name and version string become the element name and version attribute, so the
    // name has to be a legal XML element name or the parse below fails.
    OiiiCompInstallID id = pair.getCompID();
    
    String component = id.getName();
    String version = id.getVersion().getVerString();
    // This call also creates the etc/config directories; an empty result means mkdirs failed.
    String actionsFile = getInventoryPatchActionsPath(oh);
    // if actionsFile is an empty string we have an error
    if ((actionsFile==null) || (actionsFile.equals(""))){
      System.out.println("Error : Unable to create the oneoff actions file in Oracle Home Inventory.");
      return;
    }
    //if the file already exists, leave it untouched
    File actionsF = new File(actionsFile);
    // An existing actions file is never rewritten, so calling again after a success changes
    // nothing.
    if(actionsF.exists()){
      return;
    }
    //now create it
    toWrite.append("<oneoff_actions>");
    toWrite.append("\n");
    toWrite.append("   ");
    toWrite.append("<"+component+" version=\""+version+"\" opt_req=\"R\">");
    toWrite.append("\n");
    //now loop through files patched and put them into toWrite
    
    boolean isClass;
    
     
    
    // Entries with neither a destination path nor a parent directory, and paths with no separator
    // at all, are skipped with continue and add no line.
    while (iter.hasNext()){
      isClass = false;
      obj = iter.next();
      StringBuffer tempBuff = new StringBuffer();
      if (obj instanceof OiiiFileMapFileEntry){
        entry = (OiiiFileMapFileEntry)obj;
        targetFile = entry.getFilePath(); //relative path
        destFile = entry.getOwnerFilePath(); //absolute path, for .class files
        realTarget = entry.getParentDirPath();//directories
        
        String file;
        if(destFile != null){
          isClass = true;
          file = destFile;
        } else if (realTarget != null) {
          isClass = false;
          file = realTarget;
        }else{
          continue;
        }
        
        // A destination path marks a jar or archive mapping; the relative path's "class" suffix
        // decides between a jar element and an archive element.
        if(isClass){
          if(targetFile.endsWith("class")){
            // Tries File.separator first and falls back to '/', so forward-slash paths still split
            // on platforms whose separator differs.
            int index = file.lastIndexOf(File.separator);
            if(index == -1){
              index = file.lastIndexOf('/');
              if(index == -1){
                continue;
              }
            }
            String filename = file.substring(index+1);
            // Keeps the leading separator: with oh "/u01/home" and destFile
            // "/u01/home/jlib/foo.jar", index is 14, filename is "foo.jar", directory is "/jlib"
            // and class_name is "/jlib/foo.jar/a/B.class".
            String directory = file.substring(oh.length(), index);
            tempBuff.append("<jar name=\"");
            tempBuff.append(filename);
            tempBuff.append("\" path=\"");
            tempBuff.append("%ORACLE_HOME%"+directory);
            tempBuff.append("\"");
            tempBuff.append(" class_name=\"");
            tempBuff.append(directory+"/"+filename+"/"+targetFile);
            tempBuff.append("\"");
            tempBuff.append("/>");
          }else{
            int index = file.lastIndexOf(File.separator);
            if(index == -1){
              index = file.lastIndexOf('/');
              if(index == -1){
                continue;
              }
            }
            String filename = file.substring(index+1);
            // Skips the separator after oh: for the same paths directory is "jlib", so the path
            // becomes "%ORACLE_HOME%/jlib" and a "/" is added by hand. If destFile does not start
            // with oh and its last separator falls before oh.length()+1, substring throws outside
            // the try and the method exits with the exception.
            String directory = file.substring((oh.length()+1), index);
            tempBuff.append("<archive name=\"");
            tempBuff.append(filename);
            tempBuff.append("\" path=\"");
            tempBuff.append("%ORACLE_HOME%"+"/"+directory);
            tempBuff.append("\"");
            tempBuff.append(" object_name=\"");
            // A "/" goes between filename and targetFile unless targetFile already starts with one.
            tempBuff.append(directory+"/"+filename+(targetFile.startsWith("/") ? "" : "/")+targetFile);
            tempBuff.append("\"");
            tempBuff.append("/>");
            
          }
        }else{
          // For directory mappings the file name comes from the relative path and the directory is
          // the parent directory as given: "bin/tool" with parent "bin" yields name "tool" and
          // file_name "bin/tool".
          int index = targetFile.lastIndexOf(File.separator);
          if(index == -1){
            index = targetFile.lastIndexOf('/');
            if(index == -1){
              continue;
            }
          }
          String filename = targetFile.substring(index+1);
          String directory = file;
          tempBuff.append("<copy name=\"");
          tempBuff.append(filename);
          tempBuff.append("\" path=\"");
          tempBuff.append("%ORACLE_HOME%"+"/"+directory);
          tempBuff.append("\"");
          tempBuff.append(" file_name=\"");
          tempBuff.append(directory+"/"+filename);
          tempBuff.append("\"");
          tempBuff.append("/>");
        }
        toWrite.append("      ");
        toWrite.append(tempBuff.toString());
        toWrite.append("\n");
      }
    }
    toWrite.append("   ");
    toWrite.append("</"+component+">");
    toWrite.append("\n");
    toWrite.append("</oneoff_actions>");
    toWrite.append("\n");
    
    // Parsing the built text checks that it is well-formed before anything is written; special
    // characters in names or paths make the parse throw here.
    StringReader sr = new StringReader(toWrite.toString());
    Document myDoc = null;
    
    try{    
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = dbf.newDocumentBuilder();
      myDoc = builder.parse(new InputSource(sr));
      // The writer opens only after a successful parse, so a parse failure leaves no file and a
      // later call retries; the Transformer with no stylesheet copies the DOM unchanged.
      try (FileWriter fw = new FileWriter(actionsF)) {
        StreamResult strRes = new StreamResult(fw);
        DOMSource domSrc = new DOMSource(myDoc);
        Transformer trans = TransformerFactory.newInstance().newTransformer();
        trans.transform(domSrc, strRes);
      }
      return;
      
    }catch (Exception e){
      System.out.println("Error while creating the oneoff actions file in Oracle Home Inventory : " + e.getMessage());
      return;
      
    }
    
  }
  
  
  /**
   * Writes the inventory XML for this patch, preferring a byte copy of the inventory file kept in
   * the patch storage area over a generated one.
   */
  public void createInventoryFile(String oh){
    //construct the inventory file from the bugList
    StringBuffer toWrite = new StringBuffer();
    // This call also creates the etc/config directories; an empty result means mkdirs failed.
    String inventoryFile = this.getInventoryPatchInventoryPath(oh);
    // if Inventory is an empty string we have an error
    if ((inventoryFile==null) || (inventoryFile.equals(""))){
      System.out.println("Error : Unable to create the oneoff inventory file in Oracle Home Inventory.");
      return;
    }
    File inventoryF = new File(inventoryFile);
    if(inventoryF.exists()){
      return;
    }
    // The storage path is built without creating or checking anything, so existence is tested just
    // below.
    String patchStorageDir = this.getPatchStoragePatchInventoryPath(oh);
    // copy the inventory file from the patch storage if one is there
    if ((patchStorageDir!=null) && (!patchStorageDir.equals(""))){
      File patchStorageInv = new File(patchStorageDir);
      if(patchStorageInv.exists()){
        try{
          // After a copy, with or without an error, this method returns and never falls back to
          // building the file; a failed copy removes the file, so a later run tries again.
          inventoryF.createNewFile();
          try (InputStream in = new FileInputStream(patchStorageInv);
               OutputStream out = new FileOutputStream(inventoryF)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the len
            // bytes actually read.
            while ((len = in.read(buf)) > 0) {
              out.write(buf, 0, len);
            }
          }
          return;
        }catch(Exception e){
          inventoryF.delete();
          System.out.println("Error while creating the oneoff inventory file in Oracle Home Inventory : " + e.getMessage());
          return;
        }
      }
    }
    
    
    // Generated only when no stored copy exists: one reference_id element holding the patch
    // number, then a bug element for each added bug.
    toWrite.append("<oneoff_inventory>");
    toWrite.append("\n");
    toWrite.append("   ");
    toWrite.append("<reference_id number=\"");
    toWrite.append(this.pNumber);
    toWrite.append("\"/>");
    toWrite.append("\n");
    toWrite.append("   ");
    toWrite.append("<base_bugs>");
    toWrite.append("\n");
    //now loop through ArrayList
    
    for(int i = 0; i < this.bugArrayList.size(); i++){
      toWrite.append("      ");
      toWrite.append("<bug number=\"");
      toWrite.append(this.bugArrayList.get(i));
      toWrite.append("\" description=\"");
      // Every bug gets the same fixed description, since only bug numbers are recorded.
      toWrite.append("Desc not available.");
      toWrite.append("\"/>");
      toWrite.append("\n");
    }
    toWrite.append("   ");
    toWrite.append("</base_bugs>");
    toWrite.append("\n");
    toWrite.append("</oneoff_inventory>");
    toWrite.append("\n");
    
    StringReader sr = new StringReader(toWrite.toString());
    Document myDoc = null;
    
    try{    
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = dbf.newDocumentBuilder();
      myDoc = builder.parse(new InputSource(sr));
      try (FileWriter fw = new FileWriter(inventoryF)) {
        StreamResult strRes = new StreamResult(fw);
        DOMSource domSrc = new DOMSource(myDoc);
        Transformer trans = TransformerFactory.newInstance().newTransformer();
        trans.transform(domSrc, strRes);
      }
      return;
      
    }catch (Exception e){
      System.out.println("Error while creating the oneoff inventory file in Oracle Home Inventory : " + e.getMessage());
      return;
    }
  }
  
  
  
  /**
   * Returns oh/inventory/oneoffs/<pNumber>/etc/config/actions, e.g.
   * /u01/home/inventory/oneoffs/123/etc/config/actions; creating the config directory is a side
   * effect, and the file itself is not created.
   */
  private String getInventoryPatchActionsPath(String oh){
    StringBuffer patchInventoryPath = new StringBuffer(oh);
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("inventory");
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("oneoffs");
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append(this.pNumber);
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("etc");
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("config");
    
    // Returns "" when the directories cannot be made, which createActionsFile treats as an error
    // and reports.
    try{
      File f = new File(patchInventoryPath.toString());
      if (!f.exists()){
        if (!f.mkdirs()){
          return "";
        }
      }
    }catch(Exception e){
      return "";
    }    
    
    // The file name is appended only after the directory step, so mkdirs never creates a directory
    // named after the file.
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("actions");
    return patchInventoryPath.toString();
  }
  
  
  /**
   * Same directory steps as getInventoryPatchActionsPath, but the path ends in the file name
   * inventory; it also returns "" if the directories cannot be made.
   */
  private String getInventoryPatchInventoryPath(String oh){
    StringBuffer patchInventoryPath = new StringBuffer(oh);
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("inventory");
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("oneoffs");
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append(this.pNumber);
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("etc");
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("config");
    
    try{
      File f = new File(patchInventoryPath.toString());
      if (!f.exists()){
        if (!f.mkdirs()){
          return "";
        }
      }
    }catch(Exception e){
      return "";
    }
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("inventory");
    return patchInventoryPath.toString();
  }
  
  
  /**
   * Returns oh/.patch_storage/<pNumber>/inventory with no file-system access; createInventoryFile
   * copies from it when that file exists.
   */
  private String getPatchStoragePatchInventoryPath(String oh){
    StringBuffer patchInventoryPath = new StringBuffer(oh);
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append(".patch_storage");
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append(this.pNumber);
    patchInventoryPath.append(File.separator);
    patchInventoryPath.append("inventory");
    return patchInventoryPath.toString();
  }
  
  
  
  /**
   * Adds to both views in step: the list keeps each bug for the inventory XML, the buffer keeps
   * the space-separated text. Duplicates are kept in both.
   */
  public void addBug(String bug){
    this.bugList.append(bug);
    this.bugList.append(" ");
    this.bugArrayList.add(bug);
  }
  
}
