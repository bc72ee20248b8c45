package net.prinovan.lotm.caps;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.attributes.BaseAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncPathwaySequencePacketS2C;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CapabilitySyncer.core.INBTSavable;
import net.prinovan.lotm.util.CapabilitySyncer.network.SimpleEntityCapabilityStatusPacket;

/**
 * A player's Beyonder state: pathway, sequence, spirituality, divination and anti-divination,
 * accumulated faith and the debug ribbon colour. A player without a pathway has sequence -1 and
 * no spirituality. Changing pathway or sequence through this class also moves the pathway's
 * attribute bonuses and passive loop layers along, so they always match the stored state.
 * Acting, sanity and ritual progress are kept in their own attachments.
 */
public class BeyonderHolder implements INBTSavable<CompoundTag> {

    /** Spirituality comes back once a second, by the pathway's regen value for the sequence. */
    private static final int REGEN_INTERVAL_TICKS = 20;

    /**
     * Null for a holder without a player; then pathway changes only update the stored values, and
     * tick does nothing.
     */
    @Nullable
    private final Player player;

    @Nullable
    private BeyonderClass currentClass;
    /**
     * -1 together with a null class is the no-pathway state; every setter and the loader keep the
     * two in step.
     */
    private int sequence = -1;
    private double spirituality;
    private int divination;
    private int antiDivination;
    private double faith;
    private boolean hasRibbonColorOverride;
    private int ribbonColorOverride;

    public BeyonderHolder(@Nullable Player player) {
        this.player = player;
    }

    // -------------------------------------------------------------------------
    //  Pathway and sequence
    // -------------------------------------------------------------------------

    @Nullable
    public BeyonderClass getCurrentClass() {
        return currentClass;
    }

    /** -1 when the player has no pathway. */
    public int getSequence() {
        return sequence;
    }

    public boolean hasPathway() {
        // Both must hold, so a class with sequence -1 does not count as a pathway.
        return currentClass != null && sequence >= 0;
    }

    public boolean currentClassMatches(@Nullable BeyonderClass pathway) {
        // A null pathway never matches, even for a player without a pathway.
        return pathway != null && currentClass == pathway;
    }

    public boolean currentClassMatches(Supplier<? extends BeyonderClass> pathway) {
        // Compared by identity with the object the supplier returns.
        return currentClass != null && currentClass == pathway.get();
    }

    /**
     * Makes the player a Beyonder of the pathway at the sequence (clamped to 0..9). A new pathway
     * starts with full spirituality and drops the old pathway's bonuses and layers first; staying
     * on the same pathway keeps the spirituality, cut down to the new maximum if needed.
     * Divination and anti-divination are reset to the pathway's values for the sequence. A null
     * pathway removes the pathway.
     */
    public void setPathwayAndSequence(@Nullable BeyonderClass pathway, int sequence) {
        if (pathway == null) {
            removePathway();
            return;
        }
        // Out-of-range input is clamped rather than refused: 12 becomes 9 and -3 becomes 0.
        int clamped = Math.max(0, Math.min(9, sequence));
        // Compared by identity, so passing the current pathway object again counts as staying.
        boolean newPathway = pathway != this.currentClass;
        // The old layers are removed while currentClass still names the old pathway; attribute
        // bonuses are only cleared when the pathway changes.
        leaveCurrentState(newPathway);
        this.currentClass = pathway;
        this.sequence = clamped;
        // Any values set through setDivination or setAntiDivination are lost on every sequence
        // change.
        this.divination = pathway.divination().get(clamped);
        this.antiDivination = pathway.antiDivination().get(clamped);
        if (newPathway) {
            // Set after the fields change, because getMaxSpirituality reads the new pathway and
            // sequence.
            this.spirituality = getMaxSpirituality();
        } else {
            // 800 spirituality with a new maximum of 500 becomes 500; when the maximum rises, 800
            // stays 800.
            this.spirituality = Math.min(this.spirituality, getMaxSpirituality());
        }
        // Layers are only added on the server, matching the server-only removal in
        // leaveCurrentState.
        applyCurrentState();
    }

    /** Moves the player to another sequence of the current pathway; ignored without one. */
    public void setSequence(int sequence) {
        // A holder without a pathway ignores this; setPathwayAndSequence starts one.
        if (currentClass == null) return;
        setPathwayAndSequence(currentClass, sequence);
    }

