// Stand-in for Minecraft's registry lookup; the provider is passed to saved data and carries nothing here.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
