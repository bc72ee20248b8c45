/*
 * Declares each entity data attachment of the mod in one deferred register and pairs most of them
 * with a Capability handle made from the holder. Most types are built by saved, which wraps
 * savedBuilder and adds the copy on death; savedBuilder supplies the NBT serializer that creates a
 * fresh instance and loads the tag into it. The morph type is built by MorphCapability itself, and
 * the criminal type is bound to its provider's handle in the static block. Nothing here exists in
 * the game until register has been called with the mod bus.
 */
package net.prinovan.lotm.init;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.prinovan.lotm.capabilities.acting_data.ActingDataCapability;
import net.prinovan.lotm.capabilities.acting_data.IActingDataCapability;
import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;
import net.prinovan.lotm.capabilities.criminal_pathway_data.CriminalPathwayDataProvider;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedAbilitiesCapability;
import net.prinovan.lotm.capabilities.grazed_abilities.IGrazedAbilitiesCapability;
import net.prinovan.lotm.capabilities.honorific_name.HonorificNameData;
import net.prinovan.lotm.capabilities.manipulated_player_data.IManipulatedEntityCapability;
import net.prinovan.lotm.capabilities.manipulated_player_data.ManipulatedEntityCapability;
import net.prinovan.lotm.capabilities.passive_inventory.IPassiveInventoryCapability;
import net.prinovan.lotm.capabilities.passive_inventory.PassiveInventoryCapability;
import net.prinovan.lotm.capabilities.potion_recipes_data.IPotionRecipesCapability;
import net.prinovan.lotm.capabilities.potion_recipes_data.PotionRecipesCapability;
import net.prinovan.lotm.capabilities.ritual_data.IRitualDataCapability;
import net.prinovan.lotm.capabilities.ritual_data.RitualDataCapability;
import net.prinovan.lotm.capabilities.sanity_data.ISanityDataCapability;
import net.prinovan.lotm.capabilities.sanity_data.SanityDataCapability;
import net.prinovan.lotm.capabilities.sealed_data.SealedDataCapability;
import net.prinovan.lotm.capabilities.scribed_abilities.IScribedAbilitiesCapability;
import net.prinovan.lotm.capabilities.scribed_abilities.ScribedAbilitiesCapability;
import net.prinovan.lotm.capabilities.sleep_data.ISleepDataCapability;
import net.prinovan.lotm.capabilities.sleep_data.SleepDataCapability;
import net.prinovan.lotm.capabilities.spirit_data.ISpiritHolderCapability;
import net.prinovan.lotm.capabilities.spirit_data.SpiritHolderCapability;
import net.prinovan.lotm.capabilities.virtual_persona.IVirtualPersonaCapability;
import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaCapability;
import net.prinovan.lotm.util.Morph.Capabilities.IMorphCapability;
import net.prinovan.lotm.util.Morph.Capabilities.MorphCapability;

/**
 * The per-entity data of the mod, as data attachments registered under the "lotm" namespace. Each
 * attachment is created empty the first time it is read, saved with its entity through the data's
 * own NBT form, and copied to the new player when a player dies and respawns. The Capability
 * fields are the handles the rest of the mod reads the data through.
 */
public class AttachmentInit {
    /**
     * The suppliers passed to this register run only during its registry event, so the attachment
     * types are built then and not when the class loads.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "lotm");

    /**
     * Each attachment is a pair: the holder, typed by the concrete class that the factory and
     * serializer create, and a Capability handle typed by the interface the rest of the mod calls.
     * The holder has no value until the registry event, so Capability.of receives it unbound.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ActingDataCapability>> ACTING_DATA_TYPE =
            ATTACHMENT_TYPES.register("acting_data", () -> saved(ActingDataCapability::new));
    public static final Capability<IActingDataCapability> ACTING_DATA = Capability.of(ACTING_DATA_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PassiveInventoryCapability>> PASSIVE_INVENTORY_TYPE =
            ATTACHMENT_TYPES.register("passive_inventory", () -> saved(PassiveInventoryCapability::new));
    public static final Capability<IPassiveInventoryCapability> PASSIVE_INVENTORY = Capability.of(PASSIVE_INVENTORY_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PotionRecipesCapability>> POTION_RECIPES_TYPE =
            ATTACHMENT_TYPES.register("potion_recipes", () -> saved(PotionRecipesCapability::new));
    public static final Capability<IPotionRecipesCapability> POTION_RECIPES = Capability.of(POTION_RECIPES_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<RitualDataCapability>> RITUAL_DATA_TYPE =
            ATTACHMENT_TYPES.register("ritual_data", () -> saved(RitualDataCapability::new));
    public static final Capability<IRitualDataCapability> RITUAL_DATA = Capability.of(RITUAL_DATA_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SanityDataCapability>> SANITY_DATA_TYPE =
            ATTACHMENT_TYPES.register("sanity_data", () -> saved(SanityDataCapability::new));
    public static final Capability<ISanityDataCapability> SANITY_DATA = Capability.of(SANITY_DATA_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ScribedAbilitiesCapability>> SCRIBED_ABILITIES_TYPE =
            ATTACHMENT_TYPES.register("scribed_abilities", () -> saved(ScribedAbilitiesCapability::new));
    public static final Capability<IScribedAbilitiesCapability> SCRIBED_ABILITIES = Capability.of(SCRIBED_ABILITIES_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SleepDataCapability>> SLEEP_DATA_TYPE =
            ATTACHMENT_TYPES.register("sleep_data", () -> saved(SleepDataCapability::new));
    public static final Capability<ISleepDataCapability> SLEEP_DATA = Capability.of(SLEEP_DATA_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SpiritHolderCapability>> SPIRIT_HOLDER_TYPE =
            ATTACHMENT_TYPES.register("spirit_holder", () -> saved(SpiritHolderCapability::new));
    public static final Capability<ISpiritHolderCapability> SPIRIT_HOLDER = Capability.of(SPIRIT_HOLDER_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<VirtualPersonaCapability>> VIRTUAL_PERSONA_TYPE =
            ATTACHMENT_TYPES.register("virtual_persona", () -> saved(VirtualPersonaCapability::new));
    public static final Capability<IVirtualPersonaCapability> VIRTUAL_PERSONA = Capability.of(VIRTUAL_PERSONA_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ManipulatedEntityCapability>> MANIPULATED_ENTITY_TYPE =
            ATTACHMENT_TYPES.register("manipulated_entity", () -> saved(ManipulatedEntityCapability::new));
    public static final Capability<IManipulatedEntityCapability> MANIPULATED_ENTITY = Capability.of(MANIPULATED_ENTITY_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<GrazedAbilitiesCapability>> GRAZED_ABILITIES_TYPE =
            ATTACHMENT_TYPES.register("grazed_abilities", () -> saved(GrazedAbilitiesCapability::new));
    public static final Capability<IGrazedAbilitiesCapability> GRAZED_ABILITIES = Capability.of(GRAZED_ABILITIES_TYPE);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<HonorificNameData>> HONORIFIC_NAME_TYPE =
            ATTACHMENT_TYPES.register("honorific_name", () -> saved(HonorificNameData::new));
    /**
     * Honorific names have no interface, so the handle uses HonorificNameData directly.
     */
    public static final Capability<HonorificNameData> HONORIFIC_NAME = Capability.of(HONORIFIC_NAME_TYPE);