    /** Turns the player back into a non-Beyonder and takes every pathway bonus and layer away. */
    public void removePathway() {
        // true also drops the attribute bonuses. Faith and the ribbon override are kept.
        leaveCurrentState(true);
        this.currentClass = null;
        this.sequence = -1;
        this.spirituality = 0;
        this.divination = 0;
        this.antiDivination = 0;
    }

    /**
     * Puts the pathway's attribute bonuses and passive layers back on the player, for example
     * after the player entity was recreated on respawn or loaded from disk.
     */
    public void reapply() {
        // Without a pathway there is nothing to put back.
        if (hasPathway()) applyCurrentState();
    }

    private void leaveCurrentState(boolean dropAttributes) {
        if (player == null || currentClass == null) return;
        // Events are only added on the server, so only the server removes them.
        if (!player.level().isClientSide()) {
            currentClass.removeAllEvents(player);
        }
        if (dropAttributes) {
            BaseAttributes.cleanAll(player);
        }
    }

    private void applyCurrentState() {
        if (player == null || currentClass == null) return;
        currentClass.applyAllModifiers(player, sequence);
        if (!player.level().isClientSide()) {
            currentClass.addAllEvents(player, sequence);
        }
        // Lower max health from the new modifiers would otherwise leave the current health above
        // it.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    // -------------------------------------------------------------------------
    //  Spirituality
    // -------------------------------------------------------------------------

    public double getSpirituality() {
        return spirituality;
    }

    /** Kept within 0 and the maximum for the current pathway and sequence. */
    public void setSpirituality(double spirituality) {
        // Without a pathway the maximum is 0, so every value is stored as 0.
        this.spirituality = Math.max(0, Math.min(spirituality, getMaxSpirituality()));
    }

    public void addSpirituality(double amount) {
        // A negative amount subtracts and stops at 0.
        setSpirituality(this.spirituality + amount);
    }

    /**
     * Spends the amount if the player has that much and returns true; otherwise nothing is spent
     * and it returns false.
     */
    public boolean useSpirituality(double amount) {
        // A zero or negative cost always succeeds and spends nothing.
        if (amount <= 0) return true;
        if (this.spirituality < amount) return false;
        // The check above keeps the result at 0 or more, so no clamp is needed.
        this.spirituality -= amount;
        return true;
    }

    /** The client's copy takes the server's value as it is, without clamping. */
    public void setClientSpirituality(double spirituality) {
        this.spirituality = spirituality;
    }

    /** The pathway's spirituality level for the sequence, 0 without a pathway. */
    public int getMaxSpirituality() {
        if (!hasPathway()) return 0;
        // The sequence is within 0..9 here, since the setters clamp it and the loader drops
        // anything outside that range.
        return currentClass.spiritualityLevels().get(sequence);
    }

    public int getSpiritualityRegen() {
        if (!hasPathway()) return 0;
        return currentClass.spiritualityRegen().get(sequence);
    }

    public int getMentalStrength() {
        if (!hasPathway()) return 0;
        return currentClass.mentalStrength().get(sequence);
    }

    /** Server tick: regains spirituality once a second up to the maximum. */
    public void tick() {
        // Regen only runs on the server; the client gets the value through updateTracking.
        if (player == null || !hasPathway() || player.level().isClientSide()) return;
        // Runs on ticks 0, 20, 40 and so on, so a regen of 5 gives 5 per second; a sum past the
        // maximum is cut back by setSpirituality.
        if (player.tickCount % REGEN_INTERVAL_TICKS == 0 && spirituality < getMaxSpirituality()) {
            addSpirituality(getSpiritualityRegen());
        }
    }

    // -------------------------------------------------------------------------
    //  Divination
    // -------------------------------------------------------------------------

    public int getDivination() {
        return divination;
    }

    public void setDivination(int divination) {
        // Not clamped; the next pathway or sequence change resets it to the pathway's value.
        this.divination = divination;
    }

    public int getAntiDivination() {
        return antiDivination;
    }

    public void setAntiDivination(int antiDivination) {
        this.antiDivination = antiDivination;
    }

    /** Debug override for the colour of this player's divination ribbons. */
    public void setRibbonColorOverride(int rgb) {
        this.ribbonColorOverride = rgb;
        // A separate flag instead of a reserved colour, so any value, 0 included, can be an
        // override.
        this.hasRibbonColorOverride = true;
    }

    public boolean hasRibbonColorOverride() {
        return hasRibbonColorOverride;
    }

    public int getRibbonColorOverride() {
        return ribbonColorOverride;
    }

    public void clearRibbonColorOverride() {
        this.hasRibbonColorOverride = false;
        this.ribbonColorOverride = 0;
    }

    // -------------------------------------------------------------------------
    //  Faith
    // -------------------------------------------------------------------------

    public double getFaith() {
        return faith;
    }

    /** Faith never goes below 0. */
    public void setFaith(double faith) {
        // Negative input and negative sums stop at 0.
        this.faith = Math.max(0, faith);
    }

    public void addFaith(double amount) {
        setFaith(this.faith + amount);
    }

    // -------------------------------------------------------------------------
    //  Sync and health
    // -------------------------------------------------------------------------

    /**
     * Sends the pathway and sequence, and this whole holder, to the player's client, with what
     * the client shows from them: corruption and age (in parts of maximums the sequence sets) and
     * allies. Only a server player is sent to.
     */
    public void updateTracking() {
        // Only a ServerPlayer is sent to; on the client this does nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            LOTMNetworkHandler.sendToPlayer(new SyncPathwaySequencePacketS2C(this.sequence, this.currentClass), serverPlayer);
            // Both sync modes write the same tag, so passing true sends the whole state.
            LOTMNetworkHandler.sendToPlayer(new SimpleEntityCapabilityStatusPacket(serverPlayer.getId(),
                    BeyonderHolderAttacher.RESOURCE_LOCATION, serializeNBT(true)), serverPlayer);
            BeyonderUtil.syncCorruption(serverPlayer);
            BeyonderUtil.syncAge(serverPlayer);
            PlayerAllyData.get(serverPlayer.serverLevel()).sync(serverPlayer);
        }
    }

