/** Stand-in for NeoForge's RegisterPayloadHandlersEvent: posted on the mod bus to hand out registrars. */
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** The version is not compared: the in-process client and the server are the same build. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
