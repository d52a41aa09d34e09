package com.galtador.marte.vsl;

/**
 * The value of a VSL date-time literal, "hh:mm:ss:cc yyyy/mm/dd". A field that the literal does
 * not give is 0.
 */
public class VSLDate {

	public Integer year = 0;
	public Integer month = 0;
	public Integer dayOfMonth = 0;
	public Integer hour = 0;
	public Integer min = 0;
	public Integer sec = 0;
	public Integer centisec = 0;

	/**
	 * Writes the date-time in VSL notation: the time, then the date when one is given
	 * @return the VSL text
	 */
	public String toString() {
		// For example, hour 9 and min 5 give "09:05:00:00". A null field throws on unboxing.
		String retour = String.format("%02d:%02d:%02d:%02d", hour, min, sec, centisec);
		// The date part is written only if year, month or day is non-zero.
		if (year != 0 || month != 0 || dayOfMonth != 0) {
			retour += String.format(" %04d/%02d/%02d", year, month, dayOfMonth);
		}
		return retour;
	}
}
