/*
 * Stand-in for the Gprinter SDK's EscCommand: only its ENABLE switch is used (by LabelCommand.addTear).
 */
package com.gprinter.command;

public class EscCommand {
    public enum ENABLE {
        ON
    }
}
