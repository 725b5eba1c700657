package velnetro.main;

import ensdfparser.base.BaseControl;

/**
 *
 * <p>Title: VelneTroControl</p>
 * <p>Description: general control settings for generating pdf output for ENSDF datasets</p>
 */
public class VelneTroControl extends BaseControl {
  static {
    // Sets the static errorLimit inherited from BaseControl. It is shared, so the subclass
    // initialized last decides its value.
    errorLimit = 35;
  }

  public static final String version = "11/11/2025";
  public static final String title=
      "Example-Lab JAVA-NDS v3.0 (update " + version + ") for generating pdf output for ENSDF dataset";
  public static final String name = "Example-Lab Java-NDS";

}
