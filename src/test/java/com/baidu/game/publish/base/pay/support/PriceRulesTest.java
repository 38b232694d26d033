package com.baidu.game.publish.base.pay.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The amount page's yuan-to-fen rule, as its limits and the order it makes use it. */
public class PriceRulesTest {

    @Test
    public void typedYuanBecomeTheSameFen() {
        // every amount a player can type, from 0.01 to the 5000.00 a channel allows
        for (int fen = 1; fen <= 500000; fen++) {
            // Builds the typed text from whole fen: 1234 gives "12.34", and %02d makes 5 give
            // "0.05", not "0.5". toFen must undo float rounding exactly.
            float typed = Float.parseFloat(fen / 100 + "." + String.format("%02d", fen % 100));
            assertEquals("typed " + typed, fen, PriceFormatter.toFen(typed));
        }
        // and the global limit of 100000.00 holds to the fen
        assertFalse(PriceFormatter.exceedsLimit(100000f));
        assertTrue(PriceFormatter.exceedsLimit(100000.01f));
    }
}
