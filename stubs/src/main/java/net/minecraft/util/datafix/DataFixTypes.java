// Stand-in for Minecraft's data-fix types; no data fixing runs here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
