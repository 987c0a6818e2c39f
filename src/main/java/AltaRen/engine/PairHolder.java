package AltaRen.engine;

/**
 * 保存一組整數值,供對話視窗比對選取結果使用
 */
public final class PairHolder {
	
    /**保存的兩個整數值*/
    private static int first, second;

    /**
     * 設定第一個值
     * @param x
     */
    static int setFirst(int x) {
        // Returns the stored value. Both values are static and shared; showDialog sets them right
        // before comparing the choice.
        return first = x;
    }

    /**
     * 設定第二個值
     * @param x
     */
    static int setSecond(int x) {
        return second = x;
    }
    
    /**
     * 取得第一個值
     * @return first
     */
    static int getFirst() {
        return first;
    }

    /**
     * 取得第二個值
     * @return second
     */
    static int getSecond() {
        return second;
    }
    
    /**
     * 禁止建立實體
     */
    private PairHolder() {}
}
