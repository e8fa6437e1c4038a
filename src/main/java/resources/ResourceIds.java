/*
 * Three constant integer resource identifiers, each assigned once in the static initializer.
 */
package resources;

/**
 * Raw Android resource identifiers.
 */
public final class ResourceIds {

	public static final int firstResId;

	public static final int secondResId;

	public static final int thirdResId;

	static {
		firstResId = 2131230775;
		secondResId = 2131230792;
		thirdResId = 2131230815;
	}
}