    /** Seals are saved but not kept across death. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SealedDataCapability>> SEALED_DATA_TYPE =
            ATTACHMENT_TYPES.register("sealed_data", () -> savedBuilder(SealedDataCapability::new).build());
    /**
     * Like HONORIFIC_NAME, this handle is typed by the concrete SealedDataCapability.
     */
    public static final Capability<SealedDataCapability> SEALED_DATA = Capability.of(SEALED_DATA_TYPE);

    /** Only a persistent morph is kept across death. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<MorphCapability>> MORPH_TYPE =
            ATTACHMENT_TYPES.register("morph", MorphCapability::attachmentType);
    /**
     * The holder is filled from MorphCapability::attachmentType, so the morph's saving and death
     * rule come from that method rather than from saved or savedBuilder.
     */
    public static final Capability<IMorphCapability> MORPH = Capability.of(MORPH_TYPE);

    /** The criminal data is held by its provider, which hands it out for CRIMINAL_DATA. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CriminalPathwayDataProvider>> CRIMINAL_DATA_TYPE =
            ATTACHMENT_TYPES.register("criminal_data", () -> saved(CriminalPathwayDataProvider::new));

    static {
        // A static block runs in textual order with the field initializers, so it has to stay
        // below CRIMINAL_DATA_TYPE; placed above, the simple-name reference would be an illegal
        // forward reference and would not compile.
        CriminalPathwayDataProvider.CRIMINAL_DATA.attachThrough(CRIMINAL_DATA_TYPE);
    }

    /** An attachment built by the factory, saved as in {@link #savedBuilder}, and kept across death. */
    private static <T extends INBTSerializable<CompoundTag>> AttachmentType<T> saved(Supplier<T> factory) {
        // copyOnDeath is the only difference from savedBuilder: with it the data moves to the
        // respawned player, while SEALED_DATA, built without it, starts again from the factory
        // default.
        return savedBuilder(factory).copyOnDeath().build();
    }

    /**
     * An attachment built by the factory, saved as the compound its data writes and read back into
     * a fresh instance.
     */
    private static <T extends INBTSerializable<CompoundTag>> AttachmentType.Builder<T> savedBuilder(Supplier<T> factory) {
        // The factory is used twice: AttachmentType.builder keeps it for the default value an
        // entity gets on first read, and read calls it for an empty instance to load saved data
        // into.
        return AttachmentType.builder(factory).serialize(new IAttachmentSerializer<CompoundTag, T>() {
            @Override
            public T read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                // Because the tag is loaded into a new default instance, any key the compound
                // lacks leaves that part at the factory default unless deserializeNBT resets it.
                T data = factory.get();
                data.deserializeNBT(tag);
                return data;
            }

            @Override
            public CompoundTag write(T data, HolderLookup.Provider provider) {
                // The registry lookup provider is ignored here and in read, so the data's own
                // serializeNBT and deserializeNBT work from the tag alone.
                return data.serializeNBT();
            }
        });
    }

    /**
     * Must be called with the mod event bus while the mod is constructed.
     */
    public static void register(IEventBus eventBus) {
        // Until this runs with the mod bus, none of the holders above is bound, and reading any of
        // these attachments through its holder fails.
        ATTACHMENT_TYPES.register(eventBus);
    }
}
