/*
 * Checks config handling: a negative cap makes startup fail with a message naming the key, while
 * an accepted file keeps the user's value and comment and gains every missing default key.
 */
package com.weltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltenex.rank.PaidTier;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScrollCapConfigTest {
	@Test
	void configIsWrittenInFullKeepsEditsAndRejectsNegativeCounts(@TempDir Path dir) throws Exception {
		Host.config(dir, "[member]\nmaxClaimScrolls = -1\n");
		// The Host constructor itself throws, so the server never starts with the bad value.
		Exception error = assertThrows(Exception.class, () -> new Host(dir));
		assertTrue(error.getMessage().contains("Config value member.maxClaimScrolls must be non-negative, got -1"));

		Host.config(dir, "[member]\n\t#Kept comment.\n\tmaxClaimScrolls = 80\n");
		Host host = new Host(dir);
		host.stop();
		assertEquals(80, ScrollServices.get().config().tierCaps(PaidTier.MEMBER).maxClaimScrolls());
		String written = Files.readString(dir.resolve("config/ftb_scrolls/scroll_caps.toml"));
		// The tab indent and the comment come back as written, so the rewrite keeps user edits in
		// place.
		assertTrue(written.contains("#Kept comment.\n\tmaxClaimScrolls = 80"), written);
		// 21 keys, each with a comment: the 20 defaults' and the one kept.
		assertEquals(21, written.lines().filter(line -> line.contains(" = ")).count(), written);
		assertEquals(21, written.lines().filter(line -> line.trim().startsWith("#")).count(), written);
	}
}
