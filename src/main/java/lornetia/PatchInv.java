package lornetia;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//----------------------------------------------------
//----------------------------------------------------
//
// PatchInv
//   The components and actions of a patch, read from
//   its oneoff_actions file.
//
//----------------------------------------------------
//----------------------------------------------------

public class PatchInv {

  public static final String FILE_SEPARATOR = File.separator;

  private final String actionsFile;
  private final PatchComponent[] components;

  private PatchInv(String actionsFile, PatchComponent[] components) {
    this.actionsFile = actionsFile;
    this.components = components;
  }

  // ============================================
  //
  // args = {ORACLE_HOME, path of the actions file}
  // A missing or malformed file throws.
  //
  // ============================================

  public static PatchInv getPatchInventory(String[] args) throws Exception {
    // args[1] is the actions file; args[0] is the home that replaces %ORACLE_HOME% in every
    // action.
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                     .parse(new File(args[1])).getDocumentElement();
    Vector comps = new Vector();
    // Only element children of the root become components; text between them is skipped.
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element)
        comps.add(new PatchComponent(args[0], (Element)n));
    }
    // File order is kept, and a repeated component name gives a second entry.
    return new PatchInv(args[1], (PatchComponent[])comps.toArray(new PatchComponent[0]));
  }

  /**
   * Prints nothing unless LORNETIA_DEBUG is TRUE, as it goes through O2O.debug.
   */
  public void dump() {
    O2O.debug("Actions of " + actionsFile + ":");
    for (int ix = 0; ix < components.length; ix++) {
      O2O.debug("  " + components[ix].getName() + " " + components[ix].getVersion());
      Vector actions = components[ix].getActions();
      for (int jx = 0; jx < actions.size(); jx++)
        O2O.debug("    " + actions.get(jx));
    }
  }

  /**
   * The array itself, not a copy, is handed out.
   */
  public PatchComponent[] getComponents() {
    return components;
  }

  // ============================================
  //
  // A component of the patch: an element named
  // by the component, holding its actions
  //
  // ============================================

  public static class PatchComponent {
    private final String name;
    private final String version;
    private final Vector actions = new Vector();
    private boolean missing = false;

    PatchComponent(String oracleHome, Element comp) {
      name = comp.getTagName();
      // An absent version attribute gives an empty string, as DOM getAttribute does.
      version = comp.getAttribute("version");
      for (Node n = comp.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (!(n instanceof Element))
          continue;
        Element e = (Element)n;
        // Tags other than copy, jar, archive and make are skipped; the match is case-sensitive.
        String tag = e.getTagName();
        if (tag.equals("copy"))
          actions.add(new CopyAction(oracleHome, e));
        else if (tag.equals("jar"))
          actions.add(new JarAction(oracleHome, e));
        else if (tag.equals("archive"))
          actions.add(new ArchiveAction(oracleHome, e));
        else if (tag.equals("make"))
          actions.add(new MakeAction(oracleHome, e));
      }
    }

    public String getName() {
      return name;
    }

    public String getVersion() {
      return version;
    }

    /**
     * The live Vector; adding to it changes this component.
     */
    public Vector getActions() {
      return actions;
    }

    // Set when the Oracle home lacks this component.
    public void setMissing(boolean missing) {
      this.missing = missing;
    }
  }

  // ============================================
  //
  // An action: the file, jar or archive "name"
  // in the folder "path" of the Oracle home
  //
  // ============================================

  public static class PatchAction {
    // the file's path under PATCH_LOC/files
    public final String fileLocInPatch;
    final String name;
    final String parent;

    PatchAction(String oracleHome, Element e, String fileAttribute) {
      name = e.getAttribute("name");
      // Every %ORACLE_HOME% is replaced, e.g. "%ORACLE_HOME%/bin" in home /oh gives "/oh/bin"; an
      // absent path gives "".
      parent = e.getAttribute("path").replace("%ORACLE_HOME%", oracleHome);
      fileLocInPatch = e.getAttribute(fileAttribute);
    }

    // the file, jar or archive in the home
    public String getParentDestination() {
      // E.g. parent "/oh/bin" and name "oracle" give "/oh/bin/oracle".
      return parent + FILE_SEPARATOR + name;
    }

    public String toString() {
      return getClass().getSimpleName() + ": " + fileLocInPatch + " -> " + getParentDestination();
    }
  }

  public static class CopyAction extends PatchAction {
    CopyAction(String oracleHome, Element e) {
      super(oracleHome, e, "file_name");
    }

    public String getCopyDestination() {
      return getParentDestination();
    }
  }

  public static class JarAction extends PatchAction {
    JarAction(String oracleHome, Element e) {
      super(oracleHome, e, "class_name");
    }

    // class_name is "<path>/<jar name>/<entry>"
    public String getJavaClassEntryInsideJar() {
      // E.g. name "classes12.jar" and class_name "/jdbc/lib/classes12.jar/oracle/jdbc/Foo.class"
      // give "oracle/jdbc/Foo.class"; the first "classes12.jar/" is the one used.
      return fileLocInPatch.substring(fileLocInPatch.indexOf(name + "/") + name.length() + 1);
    }
  }

  public static class ArchiveAction extends PatchAction {
    ArchiveAction(String oracleHome, Element e) {
      super(oracleHome, e, "object_name");
    }

    public String getObjectFileEntry() {
      return fileLocInPatch;
    }
  }

  // A relink: VerifyPatch counts it and checks nothing.
  public static class MakeAction extends PatchAction {
    MakeAction(String oracleHome, Element e) {
      // Here fileLocInPatch is the name attribute itself.
      super(oracleHome, e, "name");
    }
  }

  // ============================================
  //
  // A file that a patch changed: a member of a
  // jar or archive, or a file in a folder of the
  // Oracle home
  //
  // ============================================

  public static class PatchedFile {
    public final String path;    // where the patched file is
    public final String owner;   // the jar or archive that holds it, or null
    public final String member;  // its entry in the owner, or null

    public PatchedFile(String owner, String member) {
      this.owner = owner;
      this.member = member;
      // No separator is added, so member must start with one: "/oh/lib/libserver10.a" + "/kcb.o".
      this.path = owner + member;
    }

    public PatchedFile(String oracleHome, String folder, String filePath) {
      this.owner = null;
      this.member = null;
      // Only the last name of filePath is kept, e.g. folder "bin" and "bin/oracle" give
      // home/bin/oracle.
      this.path = oracleHome + FILE_SEPARATOR + folder + FILE_SEPARATOR + new File(filePath).getName();
    }
  }

}// end class PatchInv
