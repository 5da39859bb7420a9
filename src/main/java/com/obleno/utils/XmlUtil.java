package com.obleno.utils;

import com.obleno.debug.Awp;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XmlUtil :
 *  
 * This Util will help with the repetitive XML parsing.
 *  
 */
public class XmlUtil {
	
	public static final String ERROR_MUSTHAVE_THEATTR = null;

	/**
	 * @param xml
	 * @param nodeName
	 * @param mustHave
	 * @return String value of an simple text element.
	 */
	public static String getNodeSimpleValue(Element xml , String nodeName , boolean mustHave){
		// Searches descendants at any depth in document order. The first element with non-blank
		// text wins, and that text is returned untrimmed.
		if(xml != null ){
			for(int i = 0 ; i < xml.getElementsByTagName(nodeName).getLength() ; i++)
			{
				if (xml.getElementsByTagName(nodeName).item(i).getNodeType() != Node.ELEMENT_NODE )return null;
				Element node = (Element) xml.getElementsByTagName(nodeName).item(i);
				if(node != null && !getCharacterDataFromElement(node).trim().equals(""))
					return getCharacterDataFromElement(node);
	
					
			}
		}
		else
		{
			Awp.error("xml should exist");
			return null;
		}
		
		return null;	
	}
	
	/**
	 * @param xml
	 * @param nodeName
	 * @return String value of an simple text element.
	 */
	public static String getNodeSimpleValue(Element xml , String nodeName ){
		return getNodeSimpleValue(xml, nodeName, false);	
	}
	
	/**
	 * Null or blank text gives 0. Any other text goes straight to Integer.parseInt, so surrounding
	 * spaces or non-digits throw NumberFormatException.
	 */
	public static int getInt(String str)
	{
		int strToInt;
		if(str == null) return 0;
		if(str.trim().equals(""))
			strToInt = 0;
		else
			strToInt = Integer.parseInt(str);
		
		return strToInt;
	}
	
	/**
	 * @param xml
	 * @param attribute
	 * @param mustHave : if true, logs an error if it doesn't exist
	 * @return the attribute value, or null if it is missing or empty
	 */
	public static String checkForAttribute(Element xml, String attribute, boolean mustHave)
	{
		// DOM getAttribute returns an empty string for a missing attribute, so missing and empty
		// both yield null. mustHave only adds the error log.
		if(xml != null)
		{
			String attr = xml.getAttribute(attribute);
			if(attr == null || attr.equals("")){
				if(mustHave)
					Awp.error("NodeName " + xml.getNodeName() + " should contain attribute: "+ attribute);
				else
					return null;
			}
			else
				return attr;
		}
		else
		{
			if(mustHave)Awp.error("null xml");
			else{
				Awp.error("null xml");
			}
			
		}
		return null;
	}
	
	public static String checkForAttribute(Element xml ,String attribute)
	{
		return checkForAttribute(xml, attribute, false);
	}
	
	
	public static NodeList getNodesXMLContent(Element xml, String nodeName)
	{
		return getNodesXMLContent(xml , nodeName , false);
	}
	/**
	 * @param xml : any Element, can be null
	 * @param nodeName : the tag name of the elements to look up
	 * @param mustHave : if true, logs an error if no nodes are found
	 * @return the matching nodes, or null
	 */
	public static NodeList getNodesXMLContent(Element xml , String nodeName, boolean mustHave)
	{
		// Returns the matching list even when it is empty, so callers must check getLength rather
		// than null.
		if(xml != null)
		{
			NodeList nodes = xml.getElementsByTagName(nodeName);
			if(nodes != null){
				return nodes;
			}
				
			if(mustHave && (nodes == null || nodes.getLength() == 0))
			{
				Awp.error("error " + nodeName+ " should have nodes inside");
				return null;
			}
		}
		else
		{
			Awp.debug("null xml-no " + nodeName + " found!");
			return null;
		}
		
		return null;
	}
	
	/**
	 * Always returns a list, empty when nothing matches. Each Extension adds at most one node: its
	 * first descendant tagged extensionType, or else the Extension itself when its type attribute
	 * equals extensionType ignoring case.
	 */
	public static ArrayList<Node> getExtensions(Element ad,String extensionType)
	{
		ArrayList<Node> arr = new ArrayList<Node>();
		if(ad != null)
		{
			NodeList extensions = getNodesXMLContent(ad, "Extension",true);
			if(extensions != null)
			{
				for(int i = 0 ; i < extensions.getLength() ; i++)
				{
					// Items from getElementsByTagName are elements, so the cast holds.
					Element extension = (Element)extensions.item(i);
					
					if(extension != null && extension.getElementsByTagName(extensionType).getLength() > 0)
					{
						Awp.debug("new extension found:" + extensionType);
						arr.add(extension.getElementsByTagName(extensionType).item(0));
					}
					else if(extension != null && extension.getAttribute("type").equalsIgnoreCase(extensionType)){
						Awp.debug("new extension found::" + extensionType);
						arr.add(extension);
					}
				}
			}
			else{
				Awp.error("No Extenstion tags were found!");
			}
		}
		else
			Awp.error("There is no Extension tag was provided");
		
		return arr;
	}
	
	public static Element getNodeXMLContent(Element xml , String nodeName){
		return getNodeXMLContent(xml, nodeName, false);
	}
	
