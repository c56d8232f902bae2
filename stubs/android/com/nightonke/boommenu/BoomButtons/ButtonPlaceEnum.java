// Stand-in for BoomMenu (com.nightonke:boommenu), which no registry serves: only the members the app calls, written from its callers.
package com.nightonke.boommenu.BoomButtons;

/**
 * How the boom-buttons are placed when the menu booms: SC_n_1 in a grid of circles, HAM_n as a
 * column of full-width bars. The number is how many buttons the place is made for.
 */
public enum ButtonPlaceEnum {

    SC_1(false),
    SC_2_1(false),
    SC_3_1(false),
    SC_4_1(false),
    SC_5_1(false),
    SC_6_1(false),
    SC_7_1(false),
    SC_8_1(false),
    SC_9_1(false),
    HAM_1(true),
    HAM_2(true),
    HAM_3(true),
    HAM_4(true),
    HAM_5(true),
    HAM_6(true);

    private final boolean ham;

    ButtonPlaceEnum(boolean ham) {
        this.ham = ham;
    }

    public boolean isHam() {
        return ham;
    }
}
