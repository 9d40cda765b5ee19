/*
 * Declares the NeoForge mod for the ftb_scrolls id and its shared logger.
 */
package com.weltenex;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("ftb_scrolls")
public final class WelteNexMod {
	public static final Logger LOGGER = LoggerFactory.getLogger("ftb_scrolls");
}