	/**
	 * Only the first matching element is examined. It is returned if it has any child node, text
	 * included, otherwise null.
	 */
	public static Element getNodeXMLContent(Element xml , String nodeName, boolean mustHave)
	{
		Element node;
		if(xml != null)
		{
			for(int i = 0 ; i < xml.getElementsByTagName(nodeName).getLength() ; i++)
			{
				if (xml.getElementsByTagName(nodeName).item(i).getNodeType() == Node.ELEMENT_NODE )
				{
					node = (Element) xml.getElementsByTagName(nodeName).item(i);
					
					if(node != null && node.getFirstChild() != null)
						return node;
					else if(node == null && mustHave)
					{
						Awp.error("xml null");
						return null;
					}			
					else if(mustHave && node.getFirstChild() == null)
					{
						Awp.error("xml should have nodes");
						return null;
					}
					else
						return null;
				}
			}
		}
		
		// Also reached when no element matches, so this logs even for a non-null xml.
		Awp.error("xml must exist");
		return null;
	}
	
	
	  /**
	   * Concatenates text, CDATA and comment children in order. Child elements are skipped with a
	   * message on standard error. Null gives "".
	   */
	  public static String getCharacterDataFromElement(Element e) {
		    if(e == null) return "";
		    
		    StringBuffer buf = new StringBuffer();
		    NodeList children = e.getChildNodes();
		    
		    for (int i = 0; i < children.getLength(); i++)
		    {
		        Node textChild = children.item(i);
		        if ( (textChild.getNodeType() != Node.TEXT_NODE) 
		          && (textChild.getNodeType() != Node.CDATA_SECTION_NODE)
		          && (textChild.getNodeType() != Node.COMMENT_NODE) )
		        {
		            System.err.println("Mixed content! Skipping child element " +
		                                textChild.getNodeName());
		        }
		        else
		        {
		            buf.append(textChild.getNodeValue());
		        }
		    }
		    return buf.toString();
	}
	  /**
	   * 
	   * @param xml
	   * @param nodeName
	   * @param mustHave true: logs an error if the node does NOT exist
	   * @return the non-empty text values of the matching nodes, or null if there are none
	   */
	  public static ArrayList getNodesSimpleContent(Element xml , String nodeName, boolean mustHave)
	  {
		  // Returns null rather than an empty list when no non-blank value is found. Returned
		  // values are not trimmed.
		  if(xml != null)
		  {
			  NodeList nodes = xml.getElementsByTagName(nodeName);
			  if (nodes.getLength() <= 0 && mustHave) {
				  	Awp.error("node should exist["+nodeName+"]");
				  	return null;
				}	
				if(nodes != null)
				{
					ArrayList xmlListArray = xmlListToStringArray(nodes);
							
					if(xmlListArray.size() == 0 && mustHave){
						Awp.error("should have at least one["+nodeName+"]");
						return null;
					}
					else if(xmlListArray.size() > 0)
						return xmlListArray;
					else
						return null;
				}	
	
				return null;
		  }else
		  {
			  Awp.error("xml is null");
			  return null;
		  }
	  }
	
	/**
	 * Blank entries are dropped. Every item must be an Element.
	 */
	private static ArrayList<String> xmlListToStringArray( NodeList xmlList) {
		ArrayList<String> xmlListArray = new ArrayList<String>();
		for(int i = 0 ; i <xmlList.getLength() ;i++ ){
			Element xml = (Element)xmlList.item(i);
			
			if(!getCharacterDataFromElement(xml).trim().equals("")){
				xmlListArray.add(getCharacterDataFromElement(xml));
			}
		}
	return xmlListArray;
	}

	/**
	 * 
	 * @param creativeXml
	 * @param mustBeOneOf : an error is logged if none of the values matches
	 * @param value1
	 * @param value2
	 * @param value3
	 * @return childNode name
	 */
	public static String childNodeIs(Element creativeXml, boolean mustBeOneOf , String value1 , String value2 , String value3)
	{
		// With mustBeOneOf true, all three values must be non-null.
		String[] combined = { value1, value2, value3 };
		return childNodeIs(creativeXml, mustBeOneOf, combined);	
	}
	
	/**
	 * 
	 * @param xml
	 * @param mustBeOneOf : an error is logged if none of the values matches
	 * @param values : String array containing the values to be tested
	 * @return childNode name
	 */
	public static String childNodeIs(Element xml, boolean mustBeOneOf, String[] values )
	{			
		String childNode;
		
		if(xml != null)
		{
			
			Element node = null;
			// The loop keeps overwriting node, so the last direct element child is the one
			// checked, not the first.
			for(int i = 0 ; i<  xml.getChildNodes().getLength() ; i++)
			{
				if(xml.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE )
				{
					node = (Element) xml.getChildNodes().item(i);
				}	
			}
			
			if(node == null)
			{
				Awp.error(xml.getTagName()+" : node should exist");
				return null;
			}
				
			else if(mustBeOneOf)
			{	
				int i;
				for(i = 0; i < values.length ; i++)
				{
					// The comparison ignores case, but the child's own tag name is returned.
					// Entries of values must not be null.
					if(values[i].equalsIgnoreCase(node.getTagName()))
					{
						childNode = node.getTagName();
						return childNode;
					}
				}
				Awp.error("node should be one of the following" + java.util.Arrays.toString(values));
				
				return null;
			}
			else
				childNode = node.getTagName();
		}
		else
		{
			Awp.error("xml is null");
			return null;
		}
		
		return childNode;
	}
	
	public static String childNodeIs(Element xml, boolean mustBeOneOf , String value1 , String value2)
	{
		String[] combined = { value1, value2 };
		return childNodeIs(xml, mustBeOneOf, combined);	
	}

}
