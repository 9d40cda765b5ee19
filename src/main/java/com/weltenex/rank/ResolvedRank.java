/*
 * Holds the resolved tier, the streamer flag, and each ceiling's base, streamer bonus and final
 * value.
 */
package com.weltenex.rank;

public record ResolvedRank(
        PaidTier tier,
        boolean streamer,
        int baseClaimCeiling,
        int streamerClaimBonus,
        int claimCeiling,
        int baseForceCeiling,
        int streamerForceBonus,
        int forceCeiling
) {
}
