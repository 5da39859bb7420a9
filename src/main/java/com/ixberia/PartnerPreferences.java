/*
 * Also keeps the competitor names as one JSON array string under the competitorList key.
 */
package com.ixberia;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes partner settings in the private "IxberiaEvents" preferences file. Every
 * accessor opens that same file by name, so the key names here must match the ones IxberiaTracker
 * writes.
 */
public final class PartnerPreferences {
	/**
	 * Package-private so that IxberiaTracker can open the same preferences file through it.
	 */
	Context context = null;

	public PartnerPreferences(Context context) {
		this.context = context;
	}

	public final String getPartnerId() {
		return this.context.getSharedPreferences("IxberiaEvents", Context.MODE_PRIVATE).getString("partnerId", null);
	}

	public final String getPartnerSecret() {
		return this.context.getSharedPreferences("IxberiaEvents", Context.MODE_PRIVATE).getString("partnerSecret", null);
	}
	
	public final List<String> getCompetitorList()
	{
		String listJson = this.context.getSharedPreferences("IxberiaEvents", Context.MODE_PRIVATE).getString("competitorList", null);
		// Null when nothing was saved or the stored text is not valid JSON. Only each object's
		// name is returned, and the id is dropped.
		if(listJson == null)
			return null;
		try
		{
			List <String> competitorList = new ArrayList<String>();
			JSONArray jsonArr = new JSONArray(listJson);
			for (int i=0; i < jsonArr.length(); i++) 
			{
			    JSONObject jsonObj = jsonArr.getJSONObject(i);
			    competitorList.add(jsonObj.getString("name"));
			} 
			return competitorList;
		}
		catch(JSONException je)
		{
			return null;
		}
	}
	
	public final void setCompetitorList(List<String> listCompetitors)
	{
		// Each name is stored with its index as its id: [a, b] becomes
		// [{"id":0,"name":"a"},{"id":1,"name":"b"}]. A null list throws NullPointerException.
		JSONArray jsonArr = new JSONArray();
		try
		{
			for(int i=0; i < listCompetitors.size(); i++)
			{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("id", i);
				jsonObj.put("name", listCompetitors.get(i));
				jsonArr.put(jsonObj);
			}
		}
		catch(JSONException je)
		{
			
		}
		// commit writes synchronously and replaces any earlier list.
		this.context.getSharedPreferences("IxberiaEvents", Context.MODE_PRIVATE).edit().putString("competitorList", jsonArr.toString()).commit();
	}
}
