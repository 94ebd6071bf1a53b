package com.rensario.Q5.activity;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapTools {

    /**
     * 图片转为打印机的点阵数据:每行 (宽 + 7) / 8 个字节,高位在前,深色的点置 1
     */
    public static byte[] bitmap2PrinterBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] bytes = new byte[rowBytes * height];
        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = pixels[x];
                // 透明的点当作白色
                if (Color.alpha(c) < 128) {
                    continue;
                }
                int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (gray < 128) {
                    bytes[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }
        return bytes;
    }
}
