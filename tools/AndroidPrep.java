import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.zip.*;

/**
 * Android build step for Maven, run at generate-sources as a JDK single-file program
 * ("java tools/AndroidPrep.java key=value ..."), so nothing has to be compiled first.
 *
 *  1. Every AAR in mainAars (a class-path list written by dependency:build-classpath): classes.jar
 *     and libs/*.jar are unpacked into target/classes, res/ and assets/ into work/main/NAME/, its
 *     R.txt and manifest package are kept. Test-only AARs (testAars minus mainAars): classes only,
 *     into target/test-classes.
 *  2. AAR resource XML is rewritten where aapt2 (which built the AAR) accepts what Debian's aapt
 *     (v1, framework-res.apk of API 29) rejects: see forAapt1().
 *  3. One aapt run: app res first, then every AAR's res (-S, --auto-add-overlay), app assets and
 *     AAR assets (-A), stored uncompressed (-0 "") -> the app's R.java, R.txt with the final ids,
 *     and the resource APK that Robolectric loads.
 *  4. One small R.java per AAR package, with the symbols of that AAR's R.txt and the final ids
 *     (an AAR's classes.jar refers to its own R class, which the AAR does not ship).
 *  5. BuildConfig.java for the app package.
 *  6. target/test-classes/com/android/tools/test_config.properties, which Robolectric reads to find
 *     the manifest, the resource APK and the R package.
 */
