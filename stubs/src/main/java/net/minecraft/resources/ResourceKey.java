// Stand-in for Minecraft's registry key, such as a dimension's.
package net.minecraft.resources;

public record ResourceKey(ResourceLocation location) {
}
