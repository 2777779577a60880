package com.wellato.cms;

/**
 * Auto-generated file which holds references to resources (pictures, layouts, ids , raw files..).
 * 
 */

public final class R {

	/**
	 * Empty constructor
	 */
	private R() {
	};

	/**
	 * Holds references to string constants of the project.
	 * 
	 */
	public static final class string {

		/**
		 * Empty constructor
		 */
		private string() {
		};

		/**
		 * App name constant
		 */
		public static final int app_name = 2131886144;
	}
}
