/*
 * Static helpers for a per-entity grazed-souls capability. They read and change the soul list
 * through the capability provider, cap the soul count by the owner's sequence, spend or
 * redistribute soul spirituality, and open a server-side menu that lists the souls. They also turn
 * a stored soul back into a living mob: the entity is rebuilt from the soul's snapshot, given
 * pathway modifiers, has its max health halved and a persistent flag set, and is spawned at the
 * player with a death timer, after which the soul is removed. releasedSoulAttackEvent reads that
 * flag to cancel most damage to such mobs.
 */
package net.prinovan.lotm.capabilities.grazed_abilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.ModifierIds;

public class GrazedUtils {

    public static final int MAX_ABILITIES_PER_SOUL = 3;
    /**
     * Same key that manifestAsSoul writes and releasedSoulAttackEvent reads, though both spell it
     * out as a literal.
     */
    public static final String RELEASED_SOUL_TAG = "releasedGrazedSoul";

    /**
     * Lower sequence numbers allow more souls: sequence 5 gives 7, sequence 0 gives
     * Integer.MAX_VALUE (shown as unlimited), and any value outside 0..9 gives 0, so addSoul
     * rejects every soul for such entities.
     */
    public static int getMaxSouls(LivingEntity entity) {
        int sequence = BeyonderUtil.getSequence(entity);
        return switch (sequence) {
            case 0 -> Integer.MAX_VALUE;
            case 1 -> 22;
            case 2 -> 18;
            case 3 -> 13;
            case 4 -> 9;
            case 5 -> 7;
            case 6 -> 4;
            case 7 -> 3;
            case 8 -> 2;
            case 9 -> 1;
            default -> 0;
        };
    }

    /**
     * An empty Optional means the entity has no grazed capability, and every helper below turns
     * that into false, zero, an empty list or a no-op.
     */
    public static Optional<IGrazedAbilitiesCapability> getGrazedData(LivingEntity entity) {
        return GrazedAbilitiesProvider.GRAZED_ABILITIES.getFrom(entity).resolve();
    }

    /**
     * Without the capability this returns a new empty list, so anything written into it is not
     * stored anywhere.
     */
    public static List<GrazedSoulHolder> getGrazedSouls(LivingEntity entity) {
        return getGrazedData(entity).map(IGrazedAbilitiesCapability::getGrazedSouls).orElseGet(ArrayList::new);
    }

    public static boolean hasSoul(LivingEntity entity, UUID soulUUID) {
        return getGrazedData(entity).map(data -> data.hasSoul(soulUUID)).orElse(false);
    }

    /**
     * The cap is checked here before delegating. With sequence 9 the cap is 1, so a second soul
     * returns false. Past the cap check, the result is whatever the capability's own addSoul
     * returns, or false without the capability.
     */
    public static boolean addSoul(LivingEntity entity, GrazedSoulHolder soul) {
        int maxSouls = getMaxSouls(entity);
        int currentCount = getGrazedData(entity).map(IGrazedAbilitiesCapability::getSoulCount).orElse(0);
        if (currentCount >= maxSouls) {
            return false;
        }
        return getGrazedData(entity).map(data -> data.addSoul(soul)).orElse(false);
    }

    /**
     * Does nothing when the entity has no capability.
     */
    public static void removeSoul(LivingEntity entity, UUID soulUUID) {
        GrazedAbilitiesProvider.GRAZED_ABILITIES.getFrom(entity).ifPresent(data -> {
            data.removeSoul(soulUUID);
        });
    }

    public static boolean hasAbility(LivingEntity entity, Item ability) {
        return getGrazedData(entity).map(data -> data.hasAbility(ability)).orElse(false);
    }

    public static List<Item> getAllAbilities(LivingEntity entity) {
        return getGrazedData(entity).map(IGrazedAbilitiesCapability::getAllAbilities).orElseGet(ArrayList::new);
    }

    /**
     * Answers from the list returned by getAllAbilities instead of the capability's own hasAbility
     * check used above.
     */
    public static boolean abilityAlreadyGrazed(LivingEntity entity, Item ability) {
        return getAllAbilities(entity).contains(ability);
    }

