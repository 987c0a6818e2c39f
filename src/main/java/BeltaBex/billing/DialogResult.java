/*
 * Holds the OK and cancel codes that confirm compares with NetUtil.selectedIndex; each setter
 * returns the code it stores.
 */
package BeltaBex.billing;

final class DialogResult {
	
	  private static int cancelCode = 0;
	  private static int okCode = 1;
	  static int getCancelCode()
	  {
	    return cancelCode;
	  }
	  static int setCancelCode(int code)
	  {
	    cancelCode = code;
	    return cancelCode;
	  }
	  static int setOkCode(int code)
	  {
	    okCode = code;
	    return okCode;
	  }
	  static int getOkCode()
	  {
	    return okCode;
	  }
	}
