// Stand-in for NeoForge's net.neoforged.neoforgespi.language.IModInfo: a loaded mod's id, display name and version.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    ArtifactVersion getVersion();
}
