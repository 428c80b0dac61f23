// Stand-in for the installer's inventory API: a dotted version, compared field by field as
// numbers. Not the installer's code; see the README.
package oracle.sysman.oii.oiii;

import java.util.Arrays;

public class OiiiVersion {

  private final String verString;
  private final int[] fields;

  public OiiiVersion(String verString) {
    this.verString = verString;
    String[] parts = verString.split("\\.");
    fields = new int[parts.length];
    for (int i = 0; i < parts.length; i++)
      fields[i] = Integer.parseInt(parts[i]);
  }

  public String getVerString() {
    return verString;
  }

  /** The first field that differs decides; when one is a prefix of the other, the longer is later. */
  public boolean laterThan(OiiiVersion other) {
    for (int i = 0; i < fields.length && i < other.fields.length; i++) {
      if (fields[i] != other.fields[i])
        return fields[i] > other.fields[i];
    }
    return fields.length > other.fields.length;
  }

  public boolean equals(Object other) {
    return (other instanceof OiiiVersion) && Arrays.equals(fields, ((OiiiVersion)other).fields);
  }

  public int hashCode() {
    return Arrays.hashCode(fields);
  }

  public String toString() {
    return verString;
  }
}
