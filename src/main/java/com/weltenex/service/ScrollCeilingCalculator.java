/*
 * Pure integer helpers that turn a paid tier and streamer flag into claim and force-load scroll
 * ceilings, then check or clamp redeemed counts and maxima against them. Most methods clamp
 * negatives to zero and turn int overflow into a rejection or zero. safeAdd and safeIncrement
 * instead let ArithmeticException reach the caller.
 */
package com.weltenex.service;

import com.weltenex.config.ScrollCapConfig;
import com.weltenex.config.TierCapValues;
import com.weltenex.rank.PaidTier;
import com.weltenex.rank.ResolvedRank;

public final class ScrollCeilingCalculator {
    private ScrollCeilingCalculator() {
    }

    public static ResolvedRank resolve(PaidTier tier, boolean streamer, ScrollCapConfig config) {
        TierCapValues caps = config.tierCaps(tier);
        int baseClaim = caps.maxClaimScrolls();
        int baseForce = caps.maxForceLoadScrolls();

        // The bonus applies only to streamers. With a tier base of 10 and a bonus of 5, a
        // streamer's ceiling is 15, while a non-streamer gets 10 with a recorded bonus of 0.
        int streamerClaimBonus = streamer ? config.streamerClaimBonus() : 0;
        int streamerForceBonus = streamer ? config.streamerForceBonus() : 0;

        return new ResolvedRank(
                tier,
                streamer,
                baseClaim,
                streamerClaimBonus,
                safeAdd(baseClaim, streamerClaimBonus),
                baseForce,
                streamerForceBonus,
                safeAdd(baseForce, streamerForceBonus)
        );
    }

    public static int effectiveValue(int redeemed, int ceiling) {
        // Both values are floored at zero before taking the minimum. Redeemed 12 with ceiling 10
        // gives 10, and redeemed -2 gives 0.
        return Math.min(Math.max(0, redeemed), Math.max(0, ceiling));
    }

    public static int maxAllowedExtras(int baseMax, int ceiling) {
        try {
            // With ceiling 15 and baseMax 10 this gives 5 extras. A baseMax of 20 already exceeds
            // the ceiling and gives 0.
            return Math.max(0, Math.subtractExact(Math.max(0, ceiling), Math.max(0, baseMax)));
        } catch (ArithmeticException overflow) {
            return 0;
        }
    }

    public static int effectiveExtras(int redeemed, int baseMax, int ceiling) {
        // Redeemed 8, baseMax 10, ceiling 15 gives min(8, 5) = 5, so extras never push base plus
        // extras past the ceiling.
        return Math.min(effectiveValue(redeemed, ceiling), maxAllowedExtras(baseMax, ceiling));
    }

    public static boolean canRedeem(int redeemed, int scrollAmount, int ceiling) {
        if (scrollAmount <= 0) {
            return false;
        }

        try {
            int updated = Math.addExact(redeemed, scrollAmount);
            // Here neither redeemed nor ceiling is clamped. Redeemed 9 plus amount 2 against
            // ceiling 10 gives 11 and is rejected.
            return updated <= ceiling;
        } catch (ArithmeticException overflow) {
            return false;
        }
    }

    public static boolean canIncreaseCapacity(int currentMax, int scrollAmount, int ceiling) {
        if (scrollAmount <= 0) {
            return false;
        }

        try {
            int newMax = Math.addExact(Math.max(0, currentMax), scrollAmount);
            return newMax <= Math.max(0, ceiling);
        } catch (ArithmeticException overflow) {
            return false;
        }
    }

    /**
     * Both the redeemed counter and the live maximum must stay within the same ceiling after
     * adding the amount.
     */
    public static boolean canRedeemScroll(int redeemed, int currentMax, int scrollAmount, int ceiling) {
        return canRedeem(redeemed, scrollAmount, ceiling) && canIncreaseCapacity(currentMax, scrollAmount, ceiling);
    }

    public static int remainingCapacity(int currentMax, int ceiling) {
        // Shows how much headroom is left: currentMax 12 with ceiling 15 leaves 3, and a max above
        // the ceiling gives 0.
        return Math.max(0, ceiling - Math.max(0, currentMax));
    }

    public static int safeAdd(int left, int right) {
        return Math.addExact(left, right);
    }

    public static int safeIncrement(int current, int amount) {
        return Math.addExact(current, amount);
    }
}
