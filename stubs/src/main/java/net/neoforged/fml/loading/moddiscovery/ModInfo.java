// Stand-in for NeoForge's net.neoforged.fml.loading.moddiscovery.ModInfo: a mod's info, read from the [[mods]] entries of META-INF/neoforge.mods.toml.
package net.neoforged.fml.loading.moddiscovery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModInfo implements IModInfo {
    private final String modId;
    private final String displayName;
    private final ArtifactVersion version;
    private final String description;

    public ModInfo(String modId, String displayName, String version, String description) {
        this.modId = modId;
        this.displayName = displayName;
        // An unfilled placeholder (e.g. ${file.jarVersion}) is no version: the loader shows 0.0NONE then.
        this.version = new DefaultArtifactVersion(version == null || version.contains("${") ? "0.0NONE" : version);
        this.description = description == null ? "" : description;
    }

    /** The [[mods]] entry with this id from the mods.toml files on the classpath; id only when there is none. */
    public static ModInfo read(String modId) {
        try {
            Enumeration<URL> urls = ModInfo.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (urls.hasMoreElements()) {
                Map<String, String> entry = findEntry(urls.nextElement(), modId);
                if (entry != null) {
                    return new ModInfo(modId, entry.getOrDefault("displayName", modId), entry.get("version"), entry.get("description"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read neoforge.mods.toml", e);
        }
        return new ModInfo(modId, modId, null, null);
    }

    // Plain key = "value" lines inside [[mods]] tables; enough for the keys read here.
    private static Map<String, String> findEntry(URL url, String modId) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            Map<String, String> current = null;
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[")) {
                    if (current != null && modId.equals(current.get("modId"))) return current;
                    current = line.equals("[[mods]]") ? new HashMap<>() : null;
                    continue;
                }
                int eq = line.indexOf('=');
                if (current == null || eq < 0 || line.startsWith("#")) continue;
                String value = line.substring(eq + 1).trim();
                // Only double-quoted values lose their quotes here, whereas the full TOML parser
                // NeoForge uses also reads single-quoted and multi-line strings; a value such as
                // description = '''...''' stays a bare ''' here and its following lines are
                // dropped.
                if (value.startsWith("\"") && value.lastIndexOf('"') > 0) value = value.substring(1, value.lastIndexOf('"'));
                current.put(line.substring(0, eq).trim(), value);
            }
            return current != null && modId.equals(current.get("modId")) ? current : null;
        }
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public ArtifactVersion getVersion() {
        return version;
    }
}
