/*
 * Serves as the program entry point: it loads the saved setup and starts the LaTeX translator,
 * then either opens the Swing window or runs from command-line arguments. runByCommand reads an
 * optional ENSDF file path and an optional output folder as leading positional arguments. Every
 * argument after those that begins with a dash is an option that writes into RADControl's static
 * fields, and later options overwrite earlier ones. It then saves the chosen folders to Setup and
 * either opens the window or loads the file and runs the report through Run.
 */
package belrifen.main;

import ensdfparser.nds.latex.Translator;
import ensdfparser.nds.util.Str;

import java.io.File;

import javax.swing.UIManager;

import belrifen.decay.RADControl;
import belrifen.ui.MasterFrame;

/**
 * <p>Title: Main</p>
 * <p>Description: main entry and user interface generation </p>
 *
 */

public class Main {
  public Main() {
  }

  /**
   * Setup.load runs first so that folders given on the command line can overwrite the saved
   * Setup.filedir and Setup.outdir later in runByCommand.
   */
  public static void main(String[] args) throws Exception{
    Setup.load();
    Translator.init();    //initiate latex translator

    // With no arguments, runByCommand's own empty-array check is never reached from here; that
    // check only matters when runByCommand is called directly.
    if (args.length==0)
      startUI();
    else
      runByCommand(args);  //getting argument from command line
  }

  /**
   * set user interface and start
   */
  public static void startUI() throws Exception{
    // The hasInit guard keeps the translator from being started a second time when main has
    // already started it.
    if (!Translator.hasInit())
      Translator.init();    //initiate latex translator

    // Tries Nimbus by class name first, and falls back to searching the installed look-and-feels
    // only if that throws. Any failure inside the fallback is swallowed, so the window still
    // opens.
    try {
      UIManager.setLookAndFeel(
              "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
      }
      catch (Exception e) {
        try{
          for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
              if ("Nimbus".equals(info.getName())) {
                  UIManager.setLookAndFeel(info.getClassName());
                  break;
              }
          UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
          }
        }
        catch (Exception ei) {
        }
      }
    MasterFrame frame = new MasterFrame();
    frame.setTitle("ENSDF Decay Radiation Report (version " + RADControl.version +")");
    frame.setVisible(true);
    frame.setResizable(false);
  }

