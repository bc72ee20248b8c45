// Stand-in for FML's net.neoforged.fml.LogicalSide: the logical client or server (which side of a connection code runs on).
package net.neoforged.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
