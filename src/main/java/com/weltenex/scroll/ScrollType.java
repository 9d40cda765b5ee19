/*
 * Names the two scroll kinds: claim chunks and force-loaded chunks.
 */
package com.weltenex.scroll;

public enum ScrollType {
    CLAIM,
    LOADING
}
