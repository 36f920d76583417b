/*
 * Lists the import modes a generated script can request; each constant pairs a label shown to
 * users with the database constant name that SQLScriptGenerator writes, unquoted, into the import
 * procedure call.
 */
package com.ne.rotools;

public enum ImportMode {

	DEFAULT("Overwrite Configuration, Preserve Formats", "SO_IMPORT_EXPORT.c_IMODE_OVERWRITE_PRSV"),
	OVERWRITE("Overwrite All", "SO_IMPORT_EXPORT.c_IMODE_OVERWRITE"),
	FORCE_OVERWRITE("FORCE Overwrite All", "SO_IMPORT_EXPORT.c_IMODE_OVERWRITE_FORCE"),
	VIEW_DIFFERENCES("View Differences", "SO_IMPORT_EXPORT.c_IMODE_DIFF"),
	CREATE_MISSING_FORMAT("Creating Missing Formats", "SO_IMPORT_EXPORT.c_IMODE_FMTS_INSERT"),
	OVERWRITE_FORMAT("Overwrite Formats", "SO_IMPORT_EXPORT.c_IMODE_FMTS_OVERWRITE");

	private final String modeDescription;
	private final String modeDBConstants;
	
	private ImportMode(final String modeDescription, final String modeDBConstants) {
		this.modeDescription = modeDescription;
		this.modeDBConstants = modeDBConstants;
	}

	public String getModeDescription() {
		return modeDescription;
	}

	public String getModeDBConstants() {
		return modeDBConstants;
	}
	
	/**
	 * Returns the label rather than the constant name, so a combo box holding these values shows
	 * the descriptions.
	 */
	public String toString() {
		return this.modeDescription;
	}
}
