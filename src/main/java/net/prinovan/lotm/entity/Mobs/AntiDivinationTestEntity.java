/*
 * A test mob whose proxy fake player is kept as an Apprentice-pathway sequence 4 Beyonder with
 * anti-divination set to the configured debug value and divination at zero. configureProxyStats
 * applies these stats, refreshProxyStats reapplies them, and tickTesterServer keeps spirituality
 * full and flags the proxy in the anti-divination bubble manager on every call.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.divination.DivinationConfig;
import net.prinovan.lotm.divination.task.AntiDivinationBubbleManager;
import net.prinovan.lotm.init.BeyonderClassInit;

public class AntiDivinationTestEntity extends TestingPlayerMobEntity {
    public AntiDivinationTestEntity(EntityType<? extends PlayerMobEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void configureProxyStats(FakePlayer proxyPlayer) {
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(proxyPlayer);
        BeyonderClass apprentice = (BeyonderClass) BeyonderClassInit.APPRENTICE.get();
        holder.setPathwayAndSequence(apprentice, 4);
        holder.setAntiDivination(DivinationConfig.DEBUG_ANTIDIVINATION_SKILL_BLOCK_DIVINATION);
        holder.setDivination(0);
        holder.setSpirituality(holder.getMaxSpirituality());
    }

    @Override
    protected void refreshProxyStats(FakePlayer proxyPlayer) {
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(proxyPlayer);
        BeyonderClass apprentice = (BeyonderClass) BeyonderClassInit.APPRENTICE.get();
        // The pathway is reassigned only when the class or the sequence has drifted, so an
        // unchanged proxy keeps its current pathway state between refreshes.
        if (!holder.currentClassMatches(apprentice) || holder.getSequence() != 4) {
            holder.setPathwayAndSequence(apprentice, 4);
        }
        // Anti-divination, divination and spirituality are reset on every refresh, whether or not
        // the pathway was reassigned.
        holder.setAntiDivination(DivinationConfig.DEBUG_ANTIDIVINATION_SKILL_BLOCK_DIVINATION);
        holder.setDivination(0);
        holder.setSpirituality(holder.getMaxSpirituality());
    }

    @Override
    protected void tickTesterServer(FakePlayer proxyPlayer) {
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(proxyPlayer);
        holder.setSpirituality(holder.getMaxSpirituality());
        // The proxy's UUID is marked dirty on every call, so the bubble manager sees this tester's
        // entry as changed for as long as the tester keeps ticking.
        AntiDivinationBubbleManager.get().markDirty(proxyPlayer.getUUID());
    }

    @Override
    protected String debugEntityName() {
        return DivinationConfig.DEBUG_ANTIDIVINATION_ENTITY_NAME;
    }

    @Override
    protected String profileKey() {
        return "lotm_antidivination_tester";
    }
}
