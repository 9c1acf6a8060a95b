/*
 * Draws a heads-up panel in the top-left corner while the local player rides a
 * GroundworksDumpTruckEntity, and draws nothing otherwise. Each frame a new instance reads the
 * truck and draws a title (with the gamepad name when one is connected), a bed load bar with
 * capacity text, and the engine load aligned right. When an autopilot state other than IDLE is
 * set, it also draws an autopilot line, which makes the panel taller.
 */
package com.brileria.groundworksdumptruck.client.render;

import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.client.input.GamepadController;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class DumpTruckHudOverlay {
    public static final Identifier ID = GroundworksDumpTruckMod.id("hud_overlay");

    public static void renderHud(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker) {
        // The instance keeps no fields, so nothing carries over from one frame to the next.
        new DumpTruckHudOverlay().extractRenderState(extractor, deltaTracker);
    }

    public void extractRenderState(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !(client.player.getVehicle() instanceof GroundworksDumpTruckEntity truck)) {
            return;
        }

        Font font = client.font;
        int x = 8;
        int y = 8;
        int barWidth = 140;

        // compact widok: 4 linie + opcjonalnie 5-ta linia autopilota
        int width = 220;
        
        // wysokosc zalezy od tego, czy autopilot jest aktywny
        String ap = truck.getAutopilotState();
        String route = truck.getActiveRoute();
        // A null, empty or "IDLE" state all count as no autopilot; the taller panel, 65 instead of
        // 52, makes room for the line drawn at y + 53.
        boolean hasAutopilot = ap != null && !ap.isEmpty() && !ap.equals("IDLE");
        int height = hasAutopilot ? 65 : 52;

        // Clamped so the bar and the percentage stay within 0 to 100 even if the truck reports a
        // ratio out of range.
        float fillRatio = Math.clamp(truck.getFillRatio(), 0.0F, 1.0F);
        float engineLoad = Math.clamp(truck.getEngineLoad(), 0.0F, 1.0F);
        int carriedUnits = truck.getCarriedUnits();
        // 512 units make one block, so 1024 carried units show as 2.0 blocks.
        float carriedBlocks = carriedUnits / (float) GroundworksDumpTruckEntity.UNITS_PER_BLOCK;

        // The background starts 3 pixels left of and above the text origin; alpha 0x88 leaves it
        // semi-transparent.
        extractor.fill(x - 3, y - 3, x + width, y + height, 0x88000000);
        // outline takes a width and height rather than a corner: x - 3 + (width + 3) ends at x +
        // width, the same right edge as the fill.
        extractor.outline(x - 3, y - 3, width + 3, height + 3, 0xFFFFAA00);
        Component title = truck.getType().getDescription();
        if (GamepadController.isConnected()) {
            title = Component.literal(title.getString() + " §b[🎮 " + GamepadController.getGamepadName() + "]§r");
        }
        extractor.text(font, title, x, y, 0xFFFFAA00, true);

        int barY = y + 13;
        // The 0.999 threshold treats a ratio that float division leaves just under 1, such as
        // 0.9995, as a full bed.
        Component fillLabel = fillRatio >= 0.999F
                ? Component.translatable("hud.pw_groundworks_dump_truck.bed_full")
                : Component.translatable("hud.pw_groundworks_dump_truck.bed_load");
        extractor.text(font, fillLabel, x, barY, 0xFFCCCCCC, true);
        barY += 9;
        extractor.fill(x, barY, x + barWidth, barY + 5, 0xFF2A2A2A);
        // With a 140-pixel bar, a ratio of 0.5 fills 70 pixels; below about 0.0036 the width
        // rounds to 0 and no filled segment is drawn.
        int filledWidth = Math.round(barWidth * fillRatio);
        if (filledWidth > 0) {
            int color = fillRatio >= 0.999F ? 0xFFFF3333 : 0xFFFFAA00;
            extractor.fill(x, barY, x + filledWidth, barY + 5, color);
        }
        // Arguments in order: the rounded percent, carried units, capacity units, carried blocks
        // to one decimal, and capacity in blocks.
        extractor.text(font, Component.translatable("hud.pw_groundworks_dump_truck.capacity", 
                String.format("%.0f%%", fillRatio * 100.0F), carriedUnits, truck.getBedCapacity(), 
                String.format("%.1f", carriedBlocks), truck.getBedCapacityBlocks()), x, barY + 8, 0xFFDDDDDD, true);

        Component loadText = Component.translatable("hud.pw_groundworks_dump_truck.engine_load", 
                String.format("%.0f%%", engineLoad * 100.0F));
        // Right-aligned on the title row: the text ends 3 pixels inside the right edge at x +
        // width.
        extractor.text(font, loadText, x + width - font.width(loadText) - 3, y, 0xFFFFFFFF, true);

        // wyswietl stan autopilota
        if (hasAutopilot) {
            // Falls back to "default" when no route name is set.
            String routeStr = (route != null && !route.isEmpty()) ? route : "default";
            // An unrecognised state gives an empty component, so the panel stays tall but the
            // autopilot line is blank.
            Component apLabel = switch (ap) {
                case "RECORDING" -> Component.translatable("hud.pw_groundworks_dump_truck.ap.recording", routeStr);
                case "DRIVING" -> Component.translatable("hud.pw_groundworks_dump_truck.ap.driving", routeStr);
                case "DUMPING" -> Component.translatable("hud.pw_groundworks_dump_truck.ap.dumping");
                case "REVERSING" -> Component.translatable("hud.pw_groundworks_dump_truck.ap.reversing");
                case "RETURNING" -> Component.translatable("hud.pw_groundworks_dump_truck.ap.returning");
                case "WAITING_FOR_LOAD" -> Component.translatable("hud.pw_groundworks_dump_truck.ap.waiting_load");
                case "WAITING_IN_QUEUE" -> Component.translatable("hud.pw_groundworks_dump_truck.ap.waiting_queue");
                case "TO_SCREEN" -> Component.translatable("hud.pw_groundworks_dump_truck.ap.to_screen");
                case "PARKED" -> Component.translatable("hud.pw_groundworks_dump_truck.ap.parked");
                default -> CommonComponents.EMPTY;
            };
            extractor.text(font, apLabel, x, y + 53, 0xFFFFFFFF, true);
        }
    }
}
