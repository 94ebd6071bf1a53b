/*
 * Static SOAP client for one web service. Each call builds a fresh HTTP transport and SOAP 1.1
 * envelope for the namespace and endpoint held in static fields, sends its arguments as properties
 * and posts with an action of namespace plus method name. List calls read the property named after
 * the method plus "Result" and turn each child into a string; the login and submit calls return
 * the response text. setUrl and setUserName change the shared fields, so they must run before the
 * calls that depend on them. Every call blocks on the network, so it must run off the Android main
 * thread.
 */
package com.rensario.Q5.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebserviceHelper {
	/**
	 * Last reply or error message from userLogin, kept between calls.
	 */
	private static String loginResult;
	private static String setResult;
	/**
	 * Namespace and endpoint used by every call except UploadImage; setUrl overwrites both.
	 */
	private static String SERVICE_NS="http://inapex/";
	private static String SERVICE_URL="http://cloud.rensario.com:8081/WebService/WS4Mobile.asmx";
	private static String SERVICE_USER_NAME = "";
	
	/**
	 * IP
	 * @param url namespace host
	 * @param ip ip port
	 */
	public static void setUrl(String url,String ip){
		SERVICE_NS="http://"+url+"/";
		SERVICE_URL="http://"+ip;
	}
	/**
	 * User Name
	 * @param user User Name 
	 */
	public static void setUserName(String user){
		// Sent as userName by getPlaceList and getUserList; until this is called they send the
		// field's initial value.
		SERVICE_USER_NAME=user;
	}

	/**
	 * Sends con as the only parameter and returns the reply items as strings.
	 */
	public static List<String> getDataList(String con) {
		final String METHOD_NAME = "getEscapeDataList";
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = new SoapObject(SERVICE_NS, METHOD_NAME);
		request.addProperty("con", con);
		se.bodyOut = request;
		// Makes ksoap2 encode the request in the style a .NET service expects, with
		// namespace-qualified parameters.
		se.dotNet = true;
		try {
			ht.call(SERVICE_NS + METHOD_NAME, se);
			// A fault reply makes getResponse throw SoapFault, which is an IOException, so it ends
			// in the null return below.
			if (se.getResponse() != null) {
				SoapObject result = (SoapObject) se.bodyIn;
				SoapObject detail = (SoapObject) result
						.getProperty(METHOD_NAME + "Result");
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < detail.getPropertyCount(); i++) {
					list.add(detail.getProperty(i).toString());
				}
				return list;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		};
		// Reached on a null response or a caught transport or parse error, so callers must handle
		// null.
		return null;
	}
	// getCustomerInfo
	public static List<String> getCustomerInfo(String number) {
		final String METHOD_NAME = "getCustomerInfo";
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope se = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject(SERVICE_NS, METHOD_NAME);
		// The customer key goes out as the property number, and the reply is parsed the same way
		// as in getDataList.
		request.addProperty("number", number);
		se.bodyOut = request;
		se.dotNet = true;
		try {
			ht.call(SERVICE_NS + METHOD_NAME, se);
			if (se.getResponse() != null) {
				SoapObject result = (SoapObject) se.bodyIn;
				SoapObject detail = (SoapObject) result
						.getProperty(METHOD_NAME + "Result");
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < detail.getPropertyCount(); i++) {
					list.add(detail.getProperty(i).toString());
				}
				return list;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		};
		return null;
	}
	// getPlaceList
	public static List<String> getPlaceList() {
		
		// Sends the stored user name, so setUserName must run first, or the list is requested for
		// the initial name.
		final String METHOD_NAME = "getEscapePlaceList";
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope se = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject(SERVICE_NS, METHOD_NAME);
		//先获取helper中的值，用这个值进行操作
		request.addProperty("userName", SERVICE_USER_NAME);
		se.bodyOut = request;
		se.dotNet = true;
		try {
			ht.call(SERVICE_NS + METHOD_NAME, se);
			if (se.getResponse() != null) {
				SoapObject result = (SoapObject) se.bodyIn;
				//在这里作处理
				SoapObject detail = (SoapObject) result
						.getProperty(METHOD_NAME + "Result");
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < detail.getPropertyCount(); i++) {
					list.add(detail.getProperty(i).toString());
				}
				return list;
			}
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		};
		return null;
		
	}
	// getTypeList
	public static List<String> getTypeList() {
		final String METHOD_NAME = "getVehicleTypeList";
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope se = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// No parameters, so the body holds only the method element.
		SoapObject request = new SoapObject(SERVICE_NS, METHOD_NAME);
		se.bodyOut = request;
		se.dotNet = true;
		try {
			ht.call(SERVICE_NS + METHOD_NAME, se);
			if (se.getResponse() != null) {
				SoapObject result = (SoapObject) se.bodyIn;
				SoapObject detail = (SoapObject) result
						.getProperty(METHOD_NAME + "Result");
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < detail.getPropertyCount(); i++) {
					list.add(detail.getProperty(i).toString());					
				}
				return list;
			}
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		};
		return null;	
	}
	// getUserList
	public static List<String> getUserList() {
		
		// Scoped by the stored user name, like getPlaceList.
		final String METHOD_NAME = "getUserNameList";
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope se = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject(SERVICE_NS, METHOD_NAME);
		//先获取helper中的值，用这个值进行操作
		request.addProperty("userName", SERVICE_USER_NAME);
		se.bodyOut = request;
		se.dotNet = true;
		try {
			ht.call(SERVICE_NS + METHOD_NAME, se);
			if (se.getResponse() != null) {
				SoapObject result = (SoapObject) se.bodyIn;
				//在这里作处理
				SoapObject detail = (SoapObject) result
						.getProperty(METHOD_NAME + "Result");
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < detail.getPropertyCount(); i++) {
					list.add(detail.getProperty(i).toString());
				}
				return list;
			}
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		};
		return null;
		
	}

	/**
	 * Place, vehicle type and user go out as integer properties, and time and card as strings; the
	 * reply text is returned and also kept in setResult.
	 */
	public static String setEscapeInfo(String escapeTime, int escapePlace,
			int vehicleType, int submitUser, String vehiclesCard) {
		
		final String METHOD_NAME = "setEscapeData";
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope se = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject(SERVICE_NS, METHOD_NAME);
		request.addProperty("escapeTime", escapeTime);
		request.addProperty("escapePlace", escapePlace);
		request.addProperty("vehicleType", vehicleType);
		request.addProperty("submitUser", submitUser);
		request.addProperty("vehiclesCard", vehiclesCard);
		se.bodyOut = request;
		se.dotNet = true;
		try {
			ht.call(SERVICE_NS + METHOD_NAME, se);
			if (se.getResponse() != null) {
				setResult = se.getResponse().toString();

				return setResult;
			}
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		};
		// Null on a null response or a caught transport or parse error.
		return null;		
	}

	public static String userLogin(String userName,	String passWord) {
		
		final String METHOD_NAME = "loginValidation";
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope se = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject(SERVICE_NS, METHOD_NAME);
		request.addProperty("userName", userName);
		request.addProperty("passWord", passWord);
		se.bodyOut = request;
		se.dotNet = true;
		try {
			ht.call(SERVICE_NS + METHOD_NAME, se);
			if (se.getResponse() != null) {
				loginResult = se.getResponse().toString();
				return loginResult;
			}
		} catch (Exception e) {			
			loginResult = e.getMessage();
			return loginResult;
		}
		
		return null;		
	}

	/**
	 * 照片上传方法
	 * 
	 * @param methodName
	 *            调用方法名称
	 * @param txtData
	 *            上传的数据
	 * @param url
	 *            服务URL地址
	 * @param namespace
	 *            服务的命名空间
	 * @param soapAction
	 *            调用的动作
	 * @return 服务返回结果，出错时为异常信息
	 */
	public static String UploadImage(String methodName,String txtData,String url,String namespace,String soapAction) {  
        // Endpoint, namespace and action come from the caller instead of the shared fields.
        HttpTransportSE httpSE = new HttpTransportSE(url);  
        httpSE.debug = true;  
        SoapSerializationEnvelope soapSE = new SoapSerializationEnvelope(  
                SoapEnvelope.VER10);  
        SoapObject soapOB = new SoapObject(namespace, methodName);  
        soapOB.addProperty("data", txtData);  
  
        soapSE.bodyOut = soapOB;  
        soapSE.dotNet = true;  
        try {  
            httpSE.call(soapAction,soapSE);  
  
            if (soapSE.getResponse() != null) {  
                return soapSE.getResponse().toString();
            }  
        } catch (Exception e) {  
            // A failure returns the exception message, which can be null, while an empty response
            // returns an empty string.
            return e.getMessage();  
        }  
  
        return "";  
    } 
	 
}
