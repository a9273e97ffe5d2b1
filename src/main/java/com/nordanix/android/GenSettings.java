package com.nordanix.android;

/**
 * Build settings generated per product: which native build variants exist and, for builds with
 * extra libraries or per-variant resource files, their libraries, URL keys, sizes and checksums.
 * This build has the HVGA, WVGA and DVGA variants (0 to 2) sharing one primary resource file, so
 * GameLet's RES_FILE_SIZE_TO_USE and RES_FILE_CHECKSUM_TO_USE stay in use.
 */
public class GenSettings
{
	/**
	 * Indexed like GameLet.SPECIAL_RES_INDEX_*: the variant built for each index. A 0 at index 3
	 * or at a compressed index means that variant was not built.
	 */
	public static final int[] NATIVE_BUILD_VARIANTS = new int[] { 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	// Extra libraries, indexed by GameLet.EXTENDED_LIBRARY_*_INDEX, with their resource files.
	public static final String[] LIBRARY_ARRAY = null;
	public static final long[] CHECKSUM_ARRAY = null;
	public static final long[] FILE_LENGTH_ARRAY = null;

	// Per-variant primary resource files, indexed by the mapped build variant.
	public static final long[] SPECIAL_PRIMARY_CHECKSUMS = null;
	public static final long[] SPECIAL_PRIMARY_LENGTHS = null;
	public static final String[] SPECIAL_PRIMARY_URL_KEYS = null;

	// Per-variant secondary resource files, indexed by the mapped build variant.
	public static final String[] SPECIAL_FILE_URL_KEYS = null;
	public static final String[][] SPECIAL_RES_FILENAME_ARRAY = null;
	public static final int[][] SPECIAL_RES_FILESIZE_ARRAY = null;
}
