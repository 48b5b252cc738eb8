// Single-file Java program (run as `java AndroidRes.java ...` by exec-maven-plugin). Pure JDK, no deps.
// Steps: 1) pin app ids: public.xml generated from the committed R.java
//        2) collect res dirs of the unpacked AARs (pom declaration order = overlay priority), drop API>29 folders
//        3) aapt1 package -> resources.ap_ + R.java for every library package (--extra-packages, non-final ids)
//        4) drop aapt's app R.java (the committed one is used) and check that every committed id matches R.txt
//        5) extract AAR classes.jar into target/classes (compile + test class path) and test AARs into test-aar-classes
//        6) write com/android/tools/test_config.properties for Robolectric
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs the whole resource and class preparation from main in a fixed order; main alone reads base
 * and target, and the static tables below (PATCHES, FW_ATTRS, MACROS) are shared by the helper
 * methods across all processed resource folders.
 */
public class AndroidRes {
    /**
     * base is the module directory holding pom.xml and src/main; target is the build output
     * directory that every generated tree is placed under; both are made absolute so later
     * resolves do not depend on the working directory.
     */
    static Path base, target;

    /**
     * Arguments are positional: module directory, build directory, the aapt executable and the
     * framework resource package given to aapt with -I and dumped for its attribute names; fewer
     * than four arguments throws before anything is deleted.
     */
    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]).toAbsolutePath();
        target = Paths.get(a[1]).toAbsolutePath();
        String aapt = a[2], framework = a[3];
        long t0 = System.currentTimeMillis();
        Path out = target.resolve("android");
        Path appRes = out.resolve("app-res"), libRes = out.resolve("lib-res"), assets = out.resolve("assets");
        Path genR = target.resolve("generated-sources/r");
        // Both output trees are wiped on every run, so a library that was removed, or a navigation
        // file moved by an earlier run, leaves nothing behind.
        deleteTree(out); deleteTree(genR);
        // Hilt skips its root component when an earlier build's output lies on kapt's class path.
        for (String stale : List.of("hilt_aggregated_deps", "dagger/hilt/internal/aggregatedroot/codegen",
                "dagger/hilt/internal/processedrootsentinel/codegen", "dagger/hilt/internal/componenttreedeps"))
            deleteTree(target.resolve("classes").resolve(stale));
        // The assets directory is created even when no assets exist, because the aapt command
        // always passes it with -A.
        Files.createDirectories(out); Files.createDirectories(genR); Files.createDirectories(assets);

        // --- 1. app res + public.xml from the committed R.java
        String appPkg = manifestPackage(base.resolve("src/main/AndroidManifest.xml"));
        // The committed R.java sits at the manifest package path, e.g. package a.b.c gives
        // src/main/java/a/b/c/R.java.
        Path committedR = base.resolve("src/main/java/" + appPkg.replace('.', '/') + "/R.java");
        // The app resources are copied first, so the patches, the public.xml and the navigation
        // moves below change only the copy under target, never src/main/res.
        copyTree(base.resolve("src/main/res"), appRes, p -> true);
        patchValues(appRes); // same aapt2->aapt1 rewrites as for libraries (forward @id refs, <id>, fractions...)
        navigationToXml(appRes);
        // Keys are "type/field" with styleables left out; the TreeMap orders public.xml by type
        // and then name, so its content is the same on every run.
        Map<String, Integer> pinned = parseRJava(committedR);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // R.java field names have '.', '-' and ':' turned into '_', while public.xml must use the
        // real resource name, so names are looked up in the original value files; a name with no
        // entry is used as it stands.
        Map<String, String> realNames = valueNames(base.resolve("src/main/res"));
        for (Map.Entry<String, Integer> e : pinned.entrySet()) {
            String[] tn = e.getKey().split("/", 2);
            tn[1] = realNames.getOrDefault(tn[0] + "/" + tn[1], tn[1]); // Theme_Toy -> Theme.Toy
            // The id is written as eight hex digits, so a value of 5 would appear as 0x00000005.
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", tn[0], tn[1], e.getValue()));
            // aapt1 checks public symbols before it collects @+id from layouts/menus/xml: declare ids explicitly
            if (tn[0].equals("id")) pub.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", tn[1]));
        }
        pub.append("</resources>\n");
        Files.createDirectories(appRes.resolve("values"));
        // public.xml lives only in the copied app values folder, which pins every committed id
        // when aapt runs.
        Files.writeString(appRes.resolve("values/public.xml"), pub);
        // App assets are copied before any AAR's assets, and copyTree replaces existing files, so
        // a library asset with the same path overwrites the app's copy.
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets, p -> true);

        // --- 2. AARs in pom order
        List<String> order = pomArtifactOrder(base.resolve("pom.xml"));
        Path aars = target.resolve("aars");
        // unzipAll clears its destination first, so an AAR dropped from the build no longer has an
        // unpacked folder here.
        unzipAll(target.resolve("aar-files"), aars);
        unzipAll(target.resolve("test-aar-files"), target.resolve("test-aars"));
        List<Path> aarDirs = new ArrayList<>();
        try (Stream<Path> s = Files.list(aars)) { aarDirs.addAll(s.filter(Files::isDirectory).collect(Collectors.toList())); }
        // Each unpacked AAR is ranked by the first pom artifactId that its folder name starts
        // with, followed by '-' and a digit: "core-1.9.0" matches "core", while "core-ktx-1.9.0"
        // does not, since 'k' follows "core-". Folders that match nothing get Integer.MAX_VALUE
        // and come last; the sort is stable, so ties keep the listing order.
        aarDirs.sort(Comparator.comparingInt(d -> {
            String n = d.getFileName().toString();
            for (int i = 0; i < order.size(); i++) if (n.startsWith(order.get(i) + "-")
                    && Character.isDigit(n.charAt(order.get(i).length() + 1))) return i;
            return Integer.MAX_VALUE;
        }));
        // FW_ATTRS must be filled before the library folders go through patchValues, which keeps
        // only framework attrs that this dump names.
        FW_ATTRS.addAll(frameworkAttrs(aapt, framework));
        // aapt writes its own R.java files here because it requires a -J directory; they are never
        // read.
        Path junkR = out.resolve("aapt-r");
        // With several -S folders aapt1 takes the first match, so the app folder passed here wins
        // over every library, and libraries added later in pom order lose to earlier ones;
        // --auto-add-overlay lets later folders add resources that the first does not define.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "--no-crunch",
                "--non-constant-id", "--no-version-vectors", "-m",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework, "-F", out.resolve("resources.ap_").toString(),
                "-J", junkR.toString(), "--output-text-symbols", out.toString(), "-A", assets.toString(),
                "-S", appRes.toString()));
        // The LinkedHashMap keeps the AAR ranking, and putIfAbsent lets only the first AAR that
        // declares a package supply that package's R.txt.
        Map<String, Path> extra = new LinkedHashMap<>();  // library package -> its R.txt
        List<Path> libResDirs = new ArrayList<>();
        for (Path d : aarDirs) {
            Path m = d.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            String pkg = manifestPackage(m);
            Path rtxt = d.resolve("R.txt");
            // A missing or empty R.txt means no R class is generated for that package.
            boolean hasR = Files.exists(rtxt) && Files.size(rtxt) > 0;
            // The app's own package is skipped here, because its R class is the committed one.
            if (hasR && !pkg.equals(appPkg)) extra.putIfAbsent(pkg, rtxt);
            if (Files.isDirectory(d.resolve("assets"))) copyTree(d.resolve("assets"), assets, p -> true);
            Path res = d.resolve("res");
            // An AAR without resources adds no -S folder but has already added its R.txt entry and
            // assets above.
            if (!Files.isDirectory(res) || isEmptyDir(res)) continue;
            // Each library gets its own folder named after the unpacked AAR, so two libraries with
            // the same resource paths do not overwrite each other.
            Path dst = libRes.resolve(d.getFileName().toString());
            copyTree(res, dst, AndroidRes::keepResPath);
            libResDirs.add(dst);
        }
        // All macro definitions are gathered from every library before any folder is patched,
        // because a reference in one library may name a macro defined in another; patching folder
        // by folder would hit expandMacros' unknown-macro error.
        for (Path dst : libResDirs) collectMacros(dst);
        for (Path dst : libResDirs) {
            patchValues(dst);
            navigationToXml(dst);
            // The -S arguments follow the AAR ranking, which sets overlay priority.
            cmd.add("-S"); cmd.add(dst.toString());
        }
        Files.createDirectories(junkR);
        // The command line is saved so it can be run again by hand; the failure message points to
        // it.
        Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // inheritIO sends aapt's own messages straight to the build log.
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        int rc = pr.waitFor();
        if (rc != 0) throw new RuntimeException("aapt failed with " + rc + "; command in " + out.resolve("aapt-command.txt"));

        // --- 4. library R classes from aapt's R.txt (symbols filtered by each AAR's R.txt), app R stays the committed one
        SymbolTable table = SymbolTable.read(out.resolve("R.txt"));
        // The attrs are re-added to the merged table before any R class is written, because writeR
        // takes styleable contents from this table.
        for (Map.Entry<String, Path> e : extra.entrySet()) table.addMissingAndroidAttrs(SymbolTable.read(e.getValue()));
        // Each library R class lists only names from that library's own R.txt, but its values are
        // the merged ids that match resources.ap_.
        for (Map.Entry<String, Path> e : extra.entrySet())
            table.writeR(e.getKey(), SymbolTable.read(e.getValue()), genR.resolve(e.getKey().replace('.', '/') + "/R.java"));
        Map<String, Integer> actual = new HashMap<>();
        // With a limit of 4, a line like "int color accent 0x7f050000" splits into exactly four
        // fields; "int[] styleable" lines fail the f[0] check, and styleable index lines that do
        // pass are never compared, since pinned holds no styleable keys.
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            String[] f = line.split(" ", 4); // int color name 0x7f...
            if (f.length == 4 && f[0].equals("int")) actual.put(f[1] + "/" + f[2], Integer.decode(f[3]));
        }
        List<String> bad = new ArrayList<>();
        // A pinned id that aapt did not produce compares against null and is reported as
        // built=null.
        for (Map.Entry<String, Integer> e : pinned.entrySet())
            if (!e.getValue().equals(actual.get(e.getKey())))
                bad.add(e.getKey() + " committed=0x" + Integer.toHexString(e.getValue()) + " built=" + actual.get(e.getKey()));
        // Every mismatch is collected before failing, so one run shows all of them.
        if (!bad.isEmpty()) throw new RuntimeException("id mismatch vs committed R.java: " + bad);

        // --- 5. classes
        Path classes = target.resolve("classes");
        // Jar entries from later AARs in the ranking overwrite same-named class files from earlier
        // ones.
        for (Path d : aarDirs) extractJars(d, classes);
        Path testAars = target.resolve("test-aars"), testClasses = target.resolve("test-aar-classes");
        // Test AARs are optional; when present their classes go to a separate directory.
        if (Files.isDirectory(testAars)) try (Stream<Path> s = Files.list(testAars)) {
            for (Path d : s.collect(Collectors.toList())) extractJars(d, testClasses);
        }
        // The directory is created even when empty, so a class path entry pointing to it always
        // exists.
        Files.createDirectories(testClasses);

        // --- 6. robolectric config
        Path cfg = target.resolve("generated-test-resources/android/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        // Robolectric 4.18.1 DefaultManifestFactory reads only these three keys (assets travel inside the .ap_ via aapt -A)
        p.setProperty("android_resource_apk", out.resolve("resources.ap_").toString());
        p.setProperty("android_custom_package", appPkg);
        // Properties.store escapes characters such as backslashes and colons, so Windows paths are
        // read back intact.
        try (Writer w = Files.newBufferedWriter(cfg)) { p.store(w, "generated by tools/AndroidRes.java"); }
        // missing is a static counter summed over every writeR call of this run.
        System.out.println("[AndroidRes] " + SymbolTable.missing + " library R fields had no resource (set to 0)");
        System.out.println("[AndroidRes] " + aarDirs.size() + " AARs, " + extra.size() + " R packages, "
                + pinned.size() + " pinned ids, " + (System.currentTimeMillis() - t0) + " ms");
    }

    /** Skip resource folders for API levels the API-29 framework-res cannot link (values-v30+, etc.). */
    static boolean keepResPath(Path rel) {
        // rel is relative to the AAR res folder; the empty path is that folder itself, which must
        // be kept so copying can start.
        if (rel.getNameCount() == 0) return true;
        // Only the first path element, the resource folder name, decides, so every file inside a
        // dropped folder is dropped as well.
        String dir = rel.getName(0).toString();
        // The qualifier must end at '-' or the end of the name: "values-v30" and
        // "values-night-v31" are dropped, while "values-v21" and "drawable-v29" are kept.
        Matcher m = Pattern.compile("-v(\\d+)(?:-|$)").matcher(dir);
        return !(m.find() && Integer.parseInt(m.group(1)) > 29);
    }

    /** Textual fixes for things aapt1 / API-29 framework-res cannot handle. */
    static void patchValues(Path res) throws IOException {
        // A missing folder is skipped rather than walked.
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String t = Files.readString(f), o = t;
                // Macro references are expanded in every XML file, not only in value files.
                if (t.contains("@macro/")) t = expandMacros(t);
                // aapt2 allows forward @id/x references in layouts; aapt1 needs @+id/x
                if (!f.getParent().getFileName().toString().startsWith("values")) t = t.replace("\"@id/", "\"@+id/");
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // Patches run in insertion order; the format-stripping patches turn a
                    // declaration with a format into the self-closing form that FW_ATTR_REF
                    // matches next.
                    for (Map.Entry<String, String> e : PATCHES.entrySet()) t = t.replaceAll(e.getKey(), e.getValue());
                    // framework attrs newer than API 29 (android:lStar) cannot be linked: drop them from declare-styleable;
                    // SymbolTable re-adds them (with the id from the AAR's R.txt) to the generated R.styleable arrays
                    t = FW_ATTR_REF.matcher(t).replaceAll(mr -> FW_ATTRS.contains(mr.group(1)) ? Matcher.quoteReplacement(mr.group()) : "");
                }
                // Files are written only when something changed, leaving the others untouched.
                if (!t.equals(o)) Files.writeString(f, t);
            }
        }
    }
    /**
     * Keys are regular expressions and values are replacement templates with $1 and $2 groups; the
     * map is applied to every values XML.
     */
    static final Map<String, String> PATCHES = new LinkedHashMap<>();
    static {
        // aapt2 shorthand <id name="x"/> -> aapt1 form
        PATCHES.put("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // This is the same shorthand written with an empty body instead of self-closing.
        PATCHES.put("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // a format on a framework attr inside declare-styleable is a redefinition for aapt1
        PATCHES.put("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        // Both attribute orders are covered, because the patterns match name and format in a fixed
        // order.
        PATCHES.put("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
        // aapt1 rejects fractions in <dimen> ("Fraction types not allowed")
        PATCHES.put("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    }
    /**
     * Holds bare framework attr names without the "android:" prefix; it is empty until main fills
     * it.
     */
    static final Set<String> FW_ATTRS = new HashSet<>();
    /**
     * Shared by all libraries; a later definition with the same name replaces an earlier one.
     */
    static final Map<String, String> MACROS = new LinkedHashMap<>();
    /**
     * DOTALL lets a macro body span lines; the reluctant body stops at the first closing tag, and
     * trailing whitespace is matched so removing a definition leaves no blank line.
     */
    static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Only the self-closing form without a format is matched, which is what the PATCHES produce.
     */
    static final Pattern FW_ATTR_REF = Pattern.compile("\\s*<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>");

    /**
     * Every occurrence of android:attr/name in aapt's resource dump is collected into a set; all
     * output is read before waitFor, so a full pipe buffer cannot stall the child process.
     */
    static List<String> frameworkAttrs(String aapt, String framework) throws Exception {
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
        Set<String> r = new HashSet<>();
        Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+)").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) r.add(m.group(1));
        p.waitFor();
        return new ArrayList<>(r);
    }

    /** aapt1 has no <macro> (aapt2, used by Material 1.6+): collect them and inline every @macro/x reference. */
    static void collectMacros(Path res) throws IOException {
        // Definitions are recorded and then removed from the copied files, because aapt1 does not
        // accept a macro element.
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                String t = Files.readString(f);
                if (!t.contains("<macro")) continue;
                Matcher m = MACRO_DEF.matcher(t);
                while (m.find()) MACROS.put(m.group(1), m.group(2).trim());
                Files.writeString(f, MACRO_DEF.matcher(t).replaceAll(""));
            }
        }
    }
    /**
     * Up to ten passes resolve macros whose bodies name other macros; an unknown name throws with
     * its name, and quoteReplacement keeps any $ or \ in a body literal.
     */
    static String expandMacros(String t) {
        for (int i = 0; i < 10 && t.contains("@macro/"); i++) {
            t = MACRO_REF.matcher(t).replaceAll(mr -> Matcher.quoteReplacement(
                    Objects.requireNonNull(MACROS.get(mr.group(1)), "unknown macro " + mr.group(1))));
        }
        return t;
    }

    /** x/foo-1.0.aar -> dest/foo-1.0/ (skips native libs and lint jars) */
    static void unzipAll(Path dir, Path dest) throws IOException {
        deleteTree(dest); Files.createDirectories(dest);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> s = Files.list(dir)) {
            for (Path aar : s.filter(x -> x.toString().endsWith(".aar")).collect(Collectors.toList())) {
                String n = aar.getFileName().toString();
                Path d = dest.resolve(n.substring(0, n.length() - 4));
                try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        if (e.isDirectory() || e.getName().startsWith("jni/") || e.getName().equals("lint.jar")) continue;
                        Path o = d.resolve(e.getName()).normalize();
                        if (!o.startsWith(d)) continue;
                        Files.createDirectories(o.getParent());
                        Files.copy(z, o, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** aapt1 has no 'navigation' resource directory type: move res/navigation[-q]/g.xml to res/xml[-q]/navigation__g.xml
     *  and declare <item type="navigation" name="g">@xml/navigation__g</item>, so R.navigation.g still exists and
     *  Resources.getXml(R.navigation.g) follows the reference to the compiled XML file. */
    static void navigationToXml(Path res) throws IOException {
        List<Path> navDirs;
        try (Stream<Path> s = Files.list(res)) {
            navDirs = s.filter(d -> d.getFileName().toString().matches("navigation(-.*)?")).collect(Collectors.toList());
        }
        StringBuilder items = new StringBuilder();
        Set<String> done = new HashSet<>();
        for (Path nd : navDirs) {
            String q = nd.getFileName().toString().substring("navigation".length());
            Path xd = res.resolve("xml" + q);
            Files.createDirectories(xd);
            try (Stream<Path> s = Files.list(nd)) {
                for (Path f : s.collect(Collectors.toList())) {
                    String name = f.getFileName().toString().replaceFirst("\\.xml$", "");
                    Files.move(f, xd.resolve("navigation__" + name + ".xml"), StandardCopyOption.REPLACE_EXISTING);
                    if (done.add(name)) items.append("  <item type=\"navigation\" name=\"").append(name)
                            .append("\">@xml/navigation__").append(name).append("</item>\n");
                }
            }
            // The navigation folder has been emptied by the moves, so it can be deleted and aapt
            // never sees that folder type.
            Files.delete(nd);
        }
        if (items.length() > 0) {
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/navigation_refs.xml"), "<resources>\n" + items + "</resources>\n");
        }
    }

    /**
     * Takes classes.jar plus every jar under libs and extracts them into one class tree; each
     * jar's MANIFEST.MF is skipped, and entries that would leave dest are skipped.
     */
    static void extractJars(Path aarDir, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs"))) try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) {
            s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add);
        }
        for (Path j : jars) try (ZipInputStream z = new ZipInputStream(Files.newInputStream(j))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path o = dest.resolve(e.getName()).normalize();
                if (!o.startsWith(dest)) continue;
                Files.createDirectories(o.getParent());
                Files.copy(z, o, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * The current R subclass is the last "class X {" seen, and fields are filed under it;
     * styleable is skipped because its fields are arrays and indexes, not ids. Long.decode then
     * intValue also accepts hex values with the top bit set.
     */
    static Map<String, Integer> parseRJava(Path r) throws IOException {
        Map<String, Integer> m = new TreeMap<>();
        String type = null;
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{"), fld = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        for (String line : Files.readAllLines(r)) {
            Matcher c = cls.matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = fld.matcher(line);
            while (f.find()) if (type != null && !type.equals("styleable"))
                m.put(type + "/" + f.group(1), Long.decode(f.group(2)).intValue());
        }
        return m;
    }

    /** type/sanitized_name -> real name for value resources whose names contain '.' or '-'. */
    static Map<String, String> valueNames(Path res) throws IOException {
        Map<String, String> m = new HashMap<>();
        Pattern p = Pattern.compile("<(style|string|color|dimen|bool|integer|array|string-array|integer-array|plurals|attr|item)\\b[^>]*?name\\s*=\\s*\"([^\"]+)\"(?:[^>]*?type\\s*=\\s*\"(\\w+)\")?");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.getParent().getFileName().toString().startsWith("values") && x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher mm = p.matcher(Files.readString(f));
                while (mm.find()) {
                    String type = mm.group(3) != null ? mm.group(3) : mm.group(1).replace("string-array", "array").replace("integer-array", "array");
                    m.put(type + "/" + mm.group(2).replaceAll("[.\\-:]", "_"), mm.group(2));
                }
            }
        }
        return m;
    }

    /**
     * The first package="..." attribute in the file is taken; a manifest without one fails with an
     * IOException.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    /**
     * Only dependencies whose artifactId, version and type=aar elements appear in exactly that
     * order, with only whitespace between them, are listed; others do not affect the ranking.
     */
    static List<String> pomArtifactOrder(Path pom) throws IOException {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("<artifactId>([^<]+)</artifactId>\\s*<version>[^<]*</version>\\s*<type>aar</type>").matcher(Files.readString(pom));
        while (m.find()) l.add(m.group(1));
        return l;
    }

    /**
     * Lets a filter throw IOException, which java.util.function.Predicate does not allow.
     */
    interface PathFilter { boolean keep(Path rel) throws IOException; }
    /**
     * Files.walk yields a folder before its contents, so folders are created before files are
     * copied into them; the filter sees the path relative to src.
     */
    static void copyTree(Path src, Path dst, PathFilter f) throws IOException {
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path rel = src.relativize(p);
                if (!f.keep(rel)) continue;
                Path o = dst.resolve(rel.toString());
                if (Files.isDirectory(p)) Files.createDirectories(o);
                else { Files.createDirectories(o.getParent()); Files.copy(p, o, StandardCopyOption.REPLACE_EXISTING); }
            }
        }
    }
    static boolean isEmptyDir(Path d) throws IOException { try (Stream<Path> s = Files.list(d)) { return s.findAny().isEmpty(); } }
    /**
     * Reverse ordering puts every child path before its parent, so files are deleted before the
     * folders that hold them.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }

    /** R.txt model ("int type name 0x..", "int[] styleable S { .. }", "int styleable S_attr idx"). */
    static class SymbolTable {
        /**
         * Counts library R fields written as 0 because the merged table lacked them.
         */
        static int missing;
        final Map<String, Map<String, Integer>> ints = new TreeMap<>();          // type -> name -> id
        /**
         * Maps each styleable to its attr names and attr ids; the position indexes from R.txt are
         * not kept, since writeR derives them anew.
         */
        final Map<String, LinkedHashMap<String, Integer>> styleables = new TreeMap<>(); // S -> attrName -> id

        /**
         * Array lines are read first and index lines are resolved only after the whole file has
         * been read, so the result does not depend on line order in R.txt.
         */
        static SymbolTable read(Path rtxt) throws IOException {
            SymbolTable t = new SymbolTable();
            Map<String, int[]> arrays = new HashMap<>();
            List<String[]> idx = new ArrayList<>();
            for (String line : Files.readAllLines(rtxt)) {
                if (line.isBlank()) continue;
                if (line.startsWith("int[] styleable ")) {
                    String rest = line.substring("int[] styleable ".length());
                    String name = rest.substring(0, rest.indexOf(' '));
                    // Text between the braces is split on commas; an empty body gives an empty
                    // array.
                    String body = rest.substring(rest.indexOf('{') + 1, rest.lastIndexOf('}')).trim();
                    int[] v = body.isEmpty() ? new int[0] : Arrays.stream(body.split(",")).map(String::trim)
                            .mapToInt(x -> (int) Long.parseLong(x.substring(2), 16)).toArray();
                    arrays.put(name, v);
                    t.styleables.put(name, new LinkedHashMap<>());
                } else {
                    String[] f = line.split("\\s+");
                    // Index lines look like "int styleable S_attr 3" and are held until every
                    // array is known.
                    if (f[1].equals("styleable")) idx.add(f);
                    else t.ints.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], (int) Long.parseLong(f[3].substring(2), 16));
                }
            }
            // With styleables A and A_B, the name A_B_c goes to A_B as attr c, because the longest
            // matching prefix wins.
            for (String[] f : idx) { // resolve S_attr -> (attr, id) using the longest styleable-name prefix
                String full = f[2]; String best = null;
                for (String sn : arrays.keySet()) if (full.startsWith(sn + "_") && (best == null || sn.length() > best.length())) best = sn;
                // An index line with no matching array is dropped.
                if (best == null) continue;
                // The index is turned into the attr id straight away, so styleables hold ids, not
                // positions.
                t.styleables.get(best).put(full.substring(best.length() + 1), arrays.get(best)[Integer.parseInt(f[3])]);
            }
            return t;
        }

        /** Adds framework attrs (android_*) that a library's R.txt has but this table lacks (dropped for API 29). */
        void addMissingAndroidAttrs(SymbolTable lib) {
            for (Map.Entry<String, LinkedHashMap<String, Integer>> e : lib.styleables.entrySet()) {
                LinkedHashMap<String, Integer> mine = styleables.get(e.getKey());
                if (mine == null) continue;
                for (Map.Entry<String, Integer> a : e.getValue().entrySet())
                    if (a.getKey().startsWith("android_") && !mine.containsKey(a.getKey()) && a.getValue() != 0) {
                        mine.put(a.getKey(), a.getValue());
                        System.out.println("[AndroidRes] re-added " + e.getKey() + "_" + a.getKey() + " = 0x" + Integer.toHexString(a.getValue()));
                    }
            }
        }

        /**
         * The class lists only the types and names of the library's own R.txt, with values taken
         * from this merged table; types are written in sorted order.
         */
        void writeR(String pkg, SymbolTable lib, Path out) throws IOException {
            StringBuilder sb = new StringBuilder("/* generated by tools/AndroidRes.java from aapt R.txt */\npackage ")
                    .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
            Set<String> types = new TreeSet<>(lib.ints.keySet());
            if (!lib.styleables.isEmpty()) types.add("styleable");
            for (String type : types) {
                sb.append("  public static final class ").append(type).append(" {\n    private ").append(type).append("() {}\n");
                if (type.equals("styleable")) {
                    for (String sn : lib.styleables.keySet()) {
                        // Attrs come from the merged table, so attrs added by
                        // addMissingAndroidAttrs are included.
                        LinkedHashMap<String, Integer> attrs = styleables.get(sn);
                        if (attrs == null) { System.out.println("[AndroidRes] WARN " + pkg + ": no styleable " + sn); continue; }
                        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(attrs.entrySet());
                        // The array is sorted by id, compared as unsigned, and each index constant
                        // is its position in that sorted array: ids 0x01010034 for android_x and
                        // 0x7f010005 for b give S_android_x = 0 and S_b = 1.
                        sorted.sort((x, y) -> Integer.compareUnsigned(x.getValue(), y.getValue()));
                        sb.append("    public static int[] ").append(sn).append(" = {");
                        for (int i = 0; i < sorted.size(); i++) sb.append(i == 0 ? " " : ", ").append(String.format("0x%08x", sorted.get(i).getValue()));
                        sb.append(" };\n");
                        for (int i = 0; i < sorted.size(); i++)
                            sb.append("    public static int ").append(sn).append('_').append(sorted.get(i).getKey()).append(" = ").append(i).append(";\n");
                    }
                } else {
                    Map<String, Integer> mine = ints.getOrDefault(type, Map.of());
                    for (String name : lib.ints.get(type).keySet()) {
                        Integer id = mine.get(name);
                        // A name absent from the merged table is written as 0 and counted, so the
                        // generated class still compiles.
                        if (id == null) { missing++; id = 0; } // only in dropped values-v30+ folders, or renamed upstream
                        sb.append("    public static int ").append(name).append(" = ").append(String.format("0x%08x", id)).append(";\n");
                    }
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb);
        }
    }
}
