/*
 * Maps operation kinds to fixed integer codes and back again, using NONE as the fallback.
 */
package com.jalvolin.carsystem.entities;

public enum OperationNameType {
	REPAIR(0), TOW(1), RECOVER(2), TAXI(3), OTHER(4), NONE(5);

	/**
	 * This holds the code given in the constructor. byOrdinal matches on it, not on the enum's
	 * ordinal().
	 */
	int opOrdinal = 0;

	OperationNameType(int ord) {
		opOrdinal = ord;
	}

	/**
	 * Scans values() in order and returns the first operation whose code equals ord. For example,
	 * byOrdinal(1) gives TOW, and 7 or -1 fall through to NONE.
	 */
	public static OperationNameType byOrdinal(int ord) {
		for (OperationNameType op : values()) {
			if (op.opOrdinal == ord) {
				return op;
			}
		}
		return NONE;
	}
}
