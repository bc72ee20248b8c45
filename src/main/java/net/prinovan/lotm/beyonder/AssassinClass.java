/*
 * Supplies the assassin pathway's per-sequence tables and a passive that senses hostility in
 * whatever a player looks at. Every list method returns ten entries ordered from sequence 0 to
 * sequence 9, as the translation keys show. maliceDetection runs from a living tick event, finds
 * the entity in the player's line of sight with getTarget, and scores it with calcMalice. Players
 * are scored by the weapons they carry, with scanForWeapons and getTierMultiplier. Other living
 * entities are scored by calcEntityMalice from their hostility, current target and attack damage.
 */
package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.attributes.PathwayAttributes.AssassinAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents.AssassinPassiveEvents;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

/**
 * Pathway definition whose list methods are indexed by sequence number, so index 9 describes the
 * starting sequence and index 0 the highest.
 */
public class AssassinClass implements BeyonderClass {
    @Override
    public List<Component> sequenceNames() {
        return List.of(
                Component.translatable("pathway.assassin.sequence0"),
                Component.translatable("pathway.assassin.sequence1"),
                Component.translatable("pathway.assassin.sequence2"),
                Component.translatable("pathway.assassin.sequence3"),
                Component.translatable("pathway.assassin.sequence4"),
                Component.translatable("pathway.assassin.sequence5"),
                Component.translatable("pathway.assassin.sequence6"),
                Component.translatable("pathway.assassin.sequence7"),
                Component.translatable("pathway.assassin.sequence8"),
                Component.translatable("pathway.assassin.sequence9")
        );
    }


    @Override
    public List<String> sequenceIds() {
        return List.of("demoness", "demoness_of_apocalypse", "demoness_of_catastrophe", "demoness_of_unaging", "demoness_of_despair", "demoness_of_afflictions", "demoness_of_pleasure", "witch", "instigator", "assassin");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(SequenceInit.DEMONESS, SequenceInit.DEMONESS_OF_APOCALYPSE, SequenceInit.DEMONESS_OF_CATASTROPHE,
                SequenceInit.DEMONESS_OF_UNAGING, SequenceInit.DEMONESS_OF_DESPAIR, SequenceInit.DEMONESS_OF_AFFLICTIONS, SequenceInit.DEMONESS_OF_PLEASURE,
                SequenceInit.WITCH, SequenceInit.INSTIGATOR, SequenceInit.ASSASSIN);
    }

    @Override
    public List<Integer> antiDivination() {
        // Values fall as the index rises, so sequence 0 gets 20 and sequences 6 through 9 all get
        // 1.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // For example, sequence 9 gets 150 spirituality and sequence 0 gets 30000.
        return List.of(30000, 12000, 7000, 3500, 2300, 900, 550, 400, 225, 150);
    }

