package com.obleno.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class Util {

	/**
	 * Accepts "HH:MM:SS" with exactly two digits per part (whitespace around a part is ignored),
	 * minutes and seconds up to 59 and hours up to 24. For example "01:02:03" gives 3723. A bad
	 * format gives -1 and null gives 0.
	 */
	public static int toSeconds(String standardTimeFormat){
		if(standardTimeFormat != null)
		{
			// check if format is correct
			String[] hoursMinutesSeconds = standardTimeFormat.split(":");
			if(hoursMinutesSeconds.length != 3)
				return -1;
			
			for(int i = 0 ; i < hoursMinutesSeconds.length ; i++)
			{
				hoursMinutesSeconds[i] = hoursMinutesSeconds[i].trim();
				if(!hoursMinutesSeconds[i].matches("\\d\\d"))
					return -1;
			}
			
			if(XmlUtil.getInt(hoursMinutesSeconds[1]) > 59)
				return -1;
			
			if(XmlUtil.getInt(hoursMinutesSeconds[2]) > 59)
				return -1;
			
			if(XmlUtil.getInt(hoursMinutesSeconds[0]) > 24)
				return -1;
			
			return XmlUtil.getInt(hoursMinutesSeconds[0])*3600 +
					XmlUtil.getInt(hoursMinutesSeconds[1])*60 + 
					XmlUtil.getInt(hoursMinutesSeconds[2]); 
		}
		return 0;
	}
	
	/**
	 * Whitespace-only text counts as empty.
	 */
	public static boolean isNotEmptyText(String text)
	{
		return (text != null &&
				!text.equals("") &&
				!text.replaceAll("\\s","").equals(""));
	}
	
    public static boolean isNotEmptyArray(ArrayList array){
		return ( array != null && array.size() > 0);
	}
	
	/**
	 * A new list is built only when both are non-empty. Otherwise one argument itself is returned,
	 * which may be null.
	 */
	public static ArrayList safeConcat(ArrayList array1 , ArrayList array2){
		
		
		if((isNotEmptyArray(array1)) && (isNotEmptyArray(array2)))
		{
			ArrayList arr = new ArrayList();
			arr.addAll(array1);
			arr.addAll(array2);
			
			return arr;
		}
		else if(isNotEmptyArray(array1))
			return array1;
		
		return array2;
	}
	
	public static String replaceSpecialParameters(String url)
	{
		String urlToReturn;
		// Placeholders match in any case, in square or curly brackets. RANDOM becomes a value from
		// 0 to 99999.
		urlToReturn = url.replaceAll("(?i:\\[TIMESTAMP\\]|\\{TIMESTAMP\\})",""+ new Date().getTime());
		urlToReturn = urlToReturn.replaceAll("(?i:\\[RANDOM\\]|\\{RANDOM\\})",""+ new Random().nextInt(100000));

		return urlToReturn;
}
}
