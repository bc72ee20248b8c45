// Stand-in for the host's net.minecraft.server.commands.KillCommand: named by one of the mod's mixins (which the stand-in does not apply); it has no members.
package net.minecraft.server.commands;

public class KillCommand {
}