    @Override
    public List<Integer> mentalStrength() {
        return List.of(480, 335, 230, 187, 163, 120, 88, 72, 47, 35);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        return List.of(34, 22, 16, 12, 10, 8, 6, 5, 3, 2);
    }

    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
        AssassinAttributes.applyAll(entity, seq);
    }

    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // Keys are sequence numbers, and a HashMultimap lets several items share key 9; putting
        // the same key and item pair twice keeps only one.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        items.put(9, ItemInit.MIGHTY_BLOW.get());
        items.put(9, ItemInit.SHADOW_CONCEALMENT.get());
        items.put(8, ItemInit.INSTIGATION.get());
        items.put(7, ItemInit.ICE_MAGIC.get());
        return items;
    }

    public static void maliceDetection(LivingTickEvent event) {
        LivingEntity source = event.getEntity();
        // Sequence numbers above 8 stop here, so only sequences 8 through 0 gain malice sensing.
        if (BeyonderUtil.getSequence(source) > 8) return;

        if (!(source instanceof ServerPlayer player)) return;
        // Runs on every tenth tick of the entity's own tick count, which is twice a second at the
        // standard 20 ticks per second.
        if (source.tickCount % 10 != 0) return;

        Entity target = getTarget(player);
        if (target == null) return;

        int malice = calcMalice(target);
        ChatFormatting maliceColor;
        // Scores of 0 to 24 are green, 25 to 59 yellow and 60 or more red. For example, a hostile
        // mob with a target and attack damage 3.0 scores 30 + 25 + 6 = 61, which is red.
        if (malice < 25) {
            maliceColor = ChatFormatting.GREEN;
        } else if (malice < 60) {
            maliceColor = ChatFormatting.YELLOW;
        } else {
            maliceColor = ChatFormatting.RED;
        }

        MutableComponent message = net.minecraft.network.chat.Component.literal("Malice: ")
                .append(net.minecraft.network.chat.Component.literal(String.valueOf(malice)).withStyle(maliceColor));

        if (target instanceof ServerPlayer targetPlayer) {
            float instigation = BeyonderUtil.getInstigation(targetPlayer);
            if (instigation > 0) {
                int maxInstigation = BeyonderUtil.getMaxInstigation(targetPlayer);
                // The maximum of zero is checked so the division never runs on it. For example,
                // instigation 30 of a maximum 120 rounds to 25%.
                int percentage = maxInstigation > 0 ? Math.round(100f * instigation / maxInstigation) : 0;
                message.append(net.minecraft.network.chat.Component.literal(" | Instigated: " + percentage + "%"));
            }
        }

        // Passing true shows the text above the hotbar instead of in chat.
        player.displayClientMessage(message, true);
    }

    private static Entity getTarget(LivingEntity player) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getViewVector(1.0F);
        // The look vector has unit length, so the probe reaches 20 blocks from the eyes.
        Vec3 endPos = eyePos.add(lookVec.scale(20.0F));

        ClipContext blockCtx = new ClipContext(
                eyePos,
                endPos,
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                player
        );
        // Blocks are traced first so the entity search stops at the first visually solid block,
        // and nothing behind a wall is picked.
        BlockHitResult blockHit = player.level().clip(blockCtx);

        Vec3 searchEnd = blockHit.getType() != HitResult.Type.MISS ? blockHit.getLocation() : endPos;

        // The box covers the whole 20-block path and is inflated by one block, so entities near
        // the edge of the ray still become candidates.
        AABB searchArea = player.getBoundingBox()
                .expandTowards(lookVec.scale(20.0F))
                .inflate(1.0);

        // The filter skips the player itself, dead entities, dropped items and entities that
        // ShadowWorld.separated reports as separated from the player. Of the entities left, the
        // call returns the one nearest the eyes along the segment, or null.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player.level(),
                player,
                eyePos,
                searchEnd,
                searchArea,
                e -> e != player && e.isAlive() && !(e instanceof ItemEntity) && !ShadowWorld.separated(player, e)
        );

        return entityHit != null ? entityHit.getEntity() : null;
    }

    private static int calcMalice(Entity target) {
        // Players are judged only by what they carry, not by the hostility rules used for mobs.
        if (target instanceof ServerPlayer targetedPlayer) {
            int maliceLvl = 0;

            Inventory inv = targetedPlayer.getInventory();

            maliceLvl += scanForWeapons(inv.items);

            // Armor slots go through the same weapon weights, so they add only if a worn stack
            // matches one of the weapon checks.
            maliceLvl += scanForWeapons(inv.armor);

            // The offhand's first slot is wrapped in a one-element list so scanForWeapons can be
            // reused for it.
            NonNullList<ItemStack> offhandStack = NonNullList.of(ItemStack.EMPTY, inv.offhand.get(0));
            maliceLvl += scanForWeapons(offhandStack);

            return maliceLvl;
        }
        return calcEntityMalice(target);
    }


    private static int calcEntityMalice(Entity target) {
        if (target instanceof LivingEntity living) {
            int maliceLvl = 0;
            // Enemy is tested before NeutralMob, so a mob that is both gets 30, not 10.
            if (target instanceof Enemy) {
                maliceLvl += 30;
            } else if (target instanceof NeutralMob) {
                maliceLvl += 10;
            } else {
                maliceLvl += 2;
            }

            if (target instanceof Mob mob) {
                // Any mob with a current target adds 25, whatever that target is.
                if (mob.getTarget() != null) {
                    maliceLvl += 25;
                }
            }

            AttributeInstance attackDamage = living.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attackDamage != null) {
                // Attack damage is doubled and rounded, so 7.0 adds 14. Entities with no
                // attack-damage attribute add nothing here.
                maliceLvl += (int) Math.round(attackDamage.getValue() * 2.0);
            }

            return maliceLvl;
        }

        return 0;
    }

    private static int scanForWeapons(List<ItemStack> slots) {
        int total = 0;

        for (ItemStack item : slots) {
            if (item.isEmpty()) continue;

            int weight = 0;

            // The first matching check sets the weight, so each stack counts under one category
            // only.
            if (item.is(ItemTags.SWORDS)) {
                weight = 5;
            } else if (item.is(ItemTags.AXES)) {
                weight = 8;
            } else if (item.is(Items.TNT)) {
                weight = 15;
            } else if (item.is(Items.BOW) || item.is(Items.CROSSBOW)) {
                weight = 4;
            } else if (item.is(Items.TRIDENT)) {
                weight = 7;
            }

            // Stacks that are not weapons are skipped before the tier lookup.
            if (weight == 0) continue;

            int tierMultiplier = getTierMultiplier(item);
            // Stack size multiplies the score. For example, one iron sword gives 5 × 2 × 1 = 10,
            // while 64 TNT, which has no tier, gives 15 × 1 × 64 = 960.
            total += weight * tierMultiplier * item.getCount();
        }

        return total;
    }

    /**
     * Items with no tier, and tiers not listed such as gold, fall through to a multiplier of 1.
     */
    private static int getTierMultiplier(ItemStack item) {
        if (item.getItem() instanceof TieredItem tiered) {
            Tier tier = tiered.getTier();

            if (tier == Tiers.WOOD || tier == Tiers.STONE) {
                return 1;
            } else if (tier == Tiers.IRON) {
                return 2;
            } else if (tier == Tiers.DIAMOND) {
                return 3;
            } else if (tier == Tiers.NETHERITE) {
                return 4;
            }
        }
        return 1;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.LIGHT_PURPLE;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        // Removes this pathway's passive events from the entity, the counterpart of addAllEvents.
        AssassinPassiveEvents.removeAllEvents(entity);

    }

    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        // The sequence is passed on with the entity when the pathway's passive events are
        // registered.
        AssassinPassiveEvents.addAllEvents(entity, sequence);
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {



    }
}
