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

    public void setCanRender(TriState canRender) {
        this.canRender = canRender;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
