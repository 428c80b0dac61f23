package lornetia;

//----------------------------------------------------
//
// An error of LorneTia's own, such as an inventory
// that cannot be read
//
//----------------------------------------------------

public class LorneTiaException extends Exception {

  /**
   * Printed after the class name, the form LsInventoryTest matches.
   */
  public LorneTiaException(String message) {
    super(message);
  }

}// end class LorneTiaException
