/*
 * Prepares library resources for compiling the app: each AAR under target/aar/main or
 * target/aar/test has its jars unpacked into the matching class folder and its res files copied
 * under target/aar-res. One aapt run then packages the app's res together with every copied res
 * folder and writes a single R.txt covering all of them. Each library's own R.txt names are looked
 * up in that final R.txt to write an R.java per library package, which javac compiles beside the
 * unpacked classes. The whole run is skipped when resources.ap_ is newer than the watched inputs.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;
import java.util.zip.*;
import javax.tools.ToolProvider;

/** Unpacks target/aar/{main,test}/*.aar into target/{classes,test-classes}, runs aapt, writes library R classes. */
public class Build {
    static final Path T = Path.of("target");

    public static void main(String[] args) throws Exception {
        // The list is mutable because one -S per library res folder is appended after
        // src/main/res. aapt lets earlier -S folders take precedence, so app resources win over
        // library ones of the same name.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", "target/aapt/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", "target/resources.ap_", "-J", "target/aapt", "--output-text-symbols", "target/aapt", "-S", "src/main/res"));
        Path ap = T.resolve("resources.ap_");
        long newest;
        try (var s = Stream.concat(Files.walk(Path.of("src/main/res")), Stream.of("pom.xml", "build/Build.java", "src/main/AndroidManifest.xml").map(Path::of))) {
            newest = s.mapToLong(p -> p.toFile().lastModified()).max().getAsLong();
        }
        // A missing resources.ap_ reports 0, which never counts as newer, so a first run always
        // rebuilds.
        if (ap.toFile().lastModified() > newest && Files.isDirectory(T.resolve("classes/androidx"))) { System.out.println("AARs and resources up to date"); return; }
        // Deleted before any work, so a run that fails midway leaves no resources.ap_ that could
        // pass the check above next time.
        Files.deleteIfExists(ap);
        Map<String, Map<String, Set<String>>> rtxt = new LinkedHashMap<>();
        delete(T.resolve("aar-res"));
        delete(T.resolve("aapt"));
        for (String set : List.of("main", "test")) {
            Path dir = T.resolve("aar/" + set), out = T.resolve(set.equals("main") ? "classes" : "test-classes");
            Map<String, Set<String>> pkgs = new TreeMap<>();
            rtxt.put(set, pkgs);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            // Sorting fixes the order of the -S flags and of unpacking, so when two jars hold the
            // same class file, the later name wins.
            try (var s = Files.list(dir)) { aars = s.sorted().toList(); }
            for (Path aar : aars) {
                String file = aar.getFileName().toString();
                Path res = T.resolve("aar-res/" + file);
                String pkg = null;
                List<String> r = List.of();
                try (ZipFile z = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(z.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) unjar(z.getInputStream(e), out);
                        else if (n.equals("AndroidManifest.xml")) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes()));
                            if (m.find()) pkg = m.group(1);
                        } else if (n.equals("R.txt")) r = new String(z.getInputStream(e).readAllBytes()).lines().toList();
                        else if (n.startsWith("res/") && !n.matches("res/[^/]*-v([3-9]\\d|\\d{3,})/.*")) {
                            // Reached only for res/ entries whose folder has no -v qualifier of 30
                            // or more: values-v31 and layout-v100 are skipped, while values-v21
                            // and drawable-v4 are kept.
                            byte[] b = z.getInputStream(e).readAllBytes();
                            // aapt1 fix-ups: <id name=/> items, no android:lStar (API 31) attr
                            if (n.startsWith("res/values")) b = new String(b).replaceAll("<id(\\s)", "<item type=\"id\"$1")
                                    .replace("</id>", "</item>").replace("<attr name=\"android:lStar\"/>", "").getBytes();
                            Path p = res.resolve(n);
                            Files.createDirectories(p.getParent());
                            Files.write(p, b);
                        }
                    }
                }
                if (Files.isDirectory(res.resolve("res"))) { cmd.add("-S"); cmd.add(res.resolve("res").toString()); }
                // A library gets an R class only when both its manifest package and a non-empty
                // R.txt were found.
                if (pkg != null && !r.isEmpty()) pkgs.computeIfAbsent(pkg, k -> new TreeSet<>()).addAll(r);
            }
        }
        // Debian's framework-res is API 29: it has no android:dataExtractionRules
        Files.createDirectories(T.resolve("aapt"));
        Files.writeString(T.resolve("aapt/AndroidManifest.xml"), Files.readString(Path.of("src/main/AndroidManifest.xml"))
                .replaceAll("\\s*android:dataExtractionRules=\"[^\"]*\"", ""));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Map<String, String> ids = new HashMap<>();
        for (String l : Files.readAllLines(T.resolve("aapt/R.txt"))) {
            // A line such as "int[] styleable View { 0x01, 0x02 }" splits into type, resource
            // type, name and the rest. The limit of 4 keeps the whole array as the value under the
            // key "styleable View".
            String[] f = l.split(" ", 4);
            ids.put(f[1] + " " + f[2], f[3]);
        }
        for (var set : rtxt.entrySet()) {
            List<String> files = new ArrayList<>();
            for (var e : set.getValue().entrySet()) {
                if (e.getKey().equals("com.dorviren.dailymoney")) continue;
                Map<String, StringBuilder> types = new TreeMap<>();
                for (String l : e.getValue()) {
                    String[] f = l.split(" ", 4);
                    if (f.length < 4) continue;
                    String v = ids.get(f[1] + " " + f[2]);
                    // A name like View_android_focusable that is absent from the final R.txt is
                    // retried as View_focusable. If both miss, an int gets 0 and an int[] gets {}.
                    if (v == null) v = ids.getOrDefault(f[1] + " " + f[2].replace("_android_", "_"), f[0].equals("int") ? "0" : "{}");
                    types.computeIfAbsent(f[1], k -> new StringBuilder()).append("public static ").append(f[0]).append(' ')
                            .append(f[2]).append('=').append(v).append(";\n");
                }
                StringBuilder j = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
                types.forEach((t, b) -> j.append("public static final class ").append(t).append(" {\n").append(b).append("}\n"));
                Path f = T.resolve("aapt/r-" + set.getKey() + "/" + e.getKey().replace('.', '/') + "/R.java");
                Files.createDirectories(f.getParent());
                Files.writeString(f, j.append("}\n"));
                files.add(f.toString());
            }
            if (files.isEmpty()) continue;
            // The javac options go before the file list, and test R classes compile into
            // test-classes.
            files.addAll(0, List.of("-nowarn", "-d", T.resolve(set.getKey().equals("main") ? "classes" : "test-classes").toString()));
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, files.toArray(String[]::new)) != 0)
                throw new IllegalStateException("javac failed");
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
            Path p = out.resolve(e.getName());
            Files.createDirectories(p.getParent());
            // Files.copy stops at the end of the current entry, and REPLACE_EXISTING lets a later
            // jar overwrite a class unpacked earlier.
            Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void delete(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse order puts each child before its parent, so every folder is already empty when
        // it is deleted.
        try (var s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p); }
    }
}
