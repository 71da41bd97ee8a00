/*
 * Holds one element's data: the symbol, atomic number and mass as strings, draw radius, covalent
 * radius, RGB color and hydrogen-bond settings. ElementInfo fills one instance from each line of
 * the element file. toString writes the values back in that file's column order.
 */
package ciss.phase_viewer.common;

import java.text.DecimalFormat;

public class ElementDef {
	private String symbol;

	private String atomicNumber;

	private String mass;

	private boolean hbond = false;
	private double maxHbondDistance = 0;

	public ElementDef() {
	}
	public ElementDef(String symbol, String atomicNumber, String mass) {
		this.symbol = symbol;
		this.atomicNumber = atomicNumber;
		this.mass = mass;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setAtomicNumber(String atomicNumber) {
		this.atomicNumber = atomicNumber;
	}

	public void setMass(String mass) {
		this.mass = mass;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getAtomicNumber() {
		return atomicNumber;
	}

	public String getMass() {
		return mass;
	}

	public void setHbond(boolean hbond) {
		this.hbond = hbond;
	}
	public boolean hasHbond() {
		return hbond;
	}
	
	/**
	 * Covalent radius, written as the third column by toString.
	 */
	private double covrad;
	public void setMaxHbondDistance(double maxHbondDistance){
		this.maxHbondDistance = maxHbondDistance;
		// A positive distance turns hbond on and zero or less turns it off, overriding
		// setHbond(boolean).
		hbond = maxHbondDistance > 0;
	}
	public double getMaxHbondDistance() {
		return maxHbondDistance;
	}

	public void setCovalentRadius(double covrad) {
		this.covrad = covrad;
	}
	public double getCovalentRadius() {
		return covrad;
	}
	
	/**
	 * toString reads entries 0 to 2 as red, green and blue. The setter stores the given array
	 * itself.
	 */
	private float[] color;
	public void setColor(float[] color) {
		this.color = color;
	}
	public float[] getColor() {
		return color;
	}
	
	private float radius;
	public void setRadius(float radius) {this.radius = radius;}
	public float getRadius() { return radius;}
	
	private DecimalFormat form = new DecimalFormat("0.00000");
	@Override
	public String toString(){
		// The blank placeholder element yields "", which ElementInfo.toString leaves out of the
		// file.
		if(symbol == null || symbol.trim().length() == 0) {return "";}
			String ret = symbol
		+ "            "
		+ radius
		+ "            "
		+ covrad
		+ "          "
		+ color[0] + " " + color [1] + " " + color[2] + "      "
		+ form.format((Double.parseDouble(mass) / ConstParameters.AMU) );

		// The distance column is written only while hbond is on.
		if(hbond) ret += "  " + maxHbondDistance;
		return ret;
	}
}
