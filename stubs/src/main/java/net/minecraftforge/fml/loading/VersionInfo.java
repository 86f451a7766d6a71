// Stand-in for Forge's VersionInfo (host, not rebuilt): the running Minecraft and Forge versions.
package net.minecraftforge.fml.loading;

public record VersionInfo(String mcVersion, String forgeVersion) {
}
