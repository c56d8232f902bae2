/*
 * Three font size levels, declared from smallest to largest.
 */
package net.norterel.restotablet.integration.print;

public enum PrintFontSize {
    SMALL,
    MEDIUM,
    BIG
}