public class AndroidPrep {
    static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");
    static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=\"[^\"]+\")\\s*/>");
    static final Pattern ANDROID_ATTR_REF = Pattern.compile("<attr\\s+([^>]*?)name=\"android:(\\w+)\"([^>]*)/>");
    static final Pattern ANDROID_ITEM = Pattern.compile(
            "<item\\s+name=\"android:(\\w+)\"[^>]*?(/>|>[^<]*</item>)");
    static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:(\\w+)\\s*=\\s*\"[^\"]*\"");
    static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    static final Pattern API_QUALIFIER = Pattern.compile("^res/[^/]*-v(\\d+)/");

    /** Resource files of AARs qualified above this API level (-v30, -v31...) are left out. */
    static int maxApi = 29;
    static int dropped;
    /** android:attr names that framework-res.apk knows -> id; newer ones come from android-all. */
    static Map<String, Integer> frameworkAttrs = new HashMap<>();
    static Map<String, Integer> allAndroidAttrs = new HashMap<>();
    static final Set<String> strippedAttrs = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String s : args) {
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        maxApi = Integer.parseInt(a.getOrDefault("maxApi", "29"));
        String aapt = a.getOrDefault("aapt", "aapt");
        String framework = req(a, "framework");
        Path work = Paths.get(req(a, "work"));
        Path classes = Paths.get(req(a, "classes"));
        Path testClasses = Paths.get(req(a, "testClasses"));
        Path rDir = Paths.get(req(a, "rDir"));
        Path apk = Paths.get(req(a, "apk"));
        Path manifest = Paths.get(req(a, "manifest"));
        Path res = Paths.get(req(a, "res"));
        Path assets = Paths.get(a.getOrDefault("assets", "src/main/assets"));
        String pkg = req(a, "package");

        frameworkAttrs = frameworkAttrs(aapt, framework, work);
        allAndroidAttrs = new HashMap<>(frameworkAttrs);
        if (a.containsKey("androidAll")) allAndroidAttrs.putAll(androidAllAttrs(Paths.get(a.get("androidAll"))));

        List<String> resDirs = new ArrayList<>();
        List<String> assetDirs = new ArrayList<>();
        LinkedHashMap<String, List<String>> packages = new LinkedHashMap<>(); // AAR package -> its R.txt
        List<Path> mainAars = list(Paths.get(req(a, "mainAars")));
        for (Path aar : mainAars) {
            unpackAar(aar, classes, work.resolve("main"), resDirs, assetDirs, packages);
        }
        for (Path aar : list(Paths.get(req(a, "testAars")))) {
            // build-classpath can't select "test scope only": skip what main already has
            if (!mainAars.contains(aar)) unpackAar(aar, testClasses, null, null, null, null);
        }

        Path symbols = work.resolve("symbols");
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-0", "", // store all uncompressed: Robolectric can then openFd() raw resources and assets
                "-M", manifest.toString(), "-I", framework,
                "-J", rDir.toString(), "-F", apk.toString(), "--output-text-symbols", symbols.toString()));
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (String d : assetDirs) { cmd.add("-A"); cmd.add(d); }
        // the app's own R under each other package name that its code imports (com.lorrelix.baselibrary.R ...)
        if (a.containsKey("extraPackages")) { cmd.add("--extra-packages"); cmd.add(a.get("extraPackages")); }
        packages.remove(pkg);
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        Files.createDirectories(apk.getParent());
        run(cmd, work.resolve("aapt.log"));

        Map<String, String> finalIds = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) finalIds.put(f[1] + " " + f[2], f[3]);
        }
        for (Map.Entry<String, List<String>> e : packages.entrySet()) {
            writeLibraryR(e.getKey(), e.getValue(), finalIds, rDir);
        }
        writeBuildConfig(pkg, Files.readString(manifest), rDir);

        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + pkg + "\n");
        System.out.println("[AndroidPrep] " + mainAars.size() + " AARs, " + resDirs.size() + " with res; R for "
                + pkg + " + " + packages.size() + " AAR packages; resource APK " + apk
                + (dropped > 0 ? "; left out " + dropped + " AAR files qualified above -v" + maxApi : "")
                + (strippedAttrs.isEmpty() ? "" : "; stripped android: attrs newer than framework-res: " + strippedAttrs));
    }

    static String req(Map<String, String> a, String k) {
        String v = a.get(k);
        if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
        return v;
    }

    /** Reads a class-path style list (as written by dependency:build-classpath) from a file. */
    static List<Path> list(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank() && s.trim().endsWith(".aar")) out.add(Paths.get(s.trim()));
        }
        return out;
    }

    static void unpackAar(Path aar, Path classesOut, Path outRoot, List<String> resDirs,
                          List<String> assetDirs, Map<String, List<String>> packages) throws IOException {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path out = outRoot == null ? null : outRoot.resolve(name);
        boolean hasRes = false, hasAssets = false;
        List<String> rTxt = null;
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                String n = e.getName();
                if (e.isDirectory() || n.contains("..")) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unpackJar(in, classesOut); }
                } else if (out != null && n.startsWith("res/")) {
                    Matcher m = API_QUALIFIER.matcher(n);
                    if (m.find() && Integer.parseInt(m.group(1)) > maxApi) { dropped++; continue; }
                    if (n.endsWith(".xml")) {
                        String xml = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        write(forAapt1(n, xml), out.resolve(n));
                    } else {
                        copy(zip.getInputStream(e), out.resolve(n));
                    }
                    hasRes = true;
                } else if (out != null && n.startsWith("assets/")) {
                    copy(zip.getInputStream(e), out.resolve(n));
                    hasAssets = true;
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("R.txt")) {
                    rTxt = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8)
                            .lines().filter(l -> !l.isBlank()).collect(Collectors.toList());
                }
            }
        }
        if (hasRes) resDirs.add(out.resolve("res").toString());
        if (hasAssets) assetDirs.add(out.resolve("assets").toString());
        if (packages != null && pkg != null && rTxt != null && !rTxt.isEmpty()) {
            packages.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rTxt);
        }
    }

    /**
     * aapt2 built the AARs; Debian's aapt (v1) against framework-res.apk (API 29) rejects some of it:
     *  - values: {@code <id name="x"/>} -> {@code <item type="id" name="x"/>};
     *  - values: format= on a reference to an android: attr in a declare-styleable ("already defined");
     *  - layouts etc.: {@code @id/x} forward references -> {@code @+id/x};
     *  - android: attrs newer than API 29 (android:lStar of androidx.core >= 1.7...): their
     *    declare-styleable entries, style items and XML attributes are removed; writeLibraryR() puts
     *    them back into the AAR's R.styleable arrays with their real ids (from android-all).
     */
    static String forAapt1(String entry, String xml) {
        xml = COMMENT.matcher(xml).replaceAll("");
        xml = replace(ANDROID_XML_ATTR, xml, m -> known(m.group(1)) ? m.group() : "");
        if (entry.startsWith("res/values")) {
            xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\"$1/>");
            xml = replace(ANDROID_ATTR_REF, xml, m -> known(m.group(2)) ? "<attr name=\"android:" + m.group(2) + "\"/>" : "");
            xml = replace(ANDROID_ITEM, xml, m -> known(m.group(1)) ? m.group() : "");
            return xml;
        }
        return xml.replace("\"@id/", "\"@+id/");
    }

    static boolean known(String androidAttr) {
        if (frameworkAttrs.isEmpty() || frameworkAttrs.containsKey(androidAttr)) return true;
        strippedAttrs.add(androidAttr);
        return false;
    }

    static String replace(Pattern p, String s, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    /** android:attr names and ids in framework-res.apk, from "aapt dump resources". */
    static Map<String, Integer> frameworkAttrs(String aapt, String framework, Path work) throws Exception {
        Path dump = work.resolve("framework-attrs.txt");
        run(List.of(aapt, "dump", "resources", framework), dump);
        Map<String, Integer> out = new HashMap<>();
        Matcher m = Pattern.compile("spec resource 0x(0101[0-9a-f]{4}) android:attr/(\\w+)").matcher(Files.readString(dump));
        while (m.find()) out.put(m.group(2), Integer.parseInt(m.group(1), 16));
        return out;
    }

    /** android.R.attr of the android-all jar (API 35): ids of attrs newer than framework-res. */
    static Map<String, Integer> androidAllAttrs(Path jar) throws Exception {
        Map<String, Integer> out = new HashMap<>();
        try (URLClassLoader cl = new URLClassLoader(new URL[] {jar.toUri().toURL()}, null)) {
            for (Field f : Class.forName("android.R$attr", false, cl).getFields()) {
                if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) out.put(f.getName(), f.getInt(null));
            }
        }
        return out;
    }

    /**
     * R.txt lines: "int attr foo 0x7f010000", "int[] styleable Foo { 0x.., 0x.. }", "int styleable Foo_bar 0".
     * Plain ids take the final value of the app's R.txt. Each styleable array is rebuilt from its
     * children's final attr ids (android ones from the framework), sorted, and the index fields are
     * recomputed, so that attrs stripped for aapt (android:lStar...) still have their index.
     */
    static void writeLibraryR(String pkg, List<String> rTxt, Map<String, String> finalIds, Path rDir)
            throws IOException {
        TreeMap<String, TreeMap<String, String>> byType = new TreeMap<>();
        TreeSet<String> arrays = new TreeSet<>();
        for (String line : rTxt) {
            String[] f = line.split(" ", 4);
            if (f.length < 3) continue;
            if (f[1].equals("styleable")) {
                if (f[0].equals("int[]")) arrays.add(f[2]);
                continue;
            }
            String value = f.length == 4 ? finalIds.get(f[1] + " " + f[2]) : null;
            if (value != null) {
                byType.computeIfAbsent(f[1], k -> new TreeMap<>())
                        .put(f[2], "public static final int " + f[2] + " = " + value + ";");
            }
        }
        Map<String, List<String>> children = new LinkedHashMap<>();
        for (String line : rTxt) {
            String[] f = line.split(" ", 4);
            if (f.length < 3 || !f[1].equals("styleable") || !f[0].equals("int")) continue;
            String owner = null;
            for (String s : arrays.headSet(f[2], false).descendingSet()) { // longest prefix "Array_"
                if (f[2].startsWith(s + "_") && (owner == null || s.length() > owner.length())) owner = s;
            }
            if (owner != null) children.computeIfAbsent(owner, k -> new ArrayList<>()).add(f[2].substring(owner.length() + 1));
        }
        TreeMap<String, String> styleables = new TreeMap<>();
        for (String array : arrays) {
            TreeMap<Long, String> sorted = new TreeMap<>();
            for (String child : children.getOrDefault(array, List.of())) {
                Long id = null;
                if (child.startsWith("android_")) {
                    Integer v = allAndroidAttrs.get(child.substring("android_".length()));
                    if (v != null) id = (long) v;
                }
                if (id == null) {
                    String v = finalIds.get("attr " + child);
                    if (v != null) id = Long.decode(v);
                }
                if (id != null) sorted.put(id, child);
            }
            List<String> hex = new ArrayList<>();
            int i = 0;
            for (Map.Entry<Long, String> c : sorted.entrySet()) {
                hex.add(String.format("0x%08x", c.getKey()));
                styleables.put(array + "_" + c.getValue(),
                        "public static final int " + array + "_" + c.getValue() + " = " + (i++) + ";");
            }
            styleables.put(array, "public static final int[] " + array + " = { " + String.join(", ", hex) + " };");
        }
        if (!styleables.isEmpty()) byType.put("styleable", styleables);

        StringBuilder sb = new StringBuilder("/* Generated by tools/AndroidPrep.java from the AAR's R.txt. */\n")
                .append("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, TreeMap<String, String>> t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String d : t.getValue().values()) sb.append("    ").append(d).append('\n');
            sb.append("  }\n");
        }
        sb.append("}\n");
        write(sb.toString(), rDir.resolve(pkg.replace('.', '/')).resolve("R.java"));
    }

    /** A BuildConfig like AGP's debug variant writes (app code usually refers to it). */
    static void writeBuildConfig(String pkg, String manifestXml, Path rDir) throws IOException {
        Matcher code = Pattern.compile("android:versionCode\\s*=\\s*\"(\\d+)\"").matcher(manifestXml);
        Matcher name = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]*)\"").matcher(manifestXml);
        write("package " + pkg + ";\n\npublic final class BuildConfig {\n"
                + "  public static final boolean DEBUG = true;\n"
                + "  public static final String APPLICATION_ID = \"" + pkg + "\";\n"
                + "  public static final String BUILD_TYPE = \"debug\";\n"
                + "  public static final int VERSION_CODE = " + (code.find() ? code.group(1) : "1") + ";\n"
                + "  public static final String VERSION_NAME = \"" + (name.find() ? name.group(1) : "1.0") + "\";\n}\n",
                rDir.resolve(pkg.replace('.', '/')).resolve("BuildConfig.java"));
    }

    static void unpackJar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.contains("..")) continue;
            copy(jar, out.resolve(n));
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        try (OutputStream o = Files.newOutputStream(to)) { in.transferTo(o); }
    }

    static void write(String s, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.writeString(to, s);
    }

    static void run(List<String> cmd, Path log) throws Exception {
        Files.createDirectories(log.getParent());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(Files.readString(log));
            throw new IllegalStateException("failed (exit " + rc + "): " + String.join(" ", cmd));
        }
    }
}
