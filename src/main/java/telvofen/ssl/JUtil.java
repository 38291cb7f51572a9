package telvofen.ssl;

/**
* Utility methods for string bounding and version information.
*/
public class JUtil
{

   static private final String _BUILD__VERSION = "release-3-8-3-17";

	/* ------  the floating point version, as double  ----- */
	static private final double _VERSION = 3.83;

    /**
     * This method assures that the <code>String</code> passed in does not
     * exceed the maximum length allowed for that length. This method is
     * typically used internally by setter methods to assure the string value
     * specified does not exceed the maximum.
     * If the maximum length is exceeded, excess characters are removed. This
     * method also replaces apostrophes and percent signs with spaces and trims
     * the result.
     *
     * @param in The <code>String</code> to be checked for valid length.
     * @param maxLen The maximum length to which the <code>String</code> should be
     * truncated.
     * @return The cleaned copy of the passed in <code>String</code>, truncated
     * if its length was over the maximum, or an empty string if
     * <code>in</code> is <code>null</code>.
     */
    public static String boundString(String in, int maxLen)
    {
        // null becomes "", so setters that use this never store null.
        if (in == null) return("");
        in = in.replace('\'',' ');
        in = in.replace('%',' ');
        in = in.trim();
        // Truncation happens after trimming, so the result can end in a space: "ab cd" with maxLen
        // 3 gives "ab ".
        if (in.length() > maxLen)
        {
            in = in.substring(0,maxLen);
        }
        return in;
    }

	/**
     * This method returns the version number of the API
     * as a double.
     *
     * @return The version number.
     */
	public static double version()
	{
		return(_VERSION);
	}

	/**
     * This method gets the full version string of the API.
     *
     * @return The version number as a <code>String</code>.
     */
	public static String versionString()
	{
		return(_BUILD__VERSION);
	}
}
