// Stand-in for the installer's platform API: the platform is the one this JVM runs on. Not the
// installer's code; see the README.
package oracle.sysman.oii.oiix;

import java.util.Vector;

public class OiixPlatform {

  public static String getCurrentPlatform() {
    return System.getProperty("os.name") + " " + System.getProperty("os.arch");
  }

  public static Vector getCurrentPlatformVector() {
    Vector platforms = new Vector();
    platforms.add(getCurrentPlatform());
    return platforms;
  }
}
