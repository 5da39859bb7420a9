/*
 * An unchangeable protocol name and version: both are set in the constructor, and no setter
 * exists.
 */
package com.obleno.adinfo.vo;

public class Protocol
{
	private String _name;
	private String _version;

	public Protocol(String name, String version)
	{
		_name = name;
		_version = version;
	}

	public String getName()
	{
		return _name;
	}

	public String getVersion()
	{
		return _version;
	}
}
