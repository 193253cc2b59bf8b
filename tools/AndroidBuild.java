/*
 * Completes an Android build for Maven by turning the AARs in target/aars into classes, resources
 * and manifests under target, and for an app by linking resources and writing Robolectric's
 * config. main unpacks each AAR at most once, using a .done marker, but collects every AAR's res
 * directory and manifest package on each run, because the aapt call needs them. With no package
 * argument it stops after unpacking. Otherwise it runs aapt on the module's and the AARs'
 * resources, then patches the generated R.java, so aliasLStar must run after aapt succeeds.
 * Finally it writes the properties file pointing at the manifest, resource package and assets.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The part of an Android build that Maven lacks, run at generate-sources with the module's
 * directory and, for an app, its package:
 * unpacks each AAR of target/aars (classes into target/classes, androidx.test ones into
 * target/test-classes, resources and manifest into target/aar/NAME), and for an app links its
 * resources with the AARs' by aapt into R sources and target/resources.ap_, and writes the
 * test_config.properties by which Robolectric finds them.
 */
public class AndroidBuild {
    /**
     * Passed to aapt with -I so that android: resources and attributes in the linked XML resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path module = Paths.get(args[0]).toAbsolutePath();
        // A blank or missing second argument means a library module, which only gets its AARs
        // unpacked.
        String pkg = args.length > 1 ? args[1].trim() : "";
        Path target = module.resolve("target");
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        Path aars = target.resolve("aars");
        if (Files.isDirectory(aars)) {
            try (Stream<Path> files = Files.list(aars)) {
                // Sorting keeps the order of -S directories and --extra-packages the same on every
                // run.
                for (Path aar : files.sorted().collect(Collectors.toList())) {
                    // For example, foo-1.0.aar is unpacked to target/aar/foo-1.0, and any name
                    // beginning androidx.test puts its classes in test-classes.
                    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                    Path exploded = target.resolve("aar").resolve(name);
                    Path classes = target.resolve(name.startsWith("androidx.test") ? "test-classes" : "classes");
                    // The marker is created only after unpackAar returns, so an unpack that throws
                    // is redone on the next run. Deleting target/aar/NAME forces a fresh unpack.
                    if (!Files.exists(exploded.resolve(".done"))) {
                        unpackAar(aar, exploded, classes);
                        Files.createFile(exploded.resolve(".done"));
                    }
                    if (Files.isDirectory(exploded.resolve("res"))) {
                        resDirs.add(exploded.resolve("res"));
                        // Each AAR package is later joined with ':' into --extra-packages, so aapt
                        // also writes an R class for that package that the AAR's code can compile
                        // against.
                        packages.add(manifestPackage(exploded.resolve("AndroidManifest.xml")));
                    }
                }
            }
        }
        if (pkg.isEmpty()) {
            return;
        }
        Path manifest = module.resolve("src/main/AndroidManifest.xml");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -f overwrites earlier output, -m puts R.java in package directories under -J, and
        // --auto-add-overlay lets the AARs' -S directories add resources the module does not
        // declare.
        List<String> cmd = new ArrayList<>();
        cmd.add("aapt");
        cmd.add("package");
        cmd.add("-f");
        cmd.add("-m");
        cmd.add("--auto-add-overlay");
        cmd.add("--no-version-vectors");
        cmd.add("-M");
        cmd.add(manifest.toString());
        cmd.add("-S");
        cmd.add(module.resolve("src/main/res").toString());
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(module.resolve("src/main/assets"))) {
            // in the resource package, so AssetManager.openFd finds them stored uncompressed
            cmd.add("-A");
            cmd.add(module.resolve("src/main/assets").toString());
        }
        cmd.add("-I");
        cmd.add(FRAMEWORK);
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.add("-J");
        cmd.add(rDir.toString());
        cmd.add("-F");
        cmd.add(target.resolve("resources.ap_").toString());
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to this process's console through inheritIO, and a nonzero exit stops
        // the build with the full command in the message.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
        aliasLStar(rDir);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The assets path is written even when src/main/assets does not exist.
        String props = "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + module.resolve("src/main/assets") + "\n"
                + "android_custom_package=" + pkg + "\n";
        Files.write(config, props.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only classes.jar, jars under libs/, res/ entries and AndroidManifest.xml are extracted;
     * every other entry is skipped.
     */
    static void unpackAar(Path aar, Path exploded, Path classes) throws IOException {
        Files.createDirectories(exploded);
        Files.createDirectories(classes);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // The nested jar is read straight from the AAR stream without extracting it to
                // disk.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unpackJar(zip, classes);
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                    Path out = exploded.resolve(n);
                    Files.createDirectories(out.getParent());
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        // XML under res/values* is rewritten by forAapt1 before saving. readAll
                        // consumes only the current entry.
                        Files.write(out, forAapt1(new String(readAll(zip), StandardCharsets.UTF_8))
                                .getBytes(StandardCharsets.UTF_8));
                    } else {
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void unpackJar(InputStream in, Path classes) throws IOException {
        // The jar stream is deliberately left unclosed, because closing it would close the
        // enclosing AAR stream that unpackAar is still reading.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // When two jars hold the same class, REPLACE_EXISTING lets the one unpacked later win.
            // META-INF entries are skipped as well.
            if (e.isDirectory() || n.startsWith("META-INF/") || n.endsWith("module-info.class")) {
                continue;
            }
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** aapt1 reads no {@code <id name=.../>} and knows no android:lStar attribute. */
    static String forAapt1(String xml) {
        // For example, <id name="foo"/> and <id name="foo"></id> both become <item type="id"
        // name="foo"/>, and any self-closing declaration of android:lStar is removed.
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
    }

    /** Code compiled against the real R reads ColorStateListItem_android_lStar. */
    static void aliasLStar(Path rDir) throws IOException {
        List<Path> rs;
        try (Stream<Path> walk = Files.walk(rDir)) {
            rs = walk.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        // For example, ColorStateListItem_lStar = 3; gets a line added after it declaring
        // ColorStateListItem_android_lStar = 3;. Only the first match in each R.java is aliased,
        // and a file that already has the alias is left alone, so reruns add nothing.
        Pattern lStar = Pattern.compile("public static final int ColorStateListItem_lStar\\s*=\\s*(\\d+);");
        for (Path r : rs) {
            String src = new String(Files.readAllBytes(r), StandardCharsets.UTF_8);
            Matcher m = lStar.matcher(src);
            if (m.find() && !src.contains("ColorStateListItem_android_lStar")) {
                src = src.substring(0, m.end()) + "\n        public static final int ColorStateListItem_android_lStar = "
                        + m.group(1) + ";" + src.substring(m.end());
                Files.write(r, src.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        // Returns "" when the manifest has no package attribute.
        return m.find() ? m.group(1) : "";
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the current zip entry is exhausted.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
