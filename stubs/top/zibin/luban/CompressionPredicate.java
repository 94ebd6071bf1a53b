/*
 * Stand-in for the Luban library's CompressionPredicate: decides whether a file is compressed.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