  /**
   * Only args[0] can be the input file and only args[1] the output folder; count records how many
   * positional arguments were used, so the option loop starts after them.
   */
  public static void runByCommand(String[] args) throws Exception { //run with command line arguments
    boolean openGUI = false;
    Run run = new Run();
    run.setRedirectOutputToFile(false);
    System.out.println("Start running RadiationReport(args): for usage, run with -USAGE argument");
    if (args.length==0){
      System.out.println("Error: no ENSDF file path is given!");
      return;
    }

    // Help is taken here only when it is the sole argument, and contains() lets "-help" or
    // "--usage" match. With more arguments, HELP or USAGE is caught by the final else branch of
    // the option loop.
    String s = args[0].toUpperCase();
    if (args.length==1){
      if (s.contains("-HELP") || s.contains("-USAGE")){
        System.out.println(run.usage());
        return;
      }
    }

    String outputDir = "";
    String inputDir = "";
    String inputfilePath = "";
    int count = 0;
    // A dash on the first argument means no input file is given, so count stays 0, every argument
    // is read as an option, and the window opens at the end.
    if (args[0].charAt(0)=='-') {
      System.out.println("No input ENSDF file is specified! The GUI will open\n");
      openGUI = true;
    }
    else{
      File f = new File(args[0]);
      if (!f.exists()){
        System.out.println("Error: ENSDF file does not exist or wrong file path:");
        System.out.println(" " + f.getAbsolutePath());
        return;
      }
      inputfilePath = args[0];
      count = 1;
      // getParentFile is null only when the absolute path has no parent (a root), and then "." is
      // used as the input folder.
      File parentFile = f.getAbsoluteFile().getParentFile();
      if (parentFile==null)
        inputDir = ".";
      else
        inputDir = parentFile.getAbsolutePath();
      outputDir = inputDir;  // default outdir is from the same dir as ENSDF files

      // Example: "a.ens out -MERGE" sets outputDir to "out" and count to 2, while "a.ens -MERGE"
      // keeps the input folder as outputDir and count at 1.
      if (args.length>1 && !args[1].trim().isEmpty() && args[1].trim().charAt(0)!='-'){
        outputDir = args[1];
        f = new File(outputDir);
        if (!f.exists()){
          System.out.println("Warning: output path does not exist and will be created.:");
          System.out.println("  " + f.getAbsolutePath());
          System.out.flush();
          f.mkdirs();
        }
        count = 2;
      }
    }

    // RADControl's initializer sets the shared errorLimit; it runs before the options are parsed,
    // so that -ERRORLIMIT= keeps the value given.
    Class.forName(RADControl.class.getName());
    // Example: "--MinRI=0.5" loses both dashes, becomes s0 = "MinRI=0.5" and then s = "MINRI=0.5".
    // s0 keeps the original case for directory paths and error text.
    for (int i = count; i < args.length; i++) {
      s = args[i];
      s = s.trim();
      // Non-dash arguments after the positional ones are skipped without a message.
      if (s.isEmpty() || s.charAt(0)!='-') continue;  // ignore empty strings and others without beginning "-"

      while (s.length()>0 && s.charAt(0)=='-') //remove all leading "-"
        s = s.substring(1);

      s = s.trim();
      if (s.length()==0) continue;
      String s0 = s;
      s = s.toUpperCase();

      // Branches match by prefix, and the first match wins, so "-IBX" also sets
      // calculateBremsstrahlung.
      if (s.startsWith("NOASSUMED")){
        RADControl.surppessAssumedRadiation = true;
      }
      else if (s.startsWith("NOQUE")){
        RADControl.surppessQueRadiation = true;
      }
      else if (s.startsWith("MERGE")){
        RADControl.mergeSameParentDecays = true;
      }
      else if (s.startsWith("RESETQUE")){
        RADControl.resetQueRI = true;
      }
      else if (s.startsWith("CONTINU") || s.startsWith("SPECTR")){
        RADControl.calculateContinua = true;
      }
      else if (s.startsWith("IB")|| s.startsWith("INTERNAL") || s.startsWith("BREMS")){
        RADControl.calculateBremsstrahlung = true;
      }
      else if (s.startsWith("MINRI=") || s.startsWith("RIMIN=")) {
        // Both accepted prefixes are six characters long, so substring(6) gives the number. For
        // example, "MINRI=0.5" sets MIN_RI to 0.5 and omitWeakRadiation to true, while "MINRI=0"
        // sets omitWeakRadiation to false.
        String minRIS = s.substring(6).trim();
        if (Str.isNumeric(minRIS)) {
          float d = Float.parseFloat(minRIS);
          RADControl.MIN_RI = d;
          if (d > 0f) {
            RADControl.omitWeakRadiation = true;
          }
          else {
            RADControl.omitWeakRadiation = false;
          }
        }
        else
          System.out.println("Warning: wrong MINRI setting! Default value (" +
                             RADControl.MIN_RI + ") will be used.");
      }
      else if (s.startsWith("ERRORLIMIT=")){
        int n = s.indexOf("=");
        String limitS = s.substring(n + 1).trim();
        if (Str.isInteger(limitS)){
          // This overwrites the errorLimit that RADControl's static block set. A non-integer value
          // leaves the current limit in place.
          RADControl.errorLimit = Integer.parseInt(limitS);
        }
        else
          System.out.println("Warning: wrong uncertainty limit setting! Default value (" +
                             RADControl.errorLimit + ") will be used.");
      }
      else if (s.startsWith("THEORYDCC=") || s.startsWith("DCC=")) {
        int n = s.indexOf("=");
        String dccS = s.substring(n + 1).trim();
        if (Str.isNumeric(dccS)){
          // The value is given in percent and parsed as a float before it is widened. For example,
          // "DCC=1.4" gives about 0.014 with type "O", and the letters B or H select the 0.014 or
          // 0.03 presets.
          RADControl.theoryDCC = Float.parseFloat(dccS)/100.f;
          RADControl.theoryDCCType = "O"; //other
        }
        else {
          if (dccS.equals("B")){
            RADControl.theoryDCC = 0.014;
            RADControl.theoryDCCType = "B";
          }
          else if (dccS.equals("H")){
            RADControl.theoryDCC = 0.03;
            RADControl.theoryDCCType = "H";
          }
          else
            System.out.println("Warning: wrong theory DCC(%) setting! Default value (" +
                               RADControl.theoryDCC + "%) will be used.");
        }
      }
      else if (s.startsWith("MAX_NGRID") || s.startsWith("MAX_NBINS")) {
        // With no "=", indexOf returns -1 and substring(0) is the whole option, which fails the
        // integer test. Values below 30 are rejected: "MAX_NBINS=50" sets 50, while "MAX_NBINS=20"
        // warns and keeps the current value.
        int n = s.indexOf("=");
        String valueS = s.substring(n + 1).trim();
        if (Str.isInteger(valueS)){
          n = Integer.parseInt(valueS);
          if (n<=0) //use default
            System.out.println("Warning: wrong max number of nbins ! Default value (" +
                               RADControl.MAX_NGRID + ") will be used.");
          else if (n<30)
            System.out.println("Warning: input=" + n +
                               " for max number of nbins is too small! Default value (" +
                               RADControl.MAX_NGRID + ") will be used.");
          else {
            System.out.println(" ** max number of nbins is set to be " + n + " **");
            RADControl.MAX_NGRID = n;
          }
        }
        else
          System.out.println("Warning: wrong setting for max number of bins! Default value (" +
                             RADControl.MAX_NGRID + ") will be used.");
      }
      else if (s.contains("GRID_STEP") || s.contains("BIN_SIZE")) {
        int n = s.indexOf("=");
        String valueS = s.substring(n + 1).trim();
        // The text before "=" decides the target: "EIB_GRID_STEP=5" sets EIB_GRID_STEP0 to 5.
        // Afterwards name holds the display label, and "EIB" does not start with "EB", so the test
        // below separates the two targets.
        String name = (n < 0 ? s : s.substring(0,n)).trim().toUpperCase();
        boolean isGoodName = false;
        int defaultNum = -1;
        if (name.startsWith("EB_")||name.startsWith("EIB")) {
          isGoodName = true;
          if (name.startsWith("EB")){
            defaultNum = RADControl.EB_GRID_STEP0;
            name = "EB+/EB-" ;
          }
          else{
            defaultNum = RADControl.EIB_GRID_STEP0;
            name = "EIB";
          }
        }

        if (Str.isInteger(valueS) && isGoodName){
          n = Integer.parseInt(valueS);
          if (n<=0) //use default
            System.out.println("Warning: wrong number of starting bin size for " + name +
                               "! Default value (" + defaultNum + ") will be used.");
          else {
            System.out.println(" ** starting bin step is set to be " + n + " for " + name + " **");
            if (name.startsWith("EB"))
              RADControl.EB_GRID_STEP0 = n;
            else
              RADControl.EIB_GRID_STEP0 = n;
          }
        }
        else{
          System.out.println("Warning: wrong setting for starting bin size!");
          if (!isGoodName)
            System.out.println("       option name should be EIB_GRID_STEP for IB and EB_GRID_STEP for B+/B- spectrum");
        }
      }
      else if (s.contains("GRID_MULTIPLIER") || s.contains("MULTIPLIER")) {
        // This branch is tested after the GRID_STEP one, so an option name containing GRID_STEP or
        // BIN_SIZE never gets here. "EB_GRID_MULTIPLIER=4" does, and sets EB_GRID_STEP_MULTIPLIER
        // to 4.
        int n = s.indexOf("=");
        String valueS = s.substring(n + 1).trim();
        String name = (n < 0 ? s : s.substring(0,n)).trim().toUpperCase();
        boolean isGoodName = false;
        int defaultNum = -1;
        if (name.startsWith("EB_")||name.startsWith("EIB")) {
          isGoodName = true;
          if (name.startsWith("EB")){
            defaultNum = RADControl.EB_GRID_STEP_MULTIPLIER;
            name = "EB+/EB-" ;
          }
          else{
            defaultNum = RADControl.EIB_GRID_STEP_MULTIPLIER;
            name = "EIB";
          }
        }

        if (Str.isInteger(valueS) && isGoodName){
          n = Integer.parseInt(valueS);
          if (n<=0) //use default
            System.out.println("Warning: wrong number of bin-size multiplier for " + name +
                               "! Default value (" + defaultNum + ") will be used.");
          else {
            System.out.println(" ** bin-sze multiplier is set to be " + n + " for " + name + " **");
            if (name.startsWith("EB"))
              RADControl.EB_GRID_STEP_MULTIPLIER = n;
            else
              RADControl.EIB_GRID_STEP_MULTIPLIER = n;
          }
        }
        else{
          System.out.println("Warning: wrong setting for bin-size multiplier!");
          if (!isGoodName)
            System.out.println("       option name should be EIB_GRID_MULTIPLIER for IB and EB_GRID_MULTIPLIER for B+/B- spectrum");
        }
      }
      else if (s.startsWith("WORKDIR=") || s.startsWith("CURR")){
        String dir = "";
        // The path is taken from s0 so that its case is kept. "-CURRENT" or an empty "WORKDIR="
        // uses the JVM's user.dir instead.
        if (s.startsWith("WORKDIR")){
          int n = s0.indexOf("=");
          dir = s0.substring(n + 1).trim();
        }
        File f1 = null;
        if (dir.isEmpty()){
          f1 = new File(System.getProperty("user.dir"));
        }
        else{
          f1 = new File(dir);
        }

        dir = f1.getAbsolutePath();
        if (!f1.exists()){
         System.out.println("Error: dir=" + dir + " does not exist!");
         return;
        }
        RADControl.workdir = dir;
        // This replaces any positional output folder, so in "a.ens out -CURRENT" the output goes
        // to user.dir.
        outputDir = dir;  //default output directory
      }
      else{
        // An unrecognised option stops the run before anything is saved or run, but options read
        // earlier stay set in RADControl.
        if (s.contains("HELP") || s.contains("USAGE")){
          System.out.println(run.usage());
          return;
        }
        System.out.println("Error: invalid argument: " + s0);
        return;
      }
    }

    // outputDir stays empty only when no input file and no WORKDIR were given; saved settings are
    // then left unchanged. Without an input file the saved input folder stays too.
    if (!outputDir.isEmpty()){
      if (!inputDir.isEmpty())
        Setup.filedir = inputDir; //input file dir
      Setup.outdir = outputDir;
      Setup.save();
    }

    // The window opens only after the options and folders have been applied.
    if (openGUI){
      startUI();
    }
    else{
      // openGUI is false only when args[0] named an existing file, so inputfilePath is non-empty
      // here. The two resets run on the loaded data before hasResetQueRI copies resetQueRI and
      // before runBelriFen starts.
      run.loadENSDFFile(inputfilePath);
      run.getBelriFen().resetQueGammaIntensity();
      run.getBelriFen().resetQueDecayIntensity();
      RADControl.hasResetQueRI = RADControl.resetQueRI;
      run.runBelriFen();
    }
  }
}
