/*
 * Fetches an ad XML document over HTTP, turns it into an AdInfo and reports the outcome to one
 * registered listener. load opens the connection, optionally through an HTTP proxy, parses a 200
 * response and hands the root element to AdInfo.factory. A composite result gets this object as
 * its listener and loads further, so its completion or error comes back through adRequestCompleted
 * or adRequestError and is relayed on. Outcomes reach only the listener set at that moment; with
 * none set, errors are just logged.
 */
package com.obleno.adinfo.adrequest;

import com.obleno.Constants;
import com.obleno.adinfo.AdInfo;
import com.obleno.adinfo.AdInfoComposite;
import com.obleno.adinfo.AdRequestListenerInterface;
import com.obleno.adinfo.EmptyAdInfoLeaf;
import com.obleno.debug.Awp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AdRequest implements AdRequestListenerInterface {

	private boolean responseReady = false;
	private AdRequestListenerInterface _listener;
	private HttpURLConnection httpURLConnection = null;
	/**
	 * timeout in milliseconds
	 */
	public static int timeout;

	private AdInfo _adInfo;
	private String _prepareRequestId;


	public void load(String request) {
		
		URL url = null;
		int response = 0;
		InputStream inputStream = null;

		Awp.info("load " + request);

		try {
			url = new URL(request);
		} catch (MalformedURLException e) {
			errorExit(e.toString());
			return;
		}


		try {
			
			// When Constants.proxyIp is set, the request goes through an HTTP proxy at that
			// address on port 8888; the cast requires the name to resolve to an IPv4 address.
			if (Constants.proxyIp != null)
			{
				Inet4Address inet4 = (Inet4Address)InetAddress.getByName(Constants.proxyIp);
				InetSocketAddress soc4 = new InetSocketAddress(inet4, 8888);
				Proxy  p = new Proxy(Proxy.Type.HTTP, soc4);
				httpURLConnection = (HttpURLConnection) url.openConnection(p);
			}
			else
			{
				httpURLConnection = (HttpURLConnection) url.openConnection();
			}
			httpURLConnection.setReadTimeout(timeout);
			httpURLConnection.setConnectTimeout(timeout);
		} catch (IOException e) {
			errorExit(e.toString());
			return;
		}

		Awp.info("set timer at " + timeout + " miliseconds");

		try {
			// getResponseCode performs the request, so connection failures and timeouts surface
			// here and end the load through errorExit.
			response = httpURLConnection.getResponseCode();
		} catch (IOException e) {
			errorExit(e.toString());
			return;
		}catch(Exception  e) {
			errorExit(e.toString());
			return;
		}
		
		if (response == HttpURLConnection.HTTP_OK) {
			try {
				inputStream = httpURLConnection.getInputStream();
			} catch (IOException e) {
				errorExit(e.toString());
				return;
			}
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// keep the remote document from pulling in external entities
			dbf.setExpandEntityReferences(false);
			// Support for each feature is optional for a parser; an unsupported one is logged and
			// parsing goes on without it.
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (ParserConfigurationException e) {
				Awp.debug("external-general-entities not supported");
			}
			try {
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				Awp.debug("external-parameter-entities not supported");
			}
			DocumentBuilder db = null;
			try {
				db = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				errorExit(e.toString());
				return;
			}
			Document doc = null;
			try {
				doc = db.parse(new InputSource(inputStream));
				// The body is fully parsed at this point, so the connection is closed before the
				// AdInfo is built.
				httpURLConnection.disconnect();
				responseReady = true;


				doc.getDocumentElement().normalize();
				Element mainNode = doc.getDocumentElement();
				
				_adInfo = AdInfo.factory(mainNode);
				
				// A composite AdInfo finishes through its own load and calls back into this
				// object; any other result, including null from the factory, is reported as
				// complete at once.
				if (_adInfo != null && _adInfo.type.equalsIgnoreCase("composite")) {
					
					AdInfoComposite adInfo = (AdInfoComposite)_adInfo;
					adInfo.setListener(this);
					adInfo.load();
				}
				else
				{
					adRequestCompleted();
				}
			} catch (SAXException e) {
				errorExit(e.toString());
			} catch (IOException e) {
				errorExit(e.toString());
			} catch (DOMException e) {
				errorExit(e.toString());
			}
			catch(Exception e)
			{
				errorExit(e.toString());
			}
		}
		else {
			// Any status other than 200, such as 204 or 302, is treated as a failure.
			errorExit("INCORRECT RETURN CODE: " + response);
		}

	}

	/**
	 * Logs and notifies the listener but leaves _adInfo as it was, unlike adRequestError.
	 */
	private void errorExit(String msg) {
		Awp.error("obleno errorExit " + msg);
		if(_listener!=null)
			_listener.adRequestError();
	}

	public void setListener(AdRequestListenerInterface listener) {
		_listener = listener;
	}

	@Override
	public void adRequestCompleted() {
		Awp.info("Request completed:" + _adInfo);
		Awp.info("anounce listener:" + _listener);
		if (_listener != null) {
			_listener.adRequestCompleted();
		}
	}

	/**
	 * Replaces the result with an EmptyAdInfoLeaf before relaying, so getAdInfo still returns an
	 * object after a composite failure.
	 */
	@Override
	public void adRequestError() {
		_adInfo = new EmptyAdInfoLeaf();
		if (_listener != null) {
			_listener.adRequestError();
		}
		
	}

	public AdInfo getAdInfo() {
		return _adInfo;
	}
	
	public void setAdInfo(AdInfo value) {
		this._adInfo = value;
	}

	public String getZoneId()
	{
		return null;
	}

	public String getPrepareRequestId() {
		return this._prepareRequestId;
	}

	public void setPrepareRequestId(String value) {
		this._prepareRequestId = value;
	}
}
