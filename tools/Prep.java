import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Runs in the first reactor module ("prep"), i.e. before Maven resolves the app module's dependencies.
 *  1. collects the app's dependency graph (maven-dependency-plugin 3.x tree = collection only, no files needed)
 *  2. downloads every AAR in it (one nested mvn over a generated pom listing them as type aar, no transitives)
 *  3. writes classes.jar of each AAR as <a>-<v>.jar next to it in the local repo (empty jar if none),
 *     so ordinary jar-type resolution of the app module succeeds and the classes are on the class path
 *  4. unpacks res/ of every compile/runtime AAR to prep/target/aar/res/<g>_<a>_<v>/ and writes
 *     prep/target/aar/libs.txt ("package \t resdir \t g:a:v", in tree order) for tools/Aapt.java
 * Usage: java Prep.java <maven.home> <localRepository> <projectRoot> <framework-res.apk> (the app's POM is app.xml)
 */
public class Prep {
    static String mvn; static Path repo; static Path out; static Set<String> fwAttrs = new HashSet<>();

    public static void main(String[] a) throws Exception {
        mvn = Paths.get(a[0], "bin", "mvn").toString();
        repo = Paths.get(a[1]);
        Path app = Paths.get(a[2]).toAbsolutePath().normalize();
        out = app.resolve("prep/target/aar");
        Files.createDirectories(out);
        // attrs known to the (API 29) framework-res.apk aapt will link against
        Process dp = new ProcessBuilder("aapt", "dump", "resources", a[3]).redirectErrorStream(true).start();
        Matcher fm = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)").matcher(new String(dp.getInputStream().readAllBytes()));
        while (fm.find()) fwAttrs.add(fm.group(1));
        dp.waitFor();
        if (fwAttrs.size() < 1000) throw new IllegalStateException("could not read attrs of " + a[3]);
        Path tree = out.resolve("tree.txt");
        Path root = app;
        run(List.of(mvn, "-B", "-q", "-f", app.resolve("app.xml").toString(), "-Dmaven.repo.local=" + repo,
                "-Dmaven.ext.class.path=" + root.resolve(".mvn/aarext"),
                "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree", "-DoutputFile=" + tree));

        // g:a:type[:classifier]:v:scope
        Pattern p = Pattern.compile("([\\w.\\-]+):([\\w.\\-]+):(jar|aar):(?:([\\w.\\-]+):)?([\\w.\\-]+):(compile|runtime|test|provided|system)");
        List<String[]> aars = new ArrayList<>();
        for (String line : Files.readAllLines(tree)) {
            Matcher m = p.matcher(line);
            if (!m.find() || m.group(4) != null) continue;
            String g = m.group(1), ar = m.group(2), type = m.group(3), v = m.group(5), scope = m.group(6);
            Path pom = file(g, ar, v, "pom");
            if (!Files.exists(pom)) throw new IllegalStateException(g + ":" + ar + ":" + v + " has no POM in the local repo (not on Maven Central?)");
            boolean isAar = type.equals("aar") || (Files.exists(pom) && Files.readString(pom).contains("<packaging>aar</packaging>"));
            if (!isAar) continue;
            aars.add(new String[]{g, ar, v, scope});
        }
        // download missing .aar files with one nested mvn run
        List<String[]> missing = new ArrayList<>();
        for (String[] x : aars) if (!Files.exists(file(x[0], x[1], x[2], "aar"))) missing.add(x);
        if (!missing.isEmpty()) {
            StringBuilder sb = new StringBuilder("<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion>"
                    + "<groupId>prep</groupId><artifactId>aar-fetch</artifactId><version>1</version><packaging>pom</packaging><dependencies>\n");
            for (String[] x : missing)
                sb.append("<dependency><groupId>").append(x[0]).append("</groupId><artifactId>").append(x[1])
                  .append("</artifactId><version>").append(x[2]).append("</version><type>aar</type>")
                  .append("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n");
            sb.append("</dependencies></project>\n");
            Path fp = out.resolve("aar-fetch-pom.xml");
            Files.writeString(fp, sb);
            System.out.println("[prep] downloading " + missing.size() + " AARs");
            // without the aar->jar artifact handler here: we want the real .aar files
            run(List.of(mvn, "-B", "-q", "-f", fp.toString(), "-Dmaven.repo.local=" + repo,
                    "-Dmaven.ext.class.path=" + root.resolve(".mvn/no-ext"),
                    "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"));
        }
        int made = 0;
        StringBuilder libs = new StringBuilder();
        Set<String> pkgs = new HashSet<>();
        for (String[] x : aars) {
            Path aar = file(x[0], x[1], x[2], "aar"), jar = file(x[0], x[1], x[2], "jar");
            if (!Files.exists(aar)) throw new IllegalStateException("missing " + aar);
            try (ZipFile z = new ZipFile(aar.toFile())) {
                if (!Files.exists(jar)) {
                    // classes.jar + any libs/*.jar merged into one jar (empty jar if the AAR has no classes)
                    Path tmp = Files.createTempFile(jar.getParent(), "jarify", ".tmp");
                    Set<String> seen = new HashSet<>();
                    try (ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(tmp))) {
                        zo.putNextEntry(new ZipEntry("META-INF/")); zo.closeEntry(); seen.add("META-INF/");
                        for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
                            ZipEntry e = en.nextElement();
                            if (!e.getName().equals("classes.jar") && !(e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))) continue;
                            try (ZipInputStream zi = new ZipInputStream(z.getInputStream(e))) {
                                for (ZipEntry ie; (ie = zi.getNextEntry()) != null; ) {
                                    if (!seen.add(ie.getName())) continue;
                                    zo.putNextEntry(new ZipEntry(ie.getName())); zi.transferTo(zo); zo.closeEntry();
                                }
                            }
                        }
                    }
                    Files.move(tmp, jar, StandardCopyOption.ATOMIC_MOVE);
                    made++;
                }
                if (x[3].equals("test") || x[3].equals("provided")) continue;
                boolean hasRes = false, fresh = false;
                Path dir = out.resolve("res").resolve(x[0] + "_" + x[1] + "_" + x[2]);
                for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
                    ZipEntry e = en.nextElement();
                    if (!e.getName().startsWith("res/") || e.isDirectory()) continue;
                    hasRes = true;
                    Path t = dir.resolve(e.getName());
                    if (Files.exists(t)) continue;
                    Files.createDirectories(t.getParent());
                    try (InputStream in = z.getInputStream(e)) { Files.copy(in, t); }
                    fresh = true;
                }
                if (fresh) aapt1Fixups(dir.resolve("res"));
                String manifest = new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes());
                Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                String pkg = pm.find() ? pm.group(1) : "";
                ZipEntry rtxt = z.getEntry("R.txt");
                boolean hasR = rtxt != null && rtxt.getSize() != 0;
                if (hasR) { Files.createDirectories(dir); try (InputStream in = z.getInputStream(rtxt)) { Files.copy(in, dir.resolve("R.txt"), StandardCopyOption.REPLACE_EXISTING); } }
                // a library needs an R class if it has resources of its own (R.txt non-empty)
                if ((hasRes || hasR) && pkgs.add(pkg))
                    libs.append(pkg).append('\t').append(hasRes ? dir.resolve("res").toString() : "-").append('\t')
                        .append(x[0]).append(':').append(x[1]).append(':').append(x[2]).append('\t')
                        .append(hasR ? dir.resolve("R.txt").toString() : "-").append('\n');
            }
        }
        Files.writeString(out.resolve("libs.txt"), libs);
        System.out.println("[prep] " + aars.size() + " AARs in graph, " + made + " jars written, " + pkgs.size() + " library packages -> " + out.resolve("libs.txt"));
    }

    /**
     * aapt2-only syntax that aapt 10 (aapt1) rejects:
     *  - <id name="x"/>          -> <item type="id" name="x"/>
     *  - <macro name="m">V</macro> (aapt2 compile-time macros, material >= 1.6): dropped, and every
     *    "@macro/m" in the library's XML replaced by V (recursively).
     *  - res dirs qualified -v30 and higher are deleted: they use API 30+ framework attrs/colors
     *    (android:lStar, @android:color/system_neutral1_600, ...) unknown to the API-29 framework-res.apk
     *  - format="..." on <attr name="android:..."> references (constraintlayout 2.2.x) removed
     *  - duplicate <attr name="..."> inside one <declare-styleable> (constraintlayout 2.2.x): keep the first
     *  - <dimen name="x">30%</dimen> (fraction in a dimen, material 1.12) -> <item type="dimen" format="fraction">
     *  - references to framework attrs newer than framework-res.apk (android:lStar, ...) removed:
     *    <attr name="android:X"/> in styleables, <item name="android:X"> in styles, android:X="" in XML files
     *  - "@id/x" in non-values XML -> "@+id/x" (aapt1 rejects forward references to ids declared later)
     */
    static void aapt1Fixups(Path res) throws IOException {
        try (var dirs = Files.list(res)) {
            for (Path d : dirs.toList()) {
                Matcher vm = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
                if (vm.find() && Integer.parseInt(vm.group(1)) >= 30)
                    try (var w = Files.walk(d)) { for (Path x : w.sorted(Comparator.reverseOrder()).toList()) Files.delete(x); }
            }
        }
        List<Path> xmls;
        try (var s = Files.walk(res)) { xmls = s.filter(f -> f.toString().endsWith(".xml")).toList(); }
        Map<String, String> macros = new HashMap<>();
        Pattern mp = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
        Map<Path, String> text = new HashMap<>();
        for (Path f : xmls) {
            String s = Files.readString(f);
            if (f.getParent().getFileName().toString().startsWith("values")) {
                Matcher m = mp.matcher(s);
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
                s = mp.matcher(s).replaceAll("");
                s = dedupStyleableAttrs(s);
                s = unknownFw(s, "<attr\\s+name=\"android:(\\w+)\"[^>]*/>\\s*");
                s = unknownFw(s, "<item\\s+name=\"android:(\\w+)\"[^>]*>[^<]*</item>\\s*");
                // <attr format="dimension" name="android:translationX"/> = redefinition of a framework attr for aapt1
                s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                s = s.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
                s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-\\d.]+%p?)\\s*</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            }
            else {
                s = s.replace("\"@id/", "\"@+id/");
                s = unknownFw(s, "\\s+android:(\\w+)=\"[^\"]*\"");
            }
            text.put(f, s);
        }
        Pattern ref = Pattern.compile("@macro/([\\w.]+)");
        for (Path f : xmls) {
            String s = text.get(f);
            for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
                Matcher m = ref.matcher(s);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb); s = sb.toString();
            }
            if (!s.equals(Files.readString(f))) Files.writeString(f, s);
        }
    }

    /** removes every match of regex whose group 1 is an android attr name unknown to framework-res.apk */
    static String unknownFw(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, fwAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    static String dedupStyleableAttrs(String s) {
        Matcher ds = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(s);
        StringBuilder out = new StringBuilder();
        Pattern attr = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
        while (ds.find()) {
            Set<String> names = new HashSet<>();
            Matcher am = attr.matcher(ds.group(2));
            StringBuilder body = new StringBuilder();
            while (am.find()) am.appendReplacement(body, names.add(am.group(1)) ? Matcher.quoteReplacement(am.group()) : "");
            am.appendTail(body);
            ds.appendReplacement(out, Matcher.quoteReplacement(ds.group(1) + body + ds.group(3)));
        }
        ds.appendTail(out);
        return out.toString();
    }

    static Path file(String g, String a, String v, String ext) {
        return repo.resolve(g.replace('.', '/')).resolve(a).resolve(v).resolve(a + "-" + v + "." + ext);
    }

    static void run(List<String> cmd) throws Exception {
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        if (pr.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
