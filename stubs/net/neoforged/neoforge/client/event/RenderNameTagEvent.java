/** Stand-in for NeoForge's RenderNameTagEvent: asks whether and with what text an entity's name tag is drawn. */
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final Component originalContent;
    private final float partialTick;
    private Component content;
    private TriState canRender = TriState.DEFAULT;

    public RenderNameTagEvent(Entity entity, Component content, float partialTick) {
        this.entity = entity;
        this.originalContent = content;
        this.content = content;
        this.partialTick = partialTick;
    }

    public Entity getEntity() {
        return entity;
    }

    public Component getOriginalContent() {
        return originalContent;
    }

    public void setContent(Component content) {
        this.content = content;
    }

    /** What the game draws as the name tag. */
    public Component getContent() {
        return content;
    }

    public void setCanRender(TriState canRender) {
        this.canRender = canRender;
    }

    /** Whether the game draws the tag (DEFAULT: its own rules decide). */
    public TriState canRender() {
        return canRender;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
