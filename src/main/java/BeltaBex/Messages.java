/*
 * Holds a horizontal offset based on GameMain's centring and three fixed message strings for other
 * screens in the package to show.
 */
package BeltaBex;

final class Messages
{
    static final int offset;
    static String textPurchase;
    static String textFriend;
    static String textConfirm;

    static {
        // Taken from GameMain.offsetX, so GameMain's static block runs first. For example, an
        // offsetX of -32 gives -44.
        offset = GameMain.offsetX - 12;
        Messages.textPurchase = "\u73a9\u5f97\u4e0d\u904e\u766e\u55ce?\u60f3\u548c\u53f0\u6e2f\u5404\u5927\u660e\u661f\u5c0d\u6230\u55ce?\u53ea\u898170\u5143\u8f49\u63db\u6210\u6b63\u5f0f\u7248\u672c\uff0c\u5c31\u53ef\u548c\u5404\u5927\u660e\u661f\u4e0b\u68cb\u5594!(\u672c\u904a\u6232\u50c5\u6536\u53d6\u4e00\u6b21\u8cbb\u7528)";
        Messages.textFriend = "\u60f3\u548c\u597d\u670b\u53cb\u4e00\u8d77\u4e0b\u76e4\u68cb\u55ce?\u53ea\u898170\u5143\u8f49\u63db\u6210\u6b63\u5f0f\u7248\u672c\u5373\u53ef\u4eab\u53d7\u96d9\u4eba\u5c0d\u6230\u529f\u80fd\u5594!(\u672c\u904a\u6232\u50c5\u6536\u53d6\u4e00\u6b21\u8cbb\u7528)";
        Messages.textConfirm = "\u78ba\u8a8d\u50b3\u9001\u55ce?";
    }
}
