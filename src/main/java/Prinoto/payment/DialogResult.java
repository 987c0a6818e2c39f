package Prinoto.payment;

 final class DialogResult {

    // 取消的整數值
    private static int cancelValue = 0;
    // 確認的整數值
    private static int okValue = 1;

    // 取得 cancelValue 的值
    static int getCancelValue() {
        return cancelValue;
    }

    // 設定 cancelValue 的值
    static int setCancelValue(int value) {
        cancelValue = value;
        return value;
    }

    // 設定 okValue 的值
    static int setOkValue(int value) {
        okValue = value;
        return value;
    }

    // 取得 okValue 的值
    static int getOkValue() {
        return okValue;
    }
}
