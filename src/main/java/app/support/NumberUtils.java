package app.support;

public class NumberUtils {

	/**
	 * Is the value having a fraction part ? 
	 */
	public static boolean hasFraction(double val){
	    return ((val - Math.ceil(val)) != 0);
	}

	public static boolean isInteger(String argString) {
		try {
		   Integer.parseInt(argString);
		   return true;
		} catch (Exception e) {
		   return false;
		}
	}
}
