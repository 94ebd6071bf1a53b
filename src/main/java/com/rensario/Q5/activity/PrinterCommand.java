package com.rensario.Q5.activity;

/**
 * 打印机使用的指令集:ESC 票据指令, TSC 标签指令
 */
public enum PrinterCommand {
    ESC, TSC
}
