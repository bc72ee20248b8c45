/*
 * A concrete devil defined entirely by static constants: sequence 5, cost of 5 points, a zombie
 * head icon and two victim preferences. A kill counts only if the victim is a beyonder below
 * sequence 7 and the killer holds a sword in the main hand. Both summon methods spawn the same
 * Criminal-pathway PlayerMobEntity at the summoner's position. They differ only in a persistent
 * flag that lets the loophole spawn attack its owner.
 */
package net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.devils;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.Devil;
import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.VictimPreferences;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class TestDevil extends Devil {
    public final static String name = "Test Devil";
    public final static int life = 1200;
    /**
     * Devil combines these with allMatch, so a sequence 6 beyonder killed by someone holding a
     * sword counts, while the same kill made with an axe does not.
     */
    public final static Set<VictimPreferences> preferences = Set.of(
            new VictimPreferences(
                    event -> {
                        // Canceled deaths never earn points.
                        if (event.isCanceled()) return false;
                        LivingEntity victim = event.getEntity();
                        int sequence = BeyonderUtil.getSequence(victim);
                        // Entities with no pathway are forced to 10 so they always fail the check;
                        // a victim at sequence 6 passes and one at 7 fails.
                        if (BeyonderUtil.getPathway(victim) == null) sequence = 10;
                        return sequence < 7;
                    },
                    "Sequence 6 or below individuals."
            ),
            new VictimPreferences(
                    event -> {
                        if (event.isCanceled()) return false;
                        // The source may have no entity or a non-living one, and both cases return
                        // false; only the main hand is checked, so a sword held in the off hand
                        // does not count.
                        Entity eKiller = event.getSource().getEntity();
                        if (eKiller instanceof LivingEntity killer) {
                            return killer.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof SwordItem;
                        }
                        return false;
                    },
                    "Killed by a sword."
            )
    );
    public final static int sequence = 5;
    public final static int necessaryPoints = 5;
    public final static Item menuItem = Items.ZOMBIE_HEAD;

    @SuppressWarnings("this-escape")
    public TestDevil(String id) {
        // The public constructor fills in this class's constants, while the protected one lets
        // subclasses pass their own values.
        this(id, name, life, preferences, sequence, necessaryPoints, menuItem);
    }

    protected TestDevil(String id, String name, int life, Set<VictimPreferences> preferences, int sequence, int necessaryPoints, Item menuItem) {
        super(id, name, life, preferences, sequence, necessaryPoints, menuItem);
    }

    @Override
    public void summonDevil(LivingEntity player) {
        Level level = player.level();
        // Spawning only happens on the server; on the client the call does nothing.
        if (level.isClientSide()) return;
        PlayerMobEntity devil = new PlayerMobEntity(level, BeyonderClassInit.CRIMINAL.get(),this.getSequence());
        devil.setUsername("Sample_Player01");
        devil.setCustomName(Component.literal(this.getName()));
        devil.setMaxLife(getLife());
        devil.setCreator(player);
        devil.setIsClone(false);
        devil.setSoulBound(false);
        devil.setPathway(BeyonderClassInit.CRIMINAL.get());
        devil.setSequence(getSequence());
        // The maximum is looked up in the pathway's spiritualityLevels by current sequence, so
        // this must come after setPathway and setSequence.
        devil.setMaxSpirituality(devil.getCurrentPathway().spiritualityLevels().get(devil.getCurrentSequence()));
        devil.setSpirituality(devil.getMaxSpirituality());
        // Positioned before addFreshEntity so the devil appears at the summoner's location.
        devil.moveTo(player.position());
        level.addFreshEntity(devil);
    }

    @Override
    public void summonDevilLoophole(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide()) return;
        PlayerMobEntity devil = new PlayerMobEntity(level, BeyonderClassInit.CRIMINAL.get(),this.getSequence());
        devil.setUsername("Sample_Player01");
        devil.setCustomName(Component.literal(this.getName()));
        devil.setMaxLife(getLife());
        devil.setCreator(player);
        devil.setIsClone(false);
        devil.setSoulBound(false);
        devil.setPathway(BeyonderClassInit.CRIMINAL.get());
        devil.setSequence(getSequence());
        devil.setMaxSpirituality(devil.getCurrentPathway().spiritualityLevels().get(devil.getCurrentSequence()));
        devil.setSpirituality(devil.getMaxSpirituality());
        // The only difference from summonDevil: this persistent flag is set to true on the spawned
        // entity.
        devil.getPersistentData().putBoolean("canAttackOwner", true);
        devil.moveTo(player.position());
        level.addFreshEntity(devil);
    }
}
