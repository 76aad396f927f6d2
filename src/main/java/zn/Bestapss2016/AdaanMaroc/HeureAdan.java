/*
 * Plain mutable holder for seven Heure values named sobh, shourouk, dohr, asr, maghrib, isha and
 * update, plus an int day_year. Its getters and setters read and write the fields directly, with
 * no checks.
 */
package zn.Bestapss2016.AdaanMaroc;

import zn.Bestapss2016.AdaanMaroc.utils.Heure;

public class HeureAdan {
	/**
	 * Each Heure field starts null, and its getter returns null until its setter is called;
	 * day_year starts at 0.
	 */
	private Heure sobh=null;
	private Heure shourouk=null;
	private Heure dohr=null;
	private Heure asr=null;
	private Heure maghrib=null;
	private Heure isha=null;
	private Heure update=null;
	private int day_year = 0;
	
	public Heure getSobh() {
		return sobh;
	}
	public void setSobh(Heure sobh) {
		this.sobh = sobh;
	}
	public Heure getShourouk() {
		return shourouk;
	}
	public void setShourouk(Heure shourouk) {
		this.shourouk = shourouk;
	}
	public Heure getDohr() {
		return dohr;
	}
	public void setDohr(Heure dohr) {
		this.dohr = dohr;
	}
	public Heure getAsr() {
		return asr;
	}
	public void setAsr(Heure asr) {
		this.asr = asr;
	}
	public Heure getMaghrib() {
		return maghrib;
	}
	public void setMaghrib(Heure maghrib) {
		this.maghrib = maghrib;
	}
	public Heure getIsha() {
		return isha;
	}
	public void setIsha(Heure isha) {
		this.isha = isha;
	}
	public Heure getUpdate() {
		return update;
	}
	public void setUpdate(Heure update) {
		this.update = update;
	}
	public int getDay_year() {
		return day_year;
	}
	public void setDay_year(int day_year) {
		this.day_year = day_year;
	}

}
