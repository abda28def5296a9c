import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * generate-sources step of the app module: one aapt (Debian aapt 10 = aapt1) run over the app's res/
 * (highest priority) followed by every library res/ listed in prep/target/aar/libs.txt as overlays.
 * Output: target/aapt/resources.ap_ (binary resources + AndroidManifest.xml, loadable by Robolectric),
 * target/aapt/gen/** /R.java (app package + --extra-packages for every library package), target/aapt/R.txt,
 * and target/test-classes/com/android/tools/test_config.properties for Robolectric.
 * Library R classes: by default NOT via --extra-packages (that writes the app's complete R - 2.7 MB of
 * source - once per library package, 58x here), but AGP-style: for each library, only the symbols in the
 * AAR's own R.txt, with the final values from the app's R.txt. Pass -Dextra=true for --extra-packages.
 * The project's own code imports R from many packages (the modules it was built from): projectRs writes an
 * R class for each such package with the symbols its files use, at the app's ids.
 * Usage: java Aapt.java <projectRoot> <outDir> <framework-res.apk> [skip-lib-substring...]
 */
public class Aapt {
    public static void main(String[] a) throws Exception {
        Path app = Paths.get(a[0]).toAbsolutePath().normalize();
        Path target = Paths.get(a[1]).toAbsolutePath().normalize();
        String framework = a[2];
        List<String> skip = Arrays.asList(a).subList(3, a.length);
        Path out = target.resolve("aapt");
        Path gen = out.resolve("gen");
        Files.createDirectories(gen);
        Path libsTxt = app.resolve("prep/target/aar/libs.txt");

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", app.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework,
                "-F", out.resolve("resources.ap_").toString(),
                "-J", gen.toString(),
                "--output-text-symbols", out.toString(),
                "-S", app.resolve("src/main/res").toString()));
        if (Files.isDirectory(app.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(app.resolve("src/main/assets").toString()); }
        List<String> pkgs = new ArrayList<>();
        Map<String, String> rtxts = new LinkedHashMap<>();
        boolean extra = Boolean.getBoolean("extra");
        for (String line : Files.readAllLines(libsTxt)) {
            String[] f = line.split("\t");
            if (skip.stream().anyMatch(line::contains)) { System.out.println("[aapt] skipping " + f[2]); continue; }
            pkgs.add(f[0]);
            if (f.length > 3 && !f[3].equals("-")) rtxts.put(f[0], f[3]);
            if (!f[1].equals("-")) { cmd.add("-S"); cmd.add(f[1]); }
        }
        if (extra && !pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
        Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        long t0 = System.currentTimeMillis();
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        System.out.println("[aapt] rc=" + rc + " in " + (System.currentTimeMillis() - t0) + " ms; command in " + out.resolve("aapt-command.txt"));
        if (rc != 0) System.exit(rc);

        if (!extra) libraryRs(out.resolve("R.txt"), rtxts, gen);
        String pkg = manifestPackage(app);
        projectRs(out.resolve("R.txt"), target.resolve("sources"), pkg, rtxts.keySet(), gen);

        // Robolectric 4.18.1 (org.robolectric.internal.DefaultManifestFactory) reads exactly these three keys
        // from the class-path resource /com/android/tools/test_config.properties; assets travel inside the apk (-A)
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg,
                "android_resource_apk=" + out.resolve("resources.ap_") + "\n" +
                "android_merged_manifest=" + app.resolve("src/main/AndroidManifest.xml") + "\n" +
                "android_custom_package=" + pkg + "\n");
    }

    static void libraryRs(Path appRtxt, Map<String, String> libs, Path gen) throws Exception {
        // "int attr foo 0x7f04001" / "int[] styleable Foo { 0x.., 0x.. }" / "int styleable Foo_bar 3"
        Map<String, String[]> app = new HashMap<>();
        for (String l : Files.readAllLines(appRtxt)) {
            String[] t = l.split(" ", 4);
            if (t.length == 4) app.put(t[1] + " " + t[2], t);
        }
        int missing = 0; List<String> miss = new ArrayList<>();
        for (var e : libs.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String l : Files.readAllLines(Paths.get(e.getValue()))) {
                String[] t = l.split(" ", 4);
                if (t.length < 4) continue;
                String[] v = app.get(t[1] + " " + t[2]);
                if (v == null && t[1].equals("styleable") && t[0].equals("int")) {
                    // an android:X attr aapt1 could not keep (newer than framework-res): reuse app:X's index if any
                    Matcher m = Pattern.compile("(.*)_android_(\\w+)").matcher(t[2]);
                    if (m.matches()) v = app.get("styleable " + m.group(1) + "_" + m.group(2));
                    if (v != null) v = new String[]{v[0], v[1], t[2], v[3]};
                }
                if (v == null) { missing++; if (miss.size() < 12) miss.add(e.getKey() + ":" + t[1] + "/" + t[2]);
                    // keep the field so library code links; 0 = no such resource
                    v = t[0].equals("int[]") ? new String[]{"int[]", t[1], t[2], "{ }"} : new String[]{"int", t[1], t[2], t[1].equals("styleable") ? "-1" : "0"}; }
                String val = v[0].equals("int[]") ? "{" + v[3].replaceAll("[{}]", "").trim() + "}" : v[3];
                types.computeIfAbsent(t[1], k -> new StringBuilder())
                     .append("    public static ").append(v[0].equals("int[]") ? "final int[] " : "final int ")
                     .append(t[2]).append(" = ").append(val).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\n/** generated from the AAR's R.txt with the app's final ids */\npublic final class R {\n");
            for (var ty : types.entrySet())
                src.append("  public static final class ").append(ty.getKey()).append(" {\n").append(ty.getValue()).append("  }\n");
            src.append("}\n");
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src);
        }
        System.out.println("[aapt] " + libs.size() + " library R classes from R.txt; " + missing + " symbols absent from the app's R.txt " + miss);
    }

    static String manifestPackage(Path app) throws Exception {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(app.resolve("src/main/AndroidManifest.xml")));
        if (!m.find()) throw new IllegalStateException("no package in the manifest");
        return m.group(1);
    }

    /** An R class for every project package whose R the sources use (import X.R [as Y], X.R.type.name, or R in package X). */
    static void projectRs(Path appRtxt, Path sources, String appPkg, Set<String> libPkgs, Path gen) throws Exception {
        Map<String, String[]> app = new HashMap<>();
        for (String l : Files.readAllLines(appRtxt)) {
            String[] t = l.split(" ", 4);
            if (t.length == 4) app.put(t[1] + " " + t[2], t);
        }
        Pattern pkgP = Pattern.compile("^package\\s+([\\w.]+)", Pattern.MULTILINE);
        Pattern imp = Pattern.compile("^import\\s+([\\w.]+)\\.R(?:\\s+as\\s+(\\w+))?;?\\s*$", Pattern.MULTILINE);
        Map<String, Set<String>> owners = new TreeMap<>();
        List<Path> files;
        try (var w = Files.walk(sources)) { files = w.filter(f -> f.toString().endsWith(".kt") || f.toString().endsWith(".java")).toList(); }
        for (Path f : files) {
            String s = Files.readString(f);
            Map<String, String> alias = new HashMap<>();
            Matcher pm = pkgP.matcher(s);
            String own = pm.find() ? pm.group(1) : "";
            alias.put("R", own);
            Matcher im = imp.matcher(s);
            while (im.find()) alias.put(im.group(2) != null ? im.group(2) : "R", im.group(1));
            for (var e : alias.entrySet()) {
                Matcher u = Pattern.compile("(?<![\\w.])" + e.getKey() + "\\.(\\w+)\\.(\\w+)").matcher(s);
                while (u.find()) owners.computeIfAbsent(e.getValue(), k -> new TreeSet<>()).add(u.group(1) + " " + u.group(2));
            }
            Matcher q = Pattern.compile("(?<![\\w.])((?:[a-z]\\w*\\.)+)R\\.(\\w+)\\.(\\w+)").matcher(s);
            while (q.find()) owners.computeIfAbsent(q.group(1).substring(0, q.group(1).length() - 1), k -> new TreeSet<>()).add(q.group(2) + " " + q.group(3));
        }
        int n = 0;
        for (var e : owners.entrySet()) {
            String p = e.getKey();
            if (p.isEmpty() || p.equals(appPkg) || p.equals("android") || libPkgs.contains(p)) continue;
            Path dir = sources.resolve(p.replace('.', '/'));
            if (Files.exists(dir.resolve("R.kt")) || Files.exists(dir.resolve("R.java"))) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String sym : e.getValue()) {
                String[] v = app.get(sym);
                if (v == null) continue;
                types.computeIfAbsent(v[1], k -> new StringBuilder()).append("    public static final ")
                     .append(v[0].equals("int[]") ? "int[] " : "int ").append(v[2]).append(" = ").append(v[3]).append(";\n");
            }
            if (types.isEmpty()) continue;
            StringBuilder src = new StringBuilder("package " + p + ";\n\n/** generated: the symbols this package's sources use, at the app's ids */\npublic final class R {\n");
            for (var ty : types.entrySet())
                src.append("  public static final class ").append(ty.getKey()).append(" {\n").append(ty.getValue()).append("  }\n");
            src.append("}\n");
            Path f = gen.resolve(p.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src);
            n++;
        }
        System.out.println("[aapt] " + n + " project R classes");
    }
}
