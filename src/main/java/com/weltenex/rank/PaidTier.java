package com.weltenex.rank;

/**
 * Paid tiers, lowest first: a later constant outranks an earlier one.
 */
public enum PaidTier {
    PLAYER,
    MEMBER,
    PREMIUM,
    ELITE;

    public static PaidTier highest(PaidTier left, PaidTier right) {
        return left.compareTo(right) >= 0 ? left : right;
    }
}
