/*
 * Wraps a SOAP web service at the server address plus /ddns_service.asmx, using ksoap2. Each
 * public method builds a request for one operation in the cq-video.cn namespace and sends it over
 * HTTP as a SOAP 1.1 envelope in .NET style. It blocks until the answer arrives, then turns the
 * response text into an int, boolean or string. On I/O or XML parse errors it falls back to 0,
 * false or an empty string. login stores the login type the server returns, and later calls send
 * that type, so login should come first; until it succeeds, requests carry the local type "0".
 */
package com.evvidor.KViewQR;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MyEvviDorWebService {

	/**
	 * Login type codes; of these, only the local code "0" changes what a request contains in this
	 * class.
	 */
	private final String LoginTypeLocal 			= "0";
	private final String LoginTypeUser 				= "1";
	private final String LoginTypeAlias 			= "2";
	private final String LoginTypeSerial 			= "3";
	
	/**
	 * Namespace of every request; the SOAPAction sent is this namespace, a slash and the operation
	 * name, e.g. cq-video.cn/Login.
	 */
	private final String ServiceNamespace 			= "cq-video.cn";
	private final String ServiceASMX 				= "/ddns_service.asmx";
	
	private final String MethodNameLogin			= "Login";
	private final String MethodNameRegister			= "Login_Status_Android";
	private final String MethodNameUnregister		= "Android_Unregister";
	private final String MethodNameAdd				= "Android_Add";
	private final String MethodNameDel				= "Android_Delete";
	private final String MethodNameDelAll			= "Android_DeleteAll";
	private final String MethodNameGetSubscribeList	= "GetApnsAndroidInfo";
	
	private final String Property_Username			= "_userName";
	private final String PropertyNewpassword		= "_newPassword";
	private final String PropertyAndroidid			= "androidid";
	private final String PropertyUsername			= "username";
	private final String PropertyLogintype			= "logintype";
	private final String PropertySerialnum			= "serialnum";
	private final String PropertyDevicename			= "devicename";
	private final String PropertyDeviceid			= "deviceid";
	
	private String mServerIP;
	private String mUsername;
	private String mPassword;
	private String mServiceURL;
	
	/**
	 * Starts as local and is replaced by login(); handsetRegister, subscribe, subscribeExist and
	 * subscribeCancel send it as logintype.
	 */
	private String mLoginType 						= LoginTypeLocal;
	/**
	 * Latches for handsetRegister: once set, later calls return 0 (registered) or -1 (critical
	 * error) without any request, and nothing in this class resets either of them.
	 */
	private boolean mIsHandsetRegistered 			= false;
	private boolean mIsCriticalError 				= false;
	
	private String mRegistrationId;
	
	public MyEvviDorWebService(String szServerIP, String szUsername, String szPassword)
	{
		mServerIP 	= szServerIP;
		mUsername	= szUsername;
		mPassword	= szPassword;
		// The .asmx path is appended directly, so the server address must already include the
		// scheme and host for the URL to be usable.
		mServiceURL = mServerIP + ServiceASMX;
	}
	
	public void setRegistrationId(String szRegistrationId) {
		mRegistrationId = szRegistrationId;
	}
	
	/**
	 * Sends the user name and password; the reply text is kept as the login type and also parsed
	 * as the result, e.g. a reply "2" gives mLoginType "2" and returns 2.
	 */
	public int login() {
		
		String szOperation = MethodNameLogin;
		String szServiceMethodCall = ServiceNamespace+"/"+szOperation;
		SoapObject request = new SoapObject(ServiceNamespace, szOperation);
		
		request.addProperty(Property_Username, mUsername);
		request.addProperty(PropertyNewpassword, mPassword);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;     // it uses .NET web service.
		envelope.setOutputSoapObject(request); // set the SoapObject as request for SoapSerializationEnvelope
		
		HttpTransportSE ht = new HttpTransportSE(mServiceURL);
		ht.debug = true; 			// enable request dump
		
		// calling web-service
		try {
			ht.call(szServiceMethodCall, envelope);
			
			if (envelope.getResponse() != null)
			{
				mLoginType = envelope.getResponse().toString();
				return Integer.valueOf(envelope.getResponse().toString());
			}
			
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
		}
		
		// A null reply or a caught error resets the type to local and returns 0, which also
		// discards any type kept from an earlier successful login.
		mLoginType = LoginTypeLocal;
		return (0);
	}
	
	/**
	 * Returns 0 when already registered or when the server answered, 1 for a null reply or an I/O
	 * or XML error so the caller may try again, and -1 once any other exception has occurred.
	 */
	public int handsetRegister(String szRegistrationId) {
		
		int ret = 0;
		
		if (mIsHandsetRegistered == false)
		{
			if (mIsCriticalError == true)
			{
				ret = -1;
			}
			else
			{
		
				String szOperation = MethodNameRegister;
				String szServiceMethodCall = ServiceNamespace+"/"+szOperation;
				SoapObject request = new SoapObject(ServiceNamespace, szOperation);
		
				request.addProperty(PropertyAndroidid, szRegistrationId);
				request.addProperty(PropertyUsername, mUsername);
				request.addProperty(PropertyLogintype, mLoginType);
		
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;     // it uses .NET web service.
				envelope.setOutputSoapObject(request); // set the SoapObject as request for SoapSerializationEnvelope
		
				HttpTransportSE ht = new HttpTransportSE(mServiceURL);
				ht.debug = true; 			// enable request dump
		
				// calling web-service
				try {
					ht.call(szServiceMethodCall, envelope);
			
					if (envelope.getResponse() != null)
					{
						// Only a reply reading "true", ignoring case, marks the handset
						// registered; any other answer still leaves ret at 0, so the next call
						// sends the request again.
						mIsHandsetRegistered = Boolean.parseBoolean(envelope.getResponse().toString());
					}
					else
					{
						ret = 1;
					}
			
				} catch (IOException e) {			
					e.printStackTrace();
					ret = 1;
				} catch (XmlPullParserException e) {			
					e.printStackTrace();
					ret = 1;
				} catch (Exception e) {
					// Any other exception counts as permanent: the flag blocks every later attempt
					// on this instance.
					mIsCriticalError = true;
					ret = -1;
				}
			}
		}
		
		return (ret);
	}
	
	/**
	 * Adds one device subscription for the registration id; the result is true only when the reply
	 * reads "true", ignoring case, and false on a null reply or a caught error.
	 */
	public boolean subscribe(String szRegistrationId, String szSerial, String szName, String szDeviceID)
	{
		String szOperation = MethodNameAdd;
		String szServiceMethodCall = ServiceNamespace+"/"+szOperation;
		SoapObject request = new SoapObject(ServiceNamespace, szOperation);

		request.addProperty(PropertyAndroidid, szRegistrationId);
		request.addProperty(PropertySerialnum, szSerial);
		request.addProperty(PropertyDevicename, szName);
		request.addProperty(PropertyUsername, mUsername);
		request.addProperty(PropertyLogintype, mLoginType);
		
				
		// With a local login the device id is sent as "0" and szDeviceID is ignored; any other
		// login type sends the id given.
		if (mLoginType.compareTo(LoginTypeLocal)==0)
		{
			request.addProperty(PropertyDeviceid, "0");
		} else {
			request.addProperty(PropertyDeviceid, szDeviceID);
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;     // it uses .NET web service.
		envelope.setOutputSoapObject(request); // set the SoapObject as request for SoapSerializationEnvelope

		HttpTransportSE ht = new HttpTransportSE(mServiceURL);
		ht.debug = true; 			// enable request dump

		boolean bStatus = false;

		// calling web-service
		try {
			ht.call(szServiceMethodCall, envelope);
	
			if (envelope.getResponse() != null)
			{
				bStatus = Boolean.parseBoolean(envelope.getResponse().toString());
			}
	
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
		}
		
		return (bStatus);
	}
	
	/**
	 * Calls the same GetApnsAndroidInfo operation as subscribeGetList, but adds serial, user and
	 * login type and reads the reply as a boolean instead of a list.
	 */
	public boolean subscribeExist(String szRegistrationId, String szSerial)
	{
		String szOperation = MethodNameGetSubscribeList;
		String szServiceMethodCall = ServiceNamespace+"/"+szOperation;
		SoapObject request = new SoapObject(ServiceNamespace, szOperation);

		request.addProperty(PropertyAndroidid, szRegistrationId);
		request.addProperty(PropertySerialnum, szSerial);
		request.addProperty(PropertyUsername, mUsername);
		request.addProperty(PropertyLogintype, mLoginType);
		
				
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;     // it uses .NET web service.
		envelope.setOutputSoapObject(request); // set the SoapObject as request for SoapSerializationEnvelope

		HttpTransportSE ht = new HttpTransportSE(mServiceURL);
		ht.debug = true; 			// enable request dump

		boolean bStatus = false;

		// calling web-service
		try {
			ht.call(szServiceMethodCall, envelope);
	
			if (envelope.getResponse() != null)
			{
				bStatus = Boolean.parseBoolean(envelope.getResponse().toString());
			}
	
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
		}
		
		return (bStatus);
	}
	
	/**
	 * Sends only the registration id and returns the raw reply text; an empty result means no
	 * reply or a caught error, and cannot be told apart from an empty reply.
	 */
	public String subscribeGetList(String szRegistrationId)
	{
		String szOperation = MethodNameGetSubscribeList;
		String szServiceMethodCall = ServiceNamespace+"/"+szOperation;
		SoapObject request = new SoapObject(ServiceNamespace, szOperation);

		request.addProperty(PropertyAndroidid, szRegistrationId);
				
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;     // it uses .NET web service.
		envelope.setOutputSoapObject(request); // set the SoapObject as request for SoapSerializationEnvelope

		HttpTransportSE ht = new HttpTransportSE(mServiceURL);
		ht.debug = true; 			// enable request dump

		String szList = "";

		// calling web-service
		try {
			ht.call(szServiceMethodCall, envelope);
	
			if (envelope.getResponse() != null)
			{	
				szList = envelope.getResponse().toString();
			}
	
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
		}
		
		return (szList);
	}
	
	/**
	 * Removes the subscription named szName; the device id follows the same rule as subscribe, so
	 * a local login always sends "0".
	 */
	public boolean subscribeCancel(String szRegistrationId, String szName, String szDeviceID){
		
		String szOperation = MethodNameDel;
		String szServiceMethodCall = ServiceNamespace+"/"+szOperation;
		SoapObject request = new SoapObject(ServiceNamespace, szOperation);
		
		request.addProperty(PropertyAndroidid, szRegistrationId);
		request.addProperty(PropertyDevicename, szName);
		request.addProperty(PropertyUsername, mUsername);
		request.addProperty(PropertyLogintype, mLoginType);
		
		if (mLoginType.compareTo(LoginTypeLocal) == 0)
		{
			request.addProperty(PropertyDeviceid, "0");
		} else {
			request.addProperty(PropertyDeviceid, szDeviceID);
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;     // it uses .NET web service.
		envelope.setOutputSoapObject(request); // set the SoapObject as request for SoapSerializationEnvelope

		HttpTransportSE ht = new HttpTransportSE(mServiceURL);
		ht.debug = true; 			// enable request dump
		
		boolean bRet = false;
		
		// calling web-service
		try {
			ht.call(szServiceMethodCall, envelope);
			
			if (envelope.getResponse() != null)
			{
				bRet = Boolean.parseBoolean(envelope.getResponse().toString());
			}
			
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
		}
		
		return (bRet);
	}
	
	/**
	 * The request carries only the registration id, with no user or login type; the result is true
	 * only for a "true" reply.
	 */
	public boolean subscribeCancelAll(String szRegistrationId){
		
		String szOperation = MethodNameDelAll;
		String szServiceMethodCall = ServiceNamespace+"/"+szOperation;
		SoapObject request = new SoapObject(ServiceNamespace, szOperation);
		
		request.addProperty(PropertyAndroidid, szRegistrationId);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;     // it uses .NET web service.
		envelope.setOutputSoapObject(request); // set the SoapObject as request for SoapSerializationEnvelope

		HttpTransportSE ht = new HttpTransportSE(mServiceURL);
		ht.debug = true; 			// enable request dump
		
		boolean bRet = false;
		
		// calling web-service
		try {
			ht.call(szServiceMethodCall, envelope);
			
			if (envelope.getResponse() != null)
			{
				bRet = Boolean.parseBoolean(envelope.getResponse().toString());
			}
			
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
		}
		
		return (bRet);
	}

	/**
	 * mIsHandsetRegistered is left unchanged, so after an unregister, handsetRegister on this
	 * instance keeps returning 0 without sending a request.
	 */
	public boolean handsetUnregister(String szRegistrationId) {
		
		boolean bStatus = false;
	
		String szOperation = MethodNameUnregister;
		String szServiceMethodCall = ServiceNamespace+"/"+szOperation;
		SoapObject request = new SoapObject(ServiceNamespace, szOperation);
	
		request.addProperty(PropertyAndroidid, szRegistrationId);
	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;     // it uses .NET web service.
		envelope.setOutputSoapObject(request); // set the SoapObject as request for SoapSerializationEnvelope
	
		HttpTransportSE ht = new HttpTransportSE(mServiceURL);
		ht.debug = true; 			// enable request dump

		// calling web-service
		try {
			ht.call(szServiceMethodCall, envelope);
		
			if (envelope.getResponse() != null)
			{
				bStatus = Boolean.parseBoolean(envelope.getResponse().toString());
			}
		
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
		}
		
		return (bStatus);
	}
	
}
