// Stand-in for the host's net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest: a test on a block state.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public abstract class RuleTest {
}