    /**
     * Removes the pathway's max-health bonus from the entity and brings its health down to the new
     * maximum.
     */
    public static void resetMaxHealthModifier(LivingEntity entity) {
        AttributeInstance maxHealth = entity.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // Only the pathway's health modifier is removed; other max-health modifiers stay.
            maxHealth.removeModifier(BaseAttributes.healthBoostID);
        }
        // Without this, health could stay above the lowered maximum.
        if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
    }

    // -------------------------------------------------------------------------
    //  Saving
    // -------------------------------------------------------------------------

    /**
     * The pathway is saved by its registry id. Both sync modes write the whole state, which is
     * small.
     */
    @Override
    public CompoundTag serializeNBT(boolean fullSync) {
        CompoundTag tag = new CompoundTag();
        if (currentClass != null) {
            ResourceLocation id = BeyonderClassInit.getRegistry().getKey(currentClass);
            // A pathway without a registry id is saved as no pathway and loads back without one.
            if (id != null) tag.putString("pathway", id.toString());
        }
        tag.putInt("sequence", sequence);
        tag.putDouble("spirituality", spirituality);
        tag.putInt("divination", divination);
        tag.putInt("antiDivination", antiDivination);
        tag.putDouble("faith", faith);
        // A missing key means no override, since the loader checks whether the key is present, not
        // its value.
        if (hasRibbonColorOverride) tag.putInt("ribbonColorOverride", ribbonColorOverride);
        return tag;
    }

    /**
     * Restores the stored state as it was. Attribute bonuses and layers are not touched here,
     * because they are saved with the entity itself; reapply puts them back on a new entity. An
     * unknown pathway id reads as no pathway.
     */
    @Override
    public void deserializeNBT(CompoundTag tag, boolean fullSync) {
        BeyonderClass pathway = null;
        if (tag.contains("pathway")) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("pathway"));
            pathway = id == null ? null : BeyonderClassInit.getRegistry().get(id);
        }
        int storedSequence = tag.contains("sequence") ? tag.getInt("sequence") : -1;
        // A stored sequence outside 0..9 drops the pathway entirely instead of clamping it.
        if (pathway == null || storedSequence < 0 || storedSequence > 9) {
            this.currentClass = null;
            this.sequence = -1;
        } else {
            this.currentClass = pathway;
            this.sequence = storedSequence;
        }
        // Clamped after the class is set, so the loaded pathway's maximum applies; without a
        // pathway spirituality loads as 0.
        this.spirituality = Math.max(0, Math.min(tag.getDouble("spirituality"), getMaxSpirituality()));
        // Divination values are taken as saved, not recomputed from the pathway.
        this.divination = tag.getInt("divination");
        this.antiDivination = tag.getInt("antiDivination");
        this.faith = Math.max(0, tag.getDouble("faith"));
        this.hasRibbonColorOverride = tag.contains("ribbonColorOverride");
        // A missing key reads as 0, the same as a cleared override.
        this.ribbonColorOverride = tag.getInt("ribbonColorOverride");
    }
}
