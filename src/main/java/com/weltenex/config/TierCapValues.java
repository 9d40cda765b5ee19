/*
 * Pairs one tier's claim and force-load ceilings as read from the config.
 */
package com.weltenex.config;

public record TierCapValues(int maxClaimScrolls, int maxForceLoadScrolls) {
}
