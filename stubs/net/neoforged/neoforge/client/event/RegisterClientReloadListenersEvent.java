/** Stand-in for NeoForge's RegisterClientReloadListenersEvent: mod-bus event for client resource reload listeners (the mod adds none). */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
}
