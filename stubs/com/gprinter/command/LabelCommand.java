/*
 * Stand-in for the Gprinter SDK's LabelCommand: builds TSPL label printer commands (ASCII text
 * lines ending in \r\n, bitmaps as 1-bit rasters) to send to the printer.
 */
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class LabelCommand {
    public enum DIRECTION {
        FORWARD
    }

    public enum MIRROR {
        NORMAL
    }

    public enum RESPONSE_MODE {
        ON
    }

    public enum BITMAP_MODE {
        OVERWRITE
    }

    public enum FOOT {
        F2,
        F5
    }

    private final Vector<Byte> command = new Vector<>();

    private void addStrToCommand(String str) {
        addBytes(str.getBytes(StandardCharsets.US_ASCII));
    }

    private void addBytes(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    public void addSize(int width, int height) {
        addStrToCommand("SIZE " + width + " mm," + height + " mm\r\n");
    }

    public void addGap(int gap) {
        addStrToCommand("GAP " + gap + " mm,0 mm\r\n");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addStrToCommand("DIRECTION " + direction.ordinal() + "," + mirror.ordinal() + "\r\n");
    }

    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        addStrToCommand("SET RESPONSE " + mode.name() + "\r\n");
    }

    public void addReference(int x, int y) {
        addStrToCommand("REFERENCE " + x + "," + y + "\r\n");
    }

    public void addTear(EscCommand.ENABLE enable) {
        addStrToCommand("SET TEAR " + enable.name() + "\r\n");
    }

    public void addCls() {
        addStrToCommand("CLS\r\n");
    }

    /**
     * 位图缩放到 nWidth 点宽（保持比例），每点 1 位：0 打印黑点，1 空白
     */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int nWidth, Bitmap bitmap) {
        if (bitmap == null || nWidth <= 0) {
            return;
        }
        int height = Math.max(1, bitmap.getHeight() * nWidth / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nWidth, height, true);
        int widthBytes = (nWidth + 7) / 8;
        byte[] raster = new byte[widthBytes * height];
        int[] pixels = new int[nWidth];
        for (int row = 0; row < height; row++) {
            scaled.getPixels(pixels, 0, nWidth, 0, row, nWidth, 1);
            for (int col = 0; col < widthBytes * 8; col++) {
                if (col < nWidth && isDark(pixels[col])) {
                    continue;
                }
                raster[row * widthBytes + col / 8] |= 0x80 >> (col % 8);
            }
        }
        addStrToCommand("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode.ordinal() + ",");
        addBytes(raster);
        addStrToCommand("\r\n");
    }

    // 透明或浅色为空白
    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return gray < 128;
    }

    public void addPrint(int m, int n) {
        addStrToCommand("PRINT " + m + "," + n + "\r\n");
    }

    public void addSound(int level, int interval) {
        addStrToCommand("SOUND " + level + "," + interval + "\r\n");
    }

    public void addCashdrwer(FOOT foot, int t1, int t2) {
        addStrToCommand("CASHDRAWER " + foot.ordinal() + "," + t1 + "," + t2 + "\r\n");
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
