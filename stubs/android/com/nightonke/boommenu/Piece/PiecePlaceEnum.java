// Stand-in for BoomMenu (com.nightonke:boommenu), which no registry serves: only the members the app calls, written from its callers.
package com.nightonke.boommenu.Piece;

/**
 * How the pieces (one per boom-button) are drawn on the collapsed menu button: DOT_n_1 as dots,
 * HAM_n as bars.
 */
public enum PiecePlaceEnum {

    DOT_1(false),
    DOT_2_1(false),
    DOT_3_1(false),
    DOT_4_1(false),
    DOT_5_1(false),
    DOT_6_1(false),
    DOT_7_1(false),
    DOT_8_1(false),
    DOT_9_1(false),
    HAM_1(true),
    HAM_2(true),
    HAM_3(true),
    HAM_4(true),
    HAM_5(true),
    HAM_6(true);

    private final boolean ham;

    PiecePlaceEnum(boolean ham) {
        this.ham = ham;
    }

    public boolean isHam() {
        return ham;
    }
}
