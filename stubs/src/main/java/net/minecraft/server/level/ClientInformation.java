// Stand-in for the host's net.minecraft.server.level.ClientInformation: the client settings a player joins with (language, view distance).
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
