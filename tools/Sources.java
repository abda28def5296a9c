import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * generate-sources step of the app: copies src/main/java to <outDir>/sources, less the files that README.md
 * leaves out (its lines "- `src/main/java/...`: reason" under the heading "## Left out of the build").
 * README.md is the one list of left-out files; a file named there that no longer exists fails the build.
 * Usage: java Sources.java <projectRoot> <outDir> [list file, README.md by default]
 */
public class Sources {
    public static void main(String[] a) throws Exception {
        Path root = Paths.get(a[0]).toAbsolutePath().normalize();
        Path src = root.resolve("src/main/java"), out = Paths.get(a[1]).toAbsolutePath().resolve("sources");
        Set<String> left = new HashSet<>();
        boolean in = false;
        Pattern line = Pattern.compile("^- `src/main/java/([^`]+)`");
        for (String l : Files.readAllLines(a.length > 2 ? Paths.get(a[2]) : root.resolve("README.md"))) {
            if (l.startsWith("## ")) in = l.startsWith("## Left out of the build");
            Matcher m = line.matcher(l);
            if (in && m.find()) left.add(m.group(1));
        }
        for (String f : left)
            if (!Files.exists(src.resolve(f))) throw new IllegalStateException("README.md leaves out a file that does not exist: " + f);
        Set<Path> keep = new HashSet<>();
        try (var w = Files.walk(src)) {
            for (Path f : w.filter(Files::isRegularFile).toList()) {
                String rel = src.relativize(f).toString().replace('\\', '/');
                if (left.contains(rel)) continue;
                Path t = out.resolve(rel);
                keep.add(t);
                if (Files.exists(t) && Files.getLastModifiedTime(t).equals(Files.getLastModifiedTime(f)) && Files.size(t) == Files.size(f)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        if (Files.isDirectory(out))
            try (var w = Files.walk(out)) {
                for (Path f : w.filter(Files::isRegularFile).toList()) if (!keep.contains(f)) Files.delete(f);
            }
        System.out.println("[sources] " + keep.size() + " files in the build, " + left.size() + " left out (README.md)");
    }
}
