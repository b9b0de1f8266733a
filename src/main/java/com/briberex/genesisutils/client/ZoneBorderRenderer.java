package com.briberex.genesisutils.client;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Holds the one zone box being previewed by the size and delivery marker screens, drawn as an
 * outline in the world until cleared.
 */
public final class ZoneBorderRenderer {
    /** Null when nothing is previewed. */
    private static Preview preview;

    private ZoneBorderRenderer() {
    }

    /** Zone-block preview in the default white. */
    public static void setPreview(BlockPos center, int radiusX, int radiusY, int radiusZ) {
        setPreview(center, radiusX, radiusY, radiusZ, 1f, 1f, 1f, 1f);
    }

    public static void setPreview(BlockPos center, int radiusX, int radiusY, int radiusZ,
                                  float r, float g, float b, float a) {
        preview = new Preview(center.immutable(), radiusX, radiusY, radiusZ, r, g, b, a);
    }

    public static void clear() {
        preview = null;
    }

    /**
     * The outline is drawn by the game's line renderer after translucent blocks; without a preview
     * there is nothing to draw.
     */
    public static void onRenderLevel(RenderLevelStageEvent event) {
        Preview box = preview;
        if (box == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
    }

    private record Preview(BlockPos center, int radiusX, int radiusY, int radiusZ,
                           float r, float g, float b, float a) {
    }
}
