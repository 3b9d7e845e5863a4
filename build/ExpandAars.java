// Build step: puts the AARs that Maven resolved onto the class path (their classes.jar and libs/*.jar expanded into
// classes/) and sets each one's res/ aside for aapt, writing aapt's -S arguments and the AARs' packages to aars.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class ExpandAars {
  public static void main(String[] args) throws IOException {
    Path build = Paths.get(args[0]), classes = build.resolve("classes"), resRoot = build.resolve("aar-res");
    StringBuilder res = new StringBuilder();
    Set<String> packages = new TreeSet<>();
    int n = 0;
    for (String aar : args[1].split(File.pathSeparator)) {
      if (aar.isEmpty()) continue;
      Path resDir = resRoot.resolve(String.valueOf(n++)).resolve("res");
      boolean hasRes = false;
      try (ZipFile zip = new ZipFile(aar)) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String name = e.getName();
          if (e.isDirectory()) continue;
          if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
            try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
              for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                Path out = classes.resolve(c.getName());
                Files.createDirectories(out.getParent());
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
              }
            }
          } else if (name.startsWith("res/")) {
            Path out = resDir.resolve(name.substring(4));
            Files.createDirectories(out.getParent());
            byte[] data = zip.getInputStream(e).readAllBytes();
            if (name.startsWith("res/values") && name.endsWith(".xml")) data = forAapt1(new String(data, "UTF-8")).getBytes("UTF-8");
            Files.write(out, data);
            hasRes = true;
          } else if (name.equals("AndroidManifest.xml")) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
            if (m.find()) packages.add(m.group(1));
          }
        }
      }
      if (hasRes) res.append(" -S ").append(resDir);
    }
    Properties p = new Properties();
    p.setProperty("aar.res.args", res.toString().trim());
    p.setProperty("aar.packages", String.join(":", packages));
    try (OutputStream out = Files.newOutputStream(build.resolve("aars.properties"))) {
      p.store(out, null);
    }
  }

  /** Debian's aapt is aapt 1 against API 29: it reads neither {@code <id/>} in values nor the API 31 attribute lStar. */
  static String forAapt1(String xml) {
    return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
  }
}
