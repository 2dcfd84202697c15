/*
 * Declares three constants: BOTH, HIGHLIGHT_TAKEN and HIGHLIGHT_UNLOCKED, with no members.
 */
package com.eldezo.bf3stats2.ui;

enum HighlightFilter {
    BOTH, HIGHLIGHT_TAKEN, HIGHLIGHT_UNLOCKED;
}
