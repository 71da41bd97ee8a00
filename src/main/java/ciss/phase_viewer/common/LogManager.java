/*
 * Collects status text in eight separate string buffers that other code fills and reads. Each set
 * method appends its argument followed by the platform line separator. Each get method returns the
 * text collected so far, and each clear method resets its buffer to empty. Calling
 * setPhasePPStat("a") and then setPhasePPStat("b") makes getPhasePPStat return "a", a separator,
 * "b" and a separator.
 */
package ciss.phase_viewer.common;

public class LogManager {

	private String phaseinpstatpp;

	private String ppstat;

	private String xctype;

	private String el;

	private String alel;

	private String PPel;

	private String solcm;

	private String cm;

	/**
	 * Copied from ConstParameters.CR when the object is built.
	 */
	private String CR = ConstParameters.CR;

	/**
	 * Every buffer starts empty rather than null, so the first append does not add the text
	 * "null".
	 */
	public LogManager() {
		this.phaseinpstatpp = new String();
		this.ppstat = new String();
		this.xctype = new String();
		this.el = new String();
		this.alel = new String();
		this.cm = new String();
		this.PPel = new String();
		this.solcm = new String();
	}

	/**
	 * Clearing resets only its own buffer. The other seven keep their text.
	 */
	public void clearPhaseInpStatPP() {
		phaseinpstatpp = new String();
	}

	public void clearPhaseInpStatXCType() {
		xctype = new String();
	}

	public void clearPhaseInpStatEl() {
		el = new String();
	}

	public void clearPhaseInpStatAlEl() {
		alel = new String();
	}

	public void clearPhaseInpStatPPEl() {
		PPel = new String();
	}

	public void clearPhaseInpStatSolCm() {
		solcm = new String();
	}

	public void clearPhaseInpStatCm() {
		cm = new String();
	}

	public void clearPhasePPStat() {
		ppstat = new String();
	}

	/**
	 * The set methods append and never replace, so old text stays until the matching clear method
	 * is called.
	 */
	public void setPhaseInpStatPP(String str) {
		phaseinpstatpp += str + CR;
	}

	public void setPhaseInpStatXCType(String str) {
		xctype += str + CR;
	}

	public void setPhaseInpStatEl(String str) {
		el += str + CR;
	}

	public void setPhaseInpStatAlEl(String str) {
		alel += str + CR;
	}

	public void setPhaseInpStatPPEl(String str) {
		PPel += str + CR;
	}

	public void setPhaseInpStatSolCm(String str) {
		solcm += str + CR;
	}

	public void setPhaseInpStatCm(String str) {
		cm += str + CR;
	}

	public void setPhasePPStat(String str) {
		ppstat += str + CR;
	}

	public String getPhaseInpStatPP() {
		return phaseinpstatpp;
	}

	public String getPhaseInpStatXCType() {
		return xctype;
	}

	public String getPhaseInpStatEl() {
		return el;
	}

	public String getPhaseInpStatAlEl() {
		return alel;
	}

	public String getPhaseInpStatPPEl() {
		return PPel;
	}

	public String getPhaseInpStatSolCm() {
		return solcm;
	}

	public String getPhaseInpStatCm() {
		return cm;
	}

	public String getPhasePPStat() {
		return ppstat;
	}

}
