/*
 * Draws a radial six-sector ability wheel at the screen centre while ClientSlotLoadoutData reports
 * it open, showing the active page's bindings. The opening eases in over four ticks, and the eased
 * factor e drives radii, opacity and which details appear. Each frame it draws every sector with
 * its icon, its cooldown, affordability and toggle state, and a hover pip, then the hub text, the
 * page markers and the cursor. Hover animation state lives in the instance's WheelRing.Hover and
 * is reset whenever the wheel is closed, so each opening starts from rest. All drawing is moved to
 * z 200 so it sits above chat.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSlotLoadoutData;

public class AbilityWheelOverlay implements LayeredDraw.Layer {

    public static final AbilityWheelOverlay INSTANCE = new AbilityWheelOverlay();

    /**
     * Six slots per page, the same count the hotbar overlay draws.
     */
    private static final int N = 6;

    private static final float R_HUB = 30f;
    private static final float R_IN = 34f;
    /**
     * When fully open, the sectors span radii 34 to 78 around a hub disc of radius 30.
     */
    private static final float R_OUT = 78f;
    private static final float OPEN_TICKS = 4f;

    private static final int ABOVE_CHAT_Z = 200;

    /**
     * Holds per-slot hover amounts across frames; hover.get(i) returns the amount that scales slot
     * i's highlight.
     */
    private final WheelRing.Hover hover = new WheelRing.Hover(N);

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Gui gui = Minecraft.getInstance().gui;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int gw = guiGraphics.guiWidth();
        int gh = guiGraphics.guiHeight();

        if (!ClientSlotLoadoutData.isWheelOpen()) {
            // Clearing hover while closed stops the next opening from beginning mid-animation.
            hover.reset();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || player.isSpectator()) return;

        com.mojang.blaze3d.vertex.PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        pose.translate(0.0f, 0.0f, ABOVE_CHAT_Z);

        final int cx = gw / 2;
        final int cy = gh / 2;
        final int page = ClientSlotLoadoutData.getActivePage();
        final int hovered = ClientSlotLoadoutData.getHoveredSlot();

        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        // Spirituality is truncated to an int and is 0 when there is no holder.
        int spirituality = holder == null ? 0 : (int) holder.getSpirituality();
        int accent = LOTMGuiStyle.pathwayColor(holder);

        // Cubic ease-out of the opening animation
        float raw = Mth.clamp((ClientSlotLoadoutData.getWheelOpenTicks() + partialTick) / OPEN_TICKS, 0.0f, 1.0f);
        // For example, halfway through the opening raw = 0.5 gives e = 1 - 0.125 = 0.875.
        float e = 1.0f - (1.0f - raw) * (1.0f - raw) * (1.0f - raw);
        // Hover must be updated before the loop reads hover.get for each slot.
        hover.update(hovered);

        guiGraphics.fillGradient(0, 0, gw, gh, 0x70101010, 0x90101010);
        // A dark halo fades outward from R_OUT to R_OUT + 40 behind the wheel.
        RadialGui.annulusSectorFade(guiGraphics, cx, cy, R_OUT, R_OUT + 40.0f,
            0.0f, Mth.TWO_PI, LOTMGuiStyle.withAlpha(0x80101010, e), 0x101010);
        WheelRing.starfield(guiGraphics, cx, cy, R_IN, R_OUT, player.tickCount + partialTick, e);

        // The outer edge grows from 34 to 78; at e = 0.875 it is 34 + 0.875 * 44 = 72.5.
        float outerR = Mth.lerp(e, R_IN, R_OUT);
        // Borders, toggle pips and hover pips appear only once the wheel is more than 60% open.
        boolean detailsOn = e > 0.6f;
        // Stays -1 unless the hovered slot has an ability, so hovering an empty slot leads to the
        // "Unbound" hub text.
        int hoveredWithItem = -1;

        for (int i = 0; i < N; i++) {
            float sel = hover.get(i);
            Item ability = ClientSlotLoadoutData.getAbility(page, i);
            if (ability == null) {
                WheelRing.emptySector(guiGraphics, cx, cy, R_IN, outerR, i, N, accent, e, detailsOn);
                continue;
            }
            if (i == hovered) hoveredWithItem = i;
            WheelRing.sector(guiGraphics, cx, cy, R_IN, outerR, i, N, accent, sel, e);

            // Icons are skipped during the first 15% of the opening.
            if (e > 0.15f) {
                drawIcon(guiGraphics, ability, cx, cy, i, e, sel, accent);
            }

            float cooldown = player.getCooldowns().getCooldownPercent(ability, partialTick);
            boolean on = ClientSlotLoadoutData.isToggledOn(page, i);
            // Depth testing is off so the state overlays draw over the item icons whatever depth
            // the icons were rendered at.
            RenderSystem.disableDepthTest();
            drawSlotState(guiGraphics, cx, cy, outerR, i, accent, cooldown, canAfford(ability, spirituality), on);
            if (detailsOn && BeyonderUtil.isToggleAbility(ability)) {
                drawTogglePip(guiGraphics, cx, cy, i, e, sel, on);
            }
            RenderSystem.enableDepthTest();

            if (sel > 0.01f && detailsOn) {
                WheelRing.hoverPip(guiGraphics, cx, cy, outerR, i, N, sel);
            }
        }

        drawHub(gui.getFont(), guiGraphics, cx, cy,
            hubText(page, hoveredWithItem, hovered, holder, spirituality, player, partialTick), e);
        drawPagePips(guiGraphics, cx, cy, page, e);
        drawCursor(guiGraphics, cx, cy, accent, e);

        // The hint appears only when no slot on any page is bound, 30 px below the wheel's outer
        // edge.
        if (hoveredWithItem < 0 && !ClientSlotLoadoutData.hasAnyBinding()) {
            guiGraphics.drawCenteredString(gui.getFont(),
                Component.literal("Pathway Menu > Quick Menu to bind abilities")
                    .withStyle(ChatFormatting.GRAY), cx, (int) (cy + R_OUT + 30), 0xFF8A82A0);
        }

        pose.popPose();
    }

    /**
     * Draws one of two exclusive states, with cooldown taking precedence over unaffordability. A
     * toggled-on ability also gets a green outer arc, drawn after and over either state.
     */
    private static void drawSlotState(GuiGraphics g, int cx, int cy, float outer,
            int slot, int accent, float cooldown, boolean affordable, boolean on) {
        float a0 = WheelRing.sectorStart(slot, N);
        float span = WheelRing.sectorSweep(N);
        if (cooldown > 0.0f) {
            RadialGui.annulusSector(g, cx, cy, R_IN, outer, a0, span, 0xB0000000);
            // The arc sweeps the part of the sector whose cooldown has already elapsed; at
            // cooldown 0.25 it covers 75% of the sector's sweep.
            RadialGui.arc(g, cx, cy, outer, 2.0f, a0, span * (1.0f - cooldown), LOTMGuiStyle.withAlpha(accent, 0.9f));
        } else if (!affordable) {
            RadialGui.annulusSector(g, cx, cy, R_IN, outer, a0, span, 0x90101018);
            RadialGui.arc(g, cx, cy, R_IN + 1, 1.0f, a0, span, LOTMGuiStyle.withAlpha(0xFFE0503C, 0.75f));
            RadialGui.arc(g, cx, cy, outer, 1.0f, a0, span, LOTMGuiStyle.withAlpha(0xFFE0503C, 0.75f));
        }
        if (on) {
            RadialGui.arc(g, cx, cy, outer, 2.0f, a0, span, LOTMGuiStyle.withAlpha(0xFF6FD08C, 0.9f));
        }
    }

    /**
     * Uses the same radius and box formulas as drawIcon, so the pip follows the icon and sits in
     * the socket's top-right corner, inset 3 px.
     */
    private static void drawTogglePip(GuiGraphics g, int cx, int cy, int slot, float e, float sel, boolean on) {
        // The icon radius moves from the hub (30) to the middle of the ring (56) as e grows, and a
        // hovered slot is pushed out by up to 2 px more.
        float iconR = Mth.lerp(e, R_HUB, (R_IN + R_OUT) / 2) + 2.0f * sel;
        float px = WheelRing.iconX(cx, slot, N, iconR);
        float py = WheelRing.iconY(cy, slot, N, iconR);
        // round(44 * 0.8) = 35, which the clamp reduces to 30.
        int box = Mth.clamp(Math.round((R_OUT - R_IN) * 0.8f), 12, 30);
        LOTMGuiStyle.diamond(g, Math.round(px + box / 2.0f - 3), Math.round(py - box / 2.0f + 3), 2,
            on ? 0xFF6FD08C : LOTMGuiStyle.withAlpha(0xFF8A82A0, 0.7f), on);
    }

    private static void drawIcon(GuiGraphics g, Item ability, int cx, int cy, int slot, float e, float sel,
            int accent) {
        float iconR = Mth.lerp(e, R_HUB, (R_IN + R_OUT) / 2) + 2.0f * sel;
        float ix = WheelRing.iconX(cx, slot, N, iconR);
        float iy = WheelRing.iconY(cy, slot, N, iconR);
        int iconBox = Mth.clamp(Math.round((R_OUT - R_IN) * 0.8f), 12, 30);
        // The socket grows with e, and its border brightens from 0.8 to full opacity as the slot
        // is hovered.
        LOTMGuiStyle.socket(g, Math.round(ix), Math.round(iy), Math.round(iconBox * e),
            LOTMGuiStyle.withAlpha(0xB0101010, e),
            LOTMGuiStyle.withAlpha(accent, Mth.lerp(sel, 0.8f, 1.0f) * e));
        // Items render at 16x16; scale them to fit inside the socket
        float renderScale = (iconBox - 6) / 16.0f;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(ix, iy, 0.0f);
        // With iconBox = 30, renderScale = (30 - 6) / 16 = 1.5, so a fully open icon is 24 px and
        // is scaled down further while opening.
        pose.scale(renderScale * e, renderScale * e, 1.0f);
        // Offsetting by half of the 16 px item centres it on the translated point.
        g.renderItem(new ItemStack(ability), -8, -8);
        pose.popPose();
    }

    private record HubText(Component headline, int headlineColor, Component detail, int detailColor) {}

    /**
     * Chooses the hub text. For a hovered bound slot it shows the cooldown state, else the on/off
     * state for a toggle ability, else cost against spirituality for a SimpleAbilityItem, else
     * spirituality alone. A hovered empty slot shows "Unbound" with its 1-based number. With
     * nothing hovered it shows the sequence name and number.
     */
    private static HubText hubText(int page, int hoveredWithItem, int hovered,
                                   BeyonderHolder holder, int spirituality, LocalPlayer player, float partialTick) {
        if (hoveredWithItem >= 0) {
            Item ability = ClientSlotLoadoutData.getAbility(page, hoveredWithItem);
            Component name = ClientSlotLoadoutData.displayName(page, hoveredWithItem).copy()
                .withStyle(ChatFormatting.BOLD);
            int tone = LOTMGuiStyle.pathwayColor(holder);
            boolean on = ClientSlotLoadoutData.isToggledOn(page, hoveredWithItem);

            if (ability != null && player.getCooldowns().getCooldownPercent(ability, partialTick) > 0.0f) {
                return new HubText(name, tone, Component.literal(on ? "On - Cooling" : "Cooling"),
                    on ? 0xFF6FD08C : 0xFF8A82A0);
            } else if (BeyonderUtil.isToggleAbility(ability)) {
                return new HubText(name, tone, Component.literal(on ? "On" : "Off"),
                    on ? 0xFF6FD08C : 0xFF8A82A0);
            } else if (ability instanceof SimpleAbilityItem abilityItem) {
                int cost = abilityItem.getRequiredSpirituality();
                // For example, a cost of 50 with 30 spirituality reads "50 / 30" in red; at 50 or
                // more the text is grey.
                return new HubText(name, tone, Component.literal(cost + " / " + spirituality),
                    spirituality >= cost ? 0xFF8A82A0 : 0xFFE0503C);
            }
            return new HubText(name, tone, Component.literal(String.valueOf(spirituality)), 0xFF8A82A0);
        }
        if (hovered >= 0) {
            return new HubText(Component.literal("Unbound"), 0xFF8A82A0,
                Component.literal("Slot " + (hovered + 1)), 0xFF8A82A0);
        }
        // Without a holder the sequence shown is 9.
        return new HubText(sequenceName(holder), 0xFFC9C2D8,
            Component.literal("Sequence " + (holder == null ? 9 : holder.getSequence())), 0xFF8A82A0);
    }

    /**
     * The disc and ring scale with e, the corner ticks appear after half the opening, and the text
     * appears only after 35%.
     */
    private static void drawHub(Font font, GuiGraphics g, int cx, int cy, HubText text, float e) {
        RadialGui.disc(g, cx, cy, R_HUB * e, LOTMGuiStyle.withAlpha(0xD0101010, e));
        RadialGui.ring(g, cx, cy, R_HUB * e, 1.0f, LOTMGuiStyle.withAlpha(0xFFC8A24A, 0.7f * e));
        if (e > 0.5f) WheelRing.cornerTicks(g, cx, cy, R_OUT, e);
        if (e < 0.35f) return;

        float scale = 0.75f;
        com.mojang.blaze3d.vertex.PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0.0f);
        pose.scale(scale, scale, 1.0f);
        // The wrap width is round(92 * 0.75) = 69 in the scaled coordinate space.
        int wrapWidth = Math.round(92 * scale);
        List<FormattedCharSequence> headline = font.split(text.headline(), wrapWidth);
        // A headline longer than two lines is cut to its first two.
        int headlineLines = Math.min(2, headline.size());
        // Block height is the headline lines plus a 5 px gap for the rule plus one detail line;
        // with two headline lines and 9 px lines that is 9 * 2 + 5 + 9 = 32, so y starts at -16
        // and the block is centred on the hub.
        int blockH = headlineLines * font.lineHeight + 5 + font.lineHeight;
        int y = -blockH / 2;
        for (int i = 0; i < headlineLines; i++) {
            FormattedCharSequence line = headline.get(i);
            g.drawString(font, line, -font.width(line) / 2, y,
                LOTMGuiStyle.withAlpha(text.headlineColor(), e), false);
            y += font.lineHeight;
        }
        // The rule sits 1 px below the last headline line, inside the 5 px gap that is skipped
        // next.
        LOTMGuiStyle.fadingRule(g, -wrapWidth / 2, wrapWidth / 2, y + 1,
            LOTMGuiStyle.withAlpha(0xFFC8A24A, 0.8f * e), false);
        y += 5;
        Component det = text.detail();
        g.drawString(font, det, -font.width(det) / 2, y, LOTMGuiStyle.withAlpha(text.detailColor(), e), false);
        pose.popPose();
    }

    /**
     * The holder's sequence number is used directly as an index into the pathway's name list; an
     * index out of range gives "Beyonder".
     */
    private static Component sequenceName(BeyonderHolder holder) {
        BeyonderClass pathway = holder == null ? null : holder.getCurrentClass();
        if (pathway == null) return Component.literal("No Pathway");
        List<Component> names = pathway.sequenceNames();
        int index = holder.getSequence();
        return index >= 0 && index < names.size() ? names.get(index) : Component.literal("Beyonder");
    }

    private static void drawPagePips(GuiGraphics g, int cx, int cy, int page, float e) {
        if (e < 0.5f) return;
        // Eight page markers spread along an arc below the wheel
        for (int i = 0; i < 8; i++) {
            // t runs from -1 for the first page to 1 for the eighth.
            float t = (i - 3.5f) / 3.5f;
            // The angle a = PI points straight down from the centre, and the markers spread 0.42
            // radians to either side; the first page lands on the left, since sin is negative
            // there.
            float a = Mth.PI - t * 0.42f;
            boolean cur = i == page;
            // Markers sit 92 px from the centre, and the current page is larger and fully opaque.
            LOTMGuiStyle.diamond(g, Math.round(cx + Mth.sin(a) * 92.0f),
                Math.round(cy - Mth.cos(a) * 92.0f), cur ? 3 : 2,
                LOTMGuiStyle.withAlpha(0xFFC8A24A, (cur ? 1.0f : 0.31f) * e), cur);
        }
    }

    /**
     * The cursor position is an offset from the wheel centre, taken from ClientSlotLoadoutData.
     */
    private static void drawCursor(GuiGraphics g, int cx, int cy, int accent, float e) {
        double dx = ClientSlotLoadoutData.getCursorX();
        double dy = ClientSlotLoadoutData.getCursorY();
        double len = Math.sqrt(dx * dx + dy * dy);
        RenderSystem.disableDepthTest();
        // The ray from just outside the hub to the cursor is drawn only once the cursor passes the
        // inner ring radius.
        if (len > R_IN) {
            // atan2(dx, -dy) gives the angle clockwise from straight up, which matches screen y
            // growing downward.
            float a = (float) Math.atan2(dx, -dy);
            RadialGui.ray(g, cx, cy, R_HUB + 2.0f, (float) len, a, 2.0f,
                LOTMGuiStyle.withAlpha(accent, 0.5f * e));
        }
        LOTMGuiStyle.diamond(g, cx + (int) Math.round(dx), cy + (int) Math.round(dy), 3,
            LOTMGuiStyle.withAlpha(0xFFC8A24A, e), false);
        RenderSystem.enableDepthTest();
    }

    /**
     * An ability that is not a SimpleAbilityItem has no spirituality cost here, so it is always
     * affordable.
     */
    private static boolean canAfford(Item ability, int spirituality) {
        return !(ability instanceof SimpleAbilityItem abilityItem) || spirituality >= abilityItem.getRequiredSpirituality();
    }
}
