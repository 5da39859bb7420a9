package com.obleno.adinfo.vo;

public class AdSystem
{
	public String name;
	public String version;
	
	/**
	 * True only for the name "obleno system" in any case; a null name throws.
	 */
	public boolean getIsLegacy()
	{
		return (this.name.equalsIgnoreCase("obleno system"));
	}
	
	public AdSystem(String name, String version)
	{
		this.name = name;
		this.version = version;
	}
}
