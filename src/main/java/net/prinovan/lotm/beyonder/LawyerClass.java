/*
 * Supplies the Lawyer pathway's data for the BeyonderClass contract. Most of it comes as
 * ten-element lists in which position i lines up with the key "pathway.lawyer.sequence<i>",
 * running from "black_emperor" at sequence 0 to "lawyer" at sequence 9. Attribute and
 * passive-event hooks hand off to LawyerAttributes and LawyerPassiveEvents. A static hurt handler
 * first resolves projectile damage to the projectile's owner. It then points idle iron golems near
 * a Lawyer at whoever is on the other side of the fight, whether the Lawyer is the attacker or the
 * victim.
 */
package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.attributes.PathwayAttributes.LawyerAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents.LawyerPassiveEvents;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class LawyerClass implements BeyonderClass {
    @Override
    public List<Component> sequenceNames() {
        return List.of(
                Component.translatable("pathway.lawyer.sequence0"),
                Component.translatable("pathway.lawyer.sequence1"),
                Component.translatable("pathway.lawyer.sequence2"),
                Component.translatable("pathway.lawyer.sequence3"),
                Component.translatable("pathway.lawyer.sequence4"),
                Component.translatable("pathway.lawyer.sequence5"),
                Component.translatable("pathway.lawyer.sequence6"),
                Component.translatable("pathway.lawyer.sequence7"),
                Component.translatable("pathway.lawyer.sequence8"),
                Component.translatable("pathway.lawyer.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Ids follow the same index order as sequenceNames() and sequences(), so index 3 is
        // "frenzied_mage" and matches SequenceInit.FRENZIED_MAGE.
        return List.of(
                "black_emperor",
                "prince_of_abolition",
                "duke_of_entropy",
                "frenzied_mage",
                "earl_of_the_fallen",
                "mentor_of_disorder",
                "baron_of_corruption",
                "briber",
                "barbarian",
                "lawyer"
        );
    }


    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.BLACK_EMPEROR,
                SequenceInit.PRINCE_OF_ABOLITION,
                SequenceInit.DUKE_OF_ENTROPY,
                SequenceInit.FRENZIED_MAGE,
                SequenceInit.EARL_OF_THE_FALLEN,
                SequenceInit.MENTOR_OF_DISORDER,
                SequenceInit.BARON_OF_CORRUPTION,
                SequenceInit.BRIBER,
                SequenceInit.BARBARIAN,
                SequenceInit.LAWYER
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // The anti-divination values match divination() entry for entry, falling from 20 at
        // sequence 0 to 1 for sequences 6 through 9.
        return List.of(
                20,
                15,
                13,
                9,
                5,
                2,
                1,
                1,
                1,
                1
        );
    }


    @Override
    public List<Integer> divination() {
        return List.of(
                20,
                15,
                13,
                9,
                5,
                2,
                1,
                1,
                1,
                1
        );
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // The products are constants, so the list holds 10000, 5000, 3000, 1800, 1200, 700, 450,
        // 300, 175 and 125 for sequences 0 to 9.
        return List.of(
                1000 * 10,
                500 * 10,
                300 * 10,
                180 * 10,
                120 * 10,
                70 * 10,
                45 * 10,
                30 * 10,
                175,
                125
        );
    }

    @Override
    public List<Integer> mentalStrength() {
        // Products and literals are mixed, and they evaluate to 600, 400, 300, 250, 210, 135, 110,
        // 90, 70 and 40 for sequences 0 to 9.
        return List.of(
                200 * 3,
                400,
                100 * 3,
                250,
                70 * 3,
                45 * 3,
                110,
                30 * 3,
                70,
                40
        );
    }

    @Override
    public List<Integer> spiritualityRegen() {
        return List.of(
                34,
                22,
                16,
                12,
                10,
                8,
                6,
                5,
                3,
                2
        );
    }

    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
        LawyerAttributes.applyAll(entity, seq);
    }

    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // A fresh multimap is built on every call, and living is not consulted. The only entry
        // maps key 7 to the bribe item.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        items.put(7, ItemInit.LAWYER_BRIBE.get());
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.DARK_BLUE;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        LawyerPassiveEvents.removeAllEvents(entity);
    }

    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        LawyerPassiveEvents.addAllEvents(entity, sequence);
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {
        //nothing happens rn for sanity
    }

    public static void handleIronGolem(LivingHurtEvent event) {
        // Both handlers receive the same victim and resolved attacker. Their pathway checks
        // exclude each other: one needs only the victim to be a Lawyer, the other only the
        // attacker. So at most one of them acts per hurt, and nothing happens when both or neither
        // are Lawyers.
        LivingEntity attacked = event.getEntity();
        Entity attacker = getTrueAttacker(event.getSource());
        handleIronGolemAttacked(attacked, attacker);
        handleIronGolemAttacker(attacked, attacker);
    }

    private static void handleIronGolemAttacked(LivingEntity attacked, Entity attackerEntity) {
        Level level = attacked.level();
        // The early return keeps golem targeting on the server. A null source entity, or an
        // attacker that is not a LivingEntity, fails the pattern match and also ends here.
        if (level.isClientSide || !(attackerEntity instanceof LivingEntity attacker)) {
            return;
        }
        // This proceeds only when the victim is a Lawyer and the attacker is not.
        if (!BeyonderUtil.currentPathwayMatchesNoException(attacked, BeyonderClassInit.LAWYER.get()) || BeyonderUtil.currentPathwayMatchesNoException(attacker, BeyonderClassInit.LAWYER.get())) {
            return;
        }
        // inflate(10) grows the box by 10 blocks in every direction, so a 0.6-wide hitbox becomes
        // 20.6 wide.
        AABB area = attacked.getBoundingBox().inflate(10);
        List<LivingEntity> entities = BeyonderUtil.getEntitiesInArea(attacked, LivingEntity.class, area, (Predicate<LivingEntity>) (e -> e != attacked));
        if (entities.isEmpty()) return;
        for (LivingEntity entity : entities) {
            if (entity instanceof IronGolem golem) {
                // Golems that already have a target keep it. An idle one switches to the attacker
                // and keeps that anger for 200 ticks.
                if (golem.getTarget() == null) {
                    golem.setTarget(attacker);
                    golem.setRemainingPersistentAngerTime(200);
                }
            }
        }
    }

    private static void handleIronGolemAttacker(LivingEntity attacked, Entity attackerEntity) {
        Level level = attacked.level();
        if (level.isClientSide || !(attackerEntity instanceof LivingEntity attacker)) {
            return;
        }
        // This is the mirror case: the attacker is a Lawyer and the victim is not, and the search
        // centres on the attacker.
        if (!BeyonderUtil.currentPathwayMatchesNoException(attacker, BeyonderClassInit.LAWYER.get()) || BeyonderUtil.currentPathwayMatchesNoException(attacked, BeyonderClassInit.LAWYER.get())) {
            return;
        }
        AABB area = attacker.getBoundingBox().inflate(10);
        // The victim is filtered out, so if the victim is itself a golem in range, it is never
        // told to target itself.
        List<LivingEntity> entities = BeyonderUtil.getEntitiesInArea(attacker, LivingEntity.class, area, (Predicate<LivingEntity>) (e -> e != attacked));
        if (entities.isEmpty()) return;
        for (LivingEntity entity : entities) {
            if (entity instanceof IronGolem golem){
                if (golem.getTarget() == null) {
                    golem.setTarget(attacked);
                    golem.setRemainingPersistentAngerTime(200);
                }
            }
        }
    }


    /**
     * When the damage entity is a projectile with an owner, the owner counts as the attacker. A
     * projectile without an owner is returned unchanged, and because it is not a LivingEntity,
     * both handlers ignore it.
     */
    private static Entity getTrueAttacker(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker instanceof Projectile projectile && projectile.getOwner() != null) {
            attacker = projectile.getOwner();
        }
        return attacker;
    }
}
