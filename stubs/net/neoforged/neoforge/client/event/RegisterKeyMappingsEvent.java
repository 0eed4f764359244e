// Stand-in for NeoForge's RegisterKeyMappingsEvent, posted on the mod bus to register key bindings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {

    public void register(KeyMapping mapping) {
        KeyMapping.ALL.add(mapping);
    }
}