    /**
     * Runs only on the server and only for ServerPlayer. The title is built from the current soul
     * count and the cap, for example "Grazed Souls (2/7)", and shows ∞ when the cap is
     * Integer.MAX_VALUE.
     */
    public static void openGrazedSoulsMenu(LivingEntity living) {
        if (living.level().isClientSide()) {
            return;
        }
        final ServerPlayer serverPlayer;
        if (living instanceof ServerPlayer) {
            serverPlayer = (ServerPlayer) living;
        } else {
            return; // Only server players can open menus
        }
        serverPlayer.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                int current = getGrazedSouls(serverPlayer).size();
                int max = getMaxSouls(serverPlayer);
                String maxDisplay = (max == Integer.MAX_VALUE) ? "∞" : String.valueOf(max);

                return Component.literal("Grazed Souls (")
                        .append(Component.literal(String.valueOf(current)).withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/"))
                        .append(Component.literal(maxDisplay).withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal(")"));
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
                // The menu gets the soul list as it stands when the menu is created, read for the
                // player passed in.
                return new GrazedSoulsViewMenu(id, inv, getGrazedSouls(player), player);
            }
        });
    }

    /**
     * Empties the list returned by the capability in place instead of removing souls by UUID one
     * at a time.
     */
    public static void removeAllSouls(LivingEntity entity) {
        GrazedAbilitiesProvider.GRAZED_ABILITIES.getFrom(entity).ifPresent(data -> {
            data.getGrazedSouls().clear();
        });
    }

    /**
     * Looks up the soul whose UUID is stored under GrazedSoulUUID in the stack's tag and returns
     * its spirituality. Returns 0 when the stack has no such UUID or the entity no longer holds
     * that soul.
     */
    public static int getSoulSpirituality(LivingEntity entity, ItemStack stack) {
        if (ItemNbt.hasTag(stack) && ItemNbt.getTag(stack) != null && ItemNbt.getTag(stack).hasUUID("GrazedSoulUUID")) {
            UUID soulUUID = ItemNbt.getTag(stack).getUUID("GrazedSoulUUID");
            return getGrazedSouls(entity).stream()
                    .filter(s -> s.getSoulUUID().equals(soulUUID))
                    .map(GrazedSoulHolder::getSpirituality)
                    .findFirst()
                    .orElse(0);
        }
        return 0;
    }

    public static boolean hasSoulUUID(ItemStack stack) {
        return ItemNbt.hasTag(stack) && ItemNbt.getTag(stack) != null && ItemNbt.getTag(stack).hasUUID("GrazedSoulUUID");
    }

    /**
     * Only abilities that are SimpleAbilityItem count. Repeated pathways are collapsed, keeping
     * the order in which each first appears.
     */
    public static List<BeyonderClass> getAllPathways(LivingEntity entity) {
        return getAllAbilities(entity).stream()
                .filter(item -> item instanceof SimpleAbilityItem)
                .map(item -> (SimpleAbilityItem) item)
                .map(SimpleAbilityItem::getRequiredPathway)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Returns false silently when there is no capability or no soul with that UUID. When
     * spirituality is too low it also shows players a red action-bar message. On success the
     * holder is replaced by a copy with reduced spirituality, e.g. 50 spent by 20 leaves a copy
     * holding 30; every other field is carried over unchanged.
     */
    public static boolean useSoulSpirituality(LivingEntity entity, UUID soulUUID, int amount) {
        Optional<IGrazedAbilitiesCapability> data = getGrazedData(entity);
        if (data.isEmpty()) return false;

        GrazedSoulHolder soul = data.get().getGrazedSouls().stream()
                .filter(s -> s.getSoulUUID().equals(soulUUID))
                .findFirst()
                .orElse(null);

        if (soul == null) return false;

        if (soul.getSpirituality() < amount) {
            if (entity instanceof Player player) {
                player.displayClientMessage(
                        Component.literal("This soul does not have enough spirituality!")
                                .withStyle(ChatFormatting.RED), true
                );
            }
            return false;
        }

        GrazedSoulHolder updated = new GrazedSoulHolder(
                soul.getSoulUUID(),
                soul.getSoulName(),
                soul.getPathway(),
                soul.getEntityTypeId(),
                soul.getSelectedAbilities(),
                soul.getSequence(),
                soul.getSpirituality() - amount,
                soul.getTicksRemaining(),
                soul.getEntitySnapshot()
        );

        // The capability is called directly rather than GrazedUtils.addSoul, so the sequence cap
        // is not rechecked. Removing first keeps the soul count the same across the swap.
        data.get().removeSoul(soulUUID);
        data.get().addSoul(updated);
        return true;
    }

    /**
     * A fixed id means every released soul gets the same modifier id, so manifestAsSoul can remove
     * the old one before adding it again and the penalty never stacks.
     */
    private static final UUID RELEASED_SOUL_HEALTH_UUID =
            UUID.fromString("9c04e7b1-52fa-4d38-8617-b0d3f295ae4c");

    /**
     * ADD_MULTIPLIED_TOTAL with -0.5 scales the final max health by one half: a mob with 40 max
     * health ends at 20 max and is healed to 20. The flag written first is what
     * releasedSoulAttackEvent checks.
     */
    private static void manifestAsSoul(LivingEntity mob) {
        mob.getPersistentData().putBoolean("releasedGrazedSoul", true);

        AttributeInstance maxHealthAttr = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealthAttr == null) {
            // Can't modify HP, just heal to 4 hearts (8 HP)
            mob.setHealth(8.0F);
            return;
        }

        // clear old soul modifier, apply new penalty
        maxHealthAttr.removeModifier(ModifierIds.of(RELEASED_SOUL_HEALTH_UUID));
        maxHealthAttr.addPermanentModifier(new AttributeModifier(
                ModifierIds.of(RELEASED_SOUL_HEALTH_UUID),
                -0.5,   // -50%
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));

        // set HP to the new max
        mob.setHealth(mob.getMaxHealth());
    }

    /**
     * Only flagged mobs are affected. Out-of-world and generic kill damage always pass, so
     * commands and the void can still remove them. Any other damage is canceled unless
     * BeyonderUtil classes it as mental or magic.
     */
    public static void releasedSoulAttackEvent(LivingIncomingDamageEvent event) {
        LivingEntity attacked = event.getEntity();
        if (!attacked.getPersistentData().getBoolean("releasedGrazedSoul")) return;

        DamageSource source = event.getSource();

        if (source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL)) return;

        if (!BeyonderUtil.isMentalOrMagicDamage(source)) {
            event.setCanceled(true);
        }
    }

    /**
     * Server only. Player-type souls are rebuilt as PlayerMobEntity, and other types are created
     * from their registry entry. Every failure path shows a numbered error and returns before
     * removeSoul, so the soul stays with the player. An empty snapshot stops the release before
     * any entity is made.
     */
    public static void releaseSoulAsMob(Player player, GrazedSoulHolder soul) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;

        BeyonderClass pathway = BeyonderUtil.getPathwayByName(soul.getPathway());
        int sequence = soul.getSequence();
        CompoundTag snapshot = soul.getEntitySnapshot();
        String entityTypeId = soul.getEntityTypeId();

        // ResourceLocation.parse throws on a malformed id, so a bad stored type id fails here
        // rather than reaching the error messages.
        ResourceLocation entityTypeKey = ResourceLocation.parse(entityTypeId);
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(entityTypeKey);

        // Either the vanilla player id or the mod's player mob type sends the soul to the
        // PlayerMobEntity branch.
        boolean isPlayerType = entityTypeId.equals("minecraft:player")
                || (entityType != null && entityType == EntityInit.PLAYER_MOB_ENTITY.get());

        if (snapshot.isEmpty()) {
            player.displayClientMessage(Component.literal("Soul manifestation failed! Please report to the discord and say Error 3").withStyle(ChatFormatting.RED), true);
            return;
        }

        if (isPlayerType) {
            PlayerMobEntity mob = new PlayerMobEntity(EntityInit.PLAYER_MOB_ENTITY.get(), serverLevel);
            mob.setSequence(sequence);
            mob.setPathway(pathway);

            // The snapshot is applied before pathway modifiers and manifestAsSoul, so the health
            // penalty and the final heal act on the restored attributes rather than being
            // overwritten by them.
            GrazedSoulHolder.applySnapshot(snapshot, mob);

            if (pathway != null) pathway.applyAllModifiers(mob, sequence);

            manifestAsSoul(mob);
            mob.setUsername(soul.getSoulName());
            mob.setIsClone(false);
            mob.getPersistentData().putBoolean("lotmDontDropLoot", true);
            mob.getPersistentData().putUUID("dontTargetThem", player.getUUID());
            mob.teleportTo(player.getX(), player.getY(), player.getZ());
            BeyonderUtil.applyDeathTimer(mob, 600);
            serverLevel.addFreshEntity(mob);
            removeSoul(player, soul.getSoulUUID());

        } else if (entityType != null) {
            Entity spawned = entityType.create(serverLevel);
            // A created entity that is not living gives Error 1 and is never added to the level.
            if (!(spawned instanceof LivingEntity mob)) {
                player.displayClientMessage(Component.literal("Soul manifestation failed! Please report to the discord and say Error 1").withStyle(ChatFormatting.RED), true);
                return;
            }

            GrazedSoulHolder.applySnapshot(snapshot, mob);

            BeyonderClass soulPathway = BeyonderUtil.getPathwayByName(soul.getPathway());
            // Pathway and sequence are set before applyAllModifiers runs on the mob.
            if (mob instanceof LOTMob lotMob) {
                lotMob.setPathway(soulPathway);
                lotMob.setSequence(soul.getSequence());
            }

            if (soulPathway != null) soulPathway.applyAllModifiers(mob, soul.getSequence());

            if (mob instanceof LOTMob lotMob) {
                lotMob.setPathway(soulPathway);
                lotMob.setSequence(soul.getSequence());
            }

            manifestAsSoul(mob);
            mob.teleportTo(player.getX(), player.getY(), player.getZ());
            BeyonderUtil.applyDeathTimer(mob, 600);
            mob.getPersistentData().putBoolean("lotmDontDropLoot", true);
            mob.getPersistentData().putUUID("dontTargetThem", player.getUUID());
            serverLevel.addFreshEntity(mob);
            removeSoul(player, soul.getSoulUUID());

        } else {
            // No entity type was resolved for the stored id, so nothing is spawned.
            player.displayClientMessage(Component.literal("Soul manifestation failed! Please report to the discord and say Error 2").withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * For every registered attribute that both entities have, the base value is overwritten, and
     * modifiers are added only when the target lacks one with the same id, so existing target
     * modifiers are kept.
     */
    private static void copyAttributes(LivingEntity from, LivingEntity to) {
        for (Holder<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
            AttributeInstance fromAttr = from.getAttribute(attribute);
            AttributeInstance toAttr = to.getAttribute(attribute);
            if (fromAttr != null && toAttr != null) {
                toAttr.setBaseValue(fromAttr.getBaseValue());
                for (AttributeModifier modifier : fromAttr.getModifiers()) {
                    if (!toAttr.hasModifier(ModifierIds.of(modifier))) {
                        toAttr.addPermanentModifier(modifier);
                    }
                }
            }
        }
    }

    /**
     * Spreads ten times the removed soul's maximum spirituality evenly over the other souls,
     * capped at each one's own maximum. For example, a removed maximum of 300 gives 3000, so 4
     * remaining souls get 750 each, and a soul at 100 with a maximum of 500 ends at 500. Integer
     * division drops the remainder. Holders are changed in place through setSpirituality.
     */
    public static void distributeRemovedSoulSpirituality(LivingEntity entity, GrazedSoulHolder removedSoul) {
        Optional<IGrazedAbilitiesCapability> dataOpt = getGrazedData(entity);
        if (dataOpt.isEmpty()) return;

        IGrazedAbilitiesCapability data = dataOpt.get();
        java.util.List<GrazedSoulHolder> remainingSouls = data.getGrazedSouls().stream()
                .filter(s -> !s.getSoulUUID().equals(removedSoul.getSoulUUID()))
                .toList();

        if (remainingSouls.isEmpty()) return;

        BeyonderClass removedPathway = BeyonderUtil.getPathwayByName(removedSoul.getPathway());
        if (removedPathway == null) return;

        int removedMaxSpirituality = removedPathway.spiritualityLevels().get(removedSoul.getSequence());
        // The product is computed in long so that times ten cannot overflow int.
        long totalGain = (long) removedMaxSpirituality * 10L;
        long perSoul = totalGain / remainingSouls.size();
        // When there are more remaining souls than total gain, the per-soul share rounds to zero
        // and nothing changes.
        if (perSoul <= 0L) return;

        for (GrazedSoulHolder soul : remainingSouls) {
            BeyonderClass soulPathway = BeyonderUtil.getPathwayByName(soul.getPathway());
            if (soulPathway == null) continue;

            int maxSpirituality = soulPathway.spiritualityLevels().get(soul.getSequence());
            // The result never exceeds maxSpirituality, which is an int, so the cast back to int
            // keeps the value.
            soul.setSpirituality((int) Math.min(maxSpirituality, soul.getSpirituality() + perSoul));
        }
    }
}
