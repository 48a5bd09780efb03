/*
 * Stores an X and a Y registration value, fixed at construction and returned by two getters.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputCompRegValue 
{
	private int Xreg;
	private int Yreg;
	
	public AwInputCompRegValue(int Xreg, int Yreg)
	{
		this.Xreg = Xreg;
		this.Yreg = Yreg;
	}
	
	public int getXRegistration()
	{
		return Xreg;
	}
	
	public int getYRegistration()
	{
		return Yreg;
	}

}
