package com.evvidor.device;

import android.graphics.Bitmap;
import android.util.Log;

import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.jarkview.VideoStatistics;
import com.evvidor.llyr.AudioRecorderRx960;
import com.evvidor.llyr.ByteArrayConverter;
import com.evvidor.rxmedia.api.JniRxMedia;
import com.evvidor.rxmedia.data.DataObserver;
import com.evvidor.rxmedia.data.RxPlayInfo;
import com.evvidor.rxmedia.data.SearchChannelObject;
import com.evvidor.rxmedia.data.StructureOfRxParam;
import com.evvidor.util.SimpleFunctions;
import com.fenbevel.p2p.FenbeVelUtil;
import com.fenbevel.palalssdk.APICommand;
import com.fenbevel.util.URLStringEncDec;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.St_SInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.evvidor.JniKView3;
import tw.com.evvidor.JniSx2Tunnel;

/**
 * Application uses RxMedia to communicate with the DVR. <br>
 * Sx2 is the tunnel carrying the communication path. <br>
 * Kit433 gadgets are controlled through MQTT over the same tunnel.
 */
public class ProtocolSx2TunnelRxMedia extends ProtocolUnknown implements DataObserver, AudioRecorderRx960.IAudioRecorderRx960 {

	/**
	 * callmap is an object to keep client-data for callback after the response of
	 * MQTT.
	 */
	private class CallerMap{

		// callerID is a unique ID to identify the MQTT request
		long lCallerId;
		
		// Client callback to be called when the response arrives.
		DeviceControl.IKit433Callback callbakTo;
		
		// ext is extended data of what request from client.
		String ext;
		
		/**
		 * Gadget IDs whose arm state was asked for. The GetArmInfo request is sent without them,
		 * so the reply handler walks this array and reports each ID back in order through
		 * onKit433GetEnable.
		 */
		String[] ext2;
		
		// time be recorded for auto-clean
		long lTimeInMillis;
		
		/**
		 * Method name sent in the request. onMqttData uses a popped entry only when this equals
		 * the reply's method, so a reply whose call ID matches a different request is ignored.
		 */
		String req;
		
		CallerMap(){
		}
	}

	final String TAG_DEBUG = "[jarKView][Sx2Tunnel+Rx9000]";
	
	// DVR video stream connection state.
	int mProgressOfConnect;
	
	// An ID to identify this instance is owned by Agent in this time.
	int mProtocolToken;

	// MQTT client to talk with the gadget kit in the device.
	private MqttClient mMqttClient;
	/**
	 * Built in mqttStart with a clean session, a 10 s connect timeout, a 20 s keep-alive and the
	 * credentials stored by kit433Connect.
	 */
	private MqttConnectOptions mMqttOptions;
	
	/**
	 * Credentials stored by kit433Connect. mqttStart does nothing until both the user name and the
	 * password are non-null and non-empty.
	 */
	String mqttUserName;
	String mqttPassWord;
	/**
	 * Set by kit433Init. It is the MQTT client ID, the sender in every APICommand, and the topic
	 * subscribed for replies, so it must be set before the MQTT client starts.
	 */
	String mMQTTClientID;
	/**
	 * Thread running one MQTT connect attempt. It is non-null while an attempt runs, which stops
	 * mqttStart from starting a second one, and the thread clears it when it finishes.
	 */
	private Thread mThreadConnectKit433;
	
	// Standard KIT433 gadgets list from server.
	String mKit433GadgetsList = "";
		
	// Gadget models supported by server.
	String mKit433SupportedGadgets = null;
	
	// Camera list from server.
	String mKit433CameraList;

	// main siren
	String mSirenId = "";
	
	/**
	 * Microphone capture started by the speak and talk modes, with this object as its listener, so
	 * encoded audio reaches onAudioCaptured. Mute and listen stop it and set it back to null.
	 */
	AudioRecorderRx960 mAudioRecorderRx960 = null;
	
	LinkedList<DeviceControl.IKit433Callback> mCallbackListGadgets = new LinkedList<DeviceControl.IKit433Callback>();
	LinkedList<DeviceControl.IKit433Callback> mCallbackGadgetAdd = new LinkedList<DeviceControl.IKit433Callback>();
	/**
	 * Listeners for MQTT event topics. kit433CallbackRegister adds and removes them, and
	 * onMqttEvent calls each one in list order.
	 */
	LinkedList<DeviceControl.IKit433Callback> mCallbackEvent = new LinkedList<DeviceControl.IKit433Callback>();
	LinkedList<DeviceControl.IKit433Callback> mGetGadgetEnable = new LinkedList<DeviceControl.IKit433Callback>();
	
	/**
	 * Listeners that receive DVR parameter reports as JSON text from onRxParamCallback: disk
	 * format progress, firmware upgrade check and upgrade status. kviewHandlerAdd refuses
	 * duplicates.
	 */
	ArrayList<DeviceControl.IKViewHandler> mKViewHandler = new ArrayList<DeviceControl.IKViewHandler>();
	
	/**
	 * Sx2Tunnel information.
	 */
	Sx2TunnelInfo mTunnelInfo = new Sx2TunnelInfo();

	/**
	 * Returned by deviceStatistics. onSx2TunnelInfo fills the remote IP and port, and connectType
	 * is copied from the tunnel mode on each call.
	 */
	DeviceControl.DeviceStatistics mDeviceStatistics = new DeviceControl.DeviceStatistics();
	
	/**
	 * Filled once with tunnel library version items, when connect() creates the tunnel helper.
	 */
	DeviceControl.JarKViewModule mModuleVersion = new DeviceControl.JarKViewModule();

	/**
	 * A mapping table between callbackCaller & callerID. <br>
	 * [caution] we don't use thread-safe.
	 */
	final CallerMap[] mCallerMap = new CallerMap[16];

	// used to maintain ref of this object.
	int mReferenceCount = 0;

	// DVR service.
	int mSID = -1;

	// The port of Sx2Tunnel.
	int mMappingPort = -1;

	// mapping port's index. (Sx2Tunnel)
	int mMappingIndex = -1;

	// Login DVR ID.
	int mDvrId = -1;

	// File search channel.
	int mChannelToSearchFile = -1;

	/**
	 * Token of the running connect thread; changing it stops that thread.
	 */
	int mTokenOfThreadConnect = 0;

	// monitor connect progress of DVR stream.
	ThreadConnect mThreadConnect = null;
	
	/**
	 * IOTC session info.
	 */
	St_SInfo mSessionInfo = new St_SInfo();

	/**
	 * RxMedia helper.
	 */
	private JniRxMedia mJniRxMedia = null;

	/**
	 * Native H.264 helper shared by all Channel threads for decoding and re-encoding. It is
	 * created in connect(), so it must exist before any Channel thread starts.
	 */
	private JniKView3 mJniKView = null;

	/**
	 * Sx2 Helper.
	 */
	JniSx2Tunnel mFenbevelTunnel = null;

	/**
	 * Sx2 session ID for a connection. <br>
	 * -1 means no connection.
	 */
	int mSessionId = -1;

	/**
	 * Local port mapped to the DVR's video port (getPort()). onSx2TunnelPortMapped sets it, and
	 * connectRxMedia uses it as the RxMedia login port on 127.0.0.1.
	 */
	int mMapped9000 = 0;

	/**
	 * Local port mapped to the device's port 1883 for MQTT. mqttStart connects only when it is at
	 * least 20000, and a lost MQTT connection resets it to 0.
	 */
	int mMapped1883 = 0;
	
	/**
	 * Channel(s)
	 */
	private Channel[] mChannels = new Channel[16];
	
	/**
	 * PTZ record the last PTZ control. It helps to stop correctly.
	 */
	int mPtzLastCmd = -1;
	
	/**
	 * Loop runs connect.
	 */
	boolean mIsLoop = false;

	/**
	 * Memory identity : auto-destroy after nearly 1 minute.
	 */
	void callermapAdd( CallerMap callermap ){
		// One pass over all 16 slots stores the entry in the first free slot and drops every entry
		// older than 60 seconds, so old entries expire only when a new request is added. If all
		// slots hold live entries, the new one is not stored and its reply finds no caller.
		long lTimeNow = System.currentTimeMillis();
		boolean bStored = false;
		for( int n = 0; n < mCallerMap.length; n++ ){
			if( mCallerMap[n] == null ){
				if( !bStored ){
					callermap.lTimeInMillis = lTimeNow;
					mCallerMap[n] = callermap;
					bStored = true;
				}
			}
			else{
				// Example: an entry stored at t=0 is removed by an add at t=60001 ms, while an add
				// at exactly 60000 ms keeps it. The freed slot can be reused only on the next add,
				// because this entry has already been placed or skipped.
				if( lTimeNow - mCallerMap[n].lTimeInMillis > 60000 ){
					mCallerMap[n] = null;
				}
			}
		}
	}	

	/**
	 * Linear search for the first entry with this call ID. The slot is cleared, so a reply is
	 * delivered at most once. null means the entry expired, was never stored, or was already
	 * taken.
	 */
	CallerMap callermapPop( long callerId ){
		CallerMap callermap = null;
		
		for( int n = 0; n < mCallerMap.length; n++ ){
			if( mCallerMap[n] == null ){
			}
			else {
				if( mCallerMap[n].lCallerId == callerId ){
					callermap = mCallerMap[n];
					mCallerMap[n] = null;
					break;
				}
			}
		}
		
		return callermap;
	}

	@Override
	public int kit433Init(String szJscFilePath, String mqttId) {
		// Only the MQTT client ID is kept; the script path argument is not stored.
		Log.d(this.TAG_DEBUG, "kit433Init " + mqttId);
		mMQTTClientID = mqttId;
		return 0;
	}
	
	@Override
	public int kit433Connect(String address, int port, String username, String password) {
		mqttUserName = username;
		mqttPassWord = password;
		return 0;
	}

	/**
	 * Requests the supported KIT433 gadget models over MQTT.
	 *
	 * @return model list.
	 */
	@Override
	public String kit433ListSupportedGadgets(String szLimitFilter) {

		// The request is sent without a caller entry. Its reply only fills mKit433SupportedGadgets
		// in onMqttData, which kit433GadgetAdd reads later. The returned value comes from the base
		// class, not from this request.
		if( mThreadConnect != null && mMqttClient != null ){
			long callid = SimpleFunctions.gen32bitsId();
			APICommand command = new APICommand(mMQTTClientID, "DeviceManager.GetDeviceModel", callid);
			String jRequest = APICommand.toJSONString(command);
			mThreadConnect.mqttSendMessage(jRequest);
		}

		return super.kit433ListSupportedGadgets(szLimitFilter);
	}
	
	/**
	 * Requests the gadgets list; the result is returned via callback.
	 *
	 * @return "" when the request is sent, otherwise null.
	 */
	@Override
	public String kit433ListGadgets( String szLimitFilter, 
			DeviceControl.IKit433Callback callbakTo ) {

		if( mMQTTClientID != null ){
			Log.d(TAG_DEBUG, "mqttID = " + mMQTTClientID);
		}
		else{
			Log.d(TAG_DEBUG, "mqttID == null");
		}

		String szTextReturned = null;
		
		// The connect thread and the MQTT client must both exist. Otherwise nothing is sent and
		// null is returned, which tells the caller that no callback will follow.
		if( mThreadConnect != null && mMqttClient != null ){

			// The caller entry links a random 32-bit call ID to the callback. When the
			// DeviceManager.List reply arrives, it caches the list in mKit433GadgetsList, starts a
			// siren lookup and then calls onKit433ListGadgets.
			CallerMap callermap = new CallerMap();
			callermap.lCallerId = SimpleFunctions.gen32bitsId();
			callermap.callbakTo = callbakTo;
			callermap.req = "DeviceManager.List";
			this.callermapAdd(callermap);
			
			APICommand command = new APICommand(mMQTTClientID, callermap.req, callermap.lCallerId);
			String jRequest = APICommand.toJSONString(command);
			
			mThreadConnect.mqttSendMessage(jRequest);
			
			szTextReturned = "";
		}
		
		return szTextReturned;
	}
	
	/**
	 * return the gadget kit's F/W version.
	 * 
	 * @return F/W version.
	 */
	@Override
	public String kit433GetVersionFW(){
		// The first call sends a SystemManager.GetInfo request and returns the still-empty value
		// at once. The version is there only after the reply sets mVersionPalals, so a later call
		// returns it without sending again.
		if( mVersionPalals.isEmpty() ){
			this.kit433GetPalasInfo();
		}
		return mVersionPalals;
	}
	
	void kit433GetPalasInfo(){
		if( mThreadConnect != null && mMqttClient != null ){

			// The entry has no callback. It exists so the reply passes the call-ID and method
			// checks in onMqttData and can store the firmware version.
			CallerMap callermap = new CallerMap();
			callermap.lCallerId = SimpleFunctions.gen32bitsId();
			callermap.callbakTo = null;
			callermap.req = "SystemManager.GetInfo";
			this.callermapAdd(callermap);
			
			APICommand command = new APICommand(mMQTTClientID, callermap.req, callermap.lCallerId);
			String jRequest = APICommand.toJSONString(command);
			
			mThreadConnect.mqttSendMessage(jRequest);
		}
	}
	
	@Override
	public String kit433ReformCS2String(String szCS2) {
		// Turns the URL-encoded scanner text into the plain comma-separated form that
		// kit433GadgetAdd splits.
		return URLStringEncDec.decode(szCS2);
	}
	
	/**
	 * add a gadget.
	 *
	 * @param szCS2 reformed data from kit433ReformCS2String
	 * @param macAddress gadget name.
	 * @param callbakTo return callback.
	 */
	@Override
	public String kit433GadgetAdd( String szCS2, 
			String macAddress,
			DeviceControl.IKit433Callback callbakTo ){

		if( mThreadConnect != null && mMqttClient != null ){
			
			// The entry keeps the decoded text in ext. The reply handler splits it again and reads
			// the model at index 1 to choose between creating a default rule, setting a siren
			// schedule, or doing neither.
			CallerMap callermap = new CallerMap();
			callermap.lCallerId = SimpleFunctions.gen32bitsId();
			callermap.callbakTo = callbakTo;
			callermap.ext = szCS2;
			callermap.req = "DeviceManager.Add";
			this.callermapAdd(callermap);
			
			try {
				// Fields are comma-separated: index 1 is used as the model and index 3 as the node
				// ID.
				String[] szSplit = szCS2.split("\\,");
				
				if( 2 < szSplit.length ){
					String model = szSplit[1];
					String nodeid = szSplit[3];
					
					// The model's entry in the cached supported-gadgets JSON supplies the type and
					// the command list, so DeviceManager.GetDeviceModel must have been answered
					// first. Otherwise parsing throws, the catch below swallows it and nothing is
					// sent, though the caller entry stays until it expires.
					JSONObject jsonListSupported = new JSONObject(mKit433SupportedGadgets );
					JSONObject jsonModel = jsonListSupported.getJSONObject(model);
					JSONArray jArrCmdSrc = jsonModel.getJSONArray("command_class");
					JSONArray jArrCmdDst = new JSONArray();
					int cmdSrcLen = jArrCmdSrc.length();
					// Only the name of each command class is copied into the request, as {"name":
					// ...}. Other keys are dropped, and a command class without a name key is
					// skipped.
					for( int i = 0; i < cmdSrcLen; i++ ){
						String cmdName = null;
						JSONObject jCmdSrc = jArrCmdSrc.getJSONObject(i);
						// "{\"name\":\"Basic_Get\"}"
						@SuppressWarnings("unchecked")
						Iterator<String> srcKeyIt = jCmdSrc.keys();
						while(srcKeyIt.hasNext()){
						    String key=srcKeyIt.next();
						    if( "name".equals(key) ){
						    	cmdName = jCmdSrc.getString(key);
						    	break;
						    }
						}
						if( cmdName != null ){
							JSONObject jCmdDst = new JSONObject();
					        jCmdDst.put("name", cmdName);
					        jArrCmdDst.put(jCmdDst);
						}
					}
					
					APICommand command = new APICommand(mMQTTClientID, callermap.req, callermap.lCallerId);
					command.setParam("name", macAddress);
					command.setParam("fullmodelno", model);
					command.setParam("nodeid", nodeid);
					command.setParam("type", jsonModel.getString("type"));
					command.setParam("commands", jArrCmdDst);
					
					String jRequest = APICommand.toJSONString(command);
					
					mThreadConnect.mqttSendMessage(jRequest);
				}
			} catch (Exception e ) {
			}
		}
		// The base class result is returned whether or not the request was sent, so it does not
		// show the outcome; the outcome arrives through onKit433GadgetAdd.
		return super.kit433GadgetAdd(szCS2, macAddress, callbakTo);
	}
	
	/**
	 * delete a gadget.
	 *
	 * @param macAddress gadget id.
	 */
	@Override
	public String kit433GadgetDel( String macAddress ){

		// Deletion runs on its own thread, which sends device removal, rule removal and schedule
		// removal in that order. The caller returns at once with the base class result.
		class ThreadKit433GadgetDel extends Thread{

			String kit433Gadget;
			
			ThreadKit433GadgetDel( String szGadget ){
				kit433Gadget = szGadget;
			}
			
			private void removeFromDeviceManager(){
				if( mThreadConnect != null && mMqttClient != null ){
					// The two removal requests use the random ID minus 2 and minus 1, and no
					// caller entry is stored. Their replies fall to the last branch of onMqttData,
					// which only logs them.
					long callid = SimpleFunctions.gen32bitsId()-2;
					APICommand command = new APICommand(mMQTTClientID, "DeviceManager.Remove", callid);
					command.setParam("id", kit433Gadget);
					String jRequest = APICommand.toJSONString(command);
					mThreadConnect.mqttSendMessage(jRequest);
				}
			}
			
			private void removeFromRuleManager(){
				if( mThreadConnect != null && mMqttClient != null ){
					long callid = SimpleFunctions.gen32bitsId()-1;
					APICommand command = new APICommand(mMQTTClientID, "RuleManager.Remove", callid);
					command.setParam("id", kit433Gadget);
					String jRequest = APICommand.toJSONString(command);
					mThreadConnect.mqttSendMessage(jRequest);
				}
			}

			@Override
			public void run() {
				this.removeFromDeviceManager();
				this.removeFromRuleManager();
				
				// Command 3 sends RuleManager.RemoveDeviceSchedule with this gadget's ID, with no
				// callback.
				ProtocolSx2TunnelRxMedia.this.kit433GadgetSchedule(
						3, 
						new String [] { this.kit433Gadget },
						null );
				
				super.run();
			}
		}

		(new ThreadKit433GadgetDel(macAddress)).start();
		return super.kit433GadgetDel(macAddress);
	}
	
	/**
	 * rename gadget title
	 *
	 * @param kit433Gadget gadget id.
	 * @param kit433GadgetTitle gadget title.
	 */
	@Override
	public int kit433GadgetRename( String kit433Gadget, 
			String kit433GadgetTitle ){

		// Sent without a caller entry, so no callback hears whether the rename worked. The base
		// class result is returned.
		if( mThreadConnect != null && mMqttClient != null ){
			long callid = SimpleFunctions.gen32bitsId();
			APICommand command = new APICommand(mMQTTClientID, "DeviceManager.Update", callid);
			command.setParam("id", kit433Gadget);
			command.setParam("name", kit433GadgetTitle);
			String jRequest = APICommand.toJSONString(command);
			mThreadConnect.mqttSendMessage(jRequest);
		}
		
		return super.kit433GadgetRename(kit433Gadget, kit433GadgetTitle);
	}

	/**
	 * Schedule commands for a gadget
	 *
	 * 1: SetDeviceSchedule
	 * 2: GetDeviceSchedule
	 * 3: RemoveDeviceSchedule
	 *
	 * @param commad schedule command.
	 * @param param schedule. [0] is id.
	 */
	@Override
	public String kit433GadgetSchedule( int commad, 
			String[] param, 
			DeviceControl.IKit433Callback callback) {
		if( mThreadConnect != null && mMqttClient != null ){

			long callid = SimpleFunctions.gen32bitsId();
			// Command 1 uses param[1] as the value of all seven keys "0" to "6" and puts that
			// object under the gadget ID (param[0]) as its key. Commands 2 and 3 send the ID under
			// "id" instead. Example: the new-siren call passes {id, "000000000000"} and sends {id:
			// {"0": "000000000000", …, "6": "000000000000"}}.
			if( commad == 1 ){
				APICommand command = new APICommand(mMQTTClientID, "RuleManager.SetDeviceSchedule", callid);
				
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("0", param[1]);
					jsonObject.put("1", param[1]);
					jsonObject.put("2", param[1]);
					jsonObject.put("3", param[1]);
					jsonObject.put("4", param[1]);
					jsonObject.put("5", param[1]);
					jsonObject.put("6", param[1]);
					command.setParam(param[0], jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String jRequest = APICommand.toJSONString(command);
				mThreadConnect.mqttSendMessage(jRequest);
			}
			else if( commad == 2 ){
				APICommand command = new APICommand(mMQTTClientID, "RuleManager.GetDeviceSchedule", callid);
				command.setParam("id", param[0]);
				String jRequest = APICommand.toJSONString(command);
				mThreadConnect.mqttSendMessage(jRequest);
			}
			else if( commad == 3 ){
				APICommand command = new APICommand(mMQTTClientID, "RuleManager.RemoveDeviceSchedule", callid);
				command.setParam("id", param[0]);
				String jRequest = APICommand.toJSONString(command);
				mThreadConnect.mqttSendMessage(jRequest);
			}
			else{
				// Any other command is only logged. Nothing is sent and the base class result is
				// still returned.
				Log.d( TAG_DEBUG, "Jar " + DeviceControl.VerMajor + " Schedule unsupport command " + commad);
			}
		}
		
		return super.kit433GadgetSchedule(commad, param, callback);
	}
	
	/**
	 * control gadget
	 *
	 * @param kit433Gadget gadget id.
	 * @param kit433GadgetControl control name.
	 * @param kit433GadgetControlParam control value.
	 */
	@Override
	public void kit433GadgetsControl( String kit433Gadget,
			String kit433GadgetControl,
			String kit433GadgetControlParam){

		// Fire-and-forget DeviceManager.Control request carrying the gadget ID, the control name
		// and its value. There is no caller entry, so the reply is only logged.
		if( mThreadConnect != null && mMqttClient != null ){
			long callid = SimpleFunctions.gen32bitsId();
			APICommand command = new APICommand(mMQTTClientID, "DeviceManager.Control", callid);
			command.setParam("id", kit433Gadget);
			command.setParam("name", kit433GadgetControl);
			command.setParam("value", kit433GadgetControlParam);
			String jRequest = APICommand.toJSONString(command);
			mThreadConnect.mqttSendMessage(jRequest);
		}

		super.kit433GadgetsControl(kit433Gadget, kit433GadgetControl, kit433GadgetControlParam);
	}

	/**
	 * Control arm mode of the gadget controller.
	 *
	 * @param mode 0:mute, 1:disarm, 2:arm, 3:SOS.
	 * @return 0: sent, -1: not connected, -2: unknown mode.
	 */
	@Override
	public int kit4333ControllerSimulation( int mode ){
		
		int nReturn;

		// The mode is mapped to a text value first. A mode outside 0–3 returns -2 before anything
		// is sent, while the connect check above makes -1 win when no client exists.
		if( mThreadConnect != null && mMqttClient != null ){
			String szMode = null;
			switch( mode ){
			case 0:
				szMode = "MUTE";
				break;
			case 1:
				szMode = "DISARM";
				break;
			case 2:
				szMode = "ARM";
				break;
			case 3:
				szMode = "SOS";
				break;
			default:
				return -2;
			}
		
			// Unlike the other requests, this one is not an APICommand to device_core. It is
			// published as a simulated RF433 notification on the event topic, with address App and
			// name ARMRemote.
			try {
				JSONObject jCmd = new JSONObject();
				jCmd.put("type","notif");  
				jCmd.put("name","RF433.valueUpdatedRaw");
				JSONObject jData = new JSONObject();
				jData.put("address", "App"); 
				jData.put("name", "ARMRemote");
				jData.put("value", szMode);
				jCmd.put("data", jData);

				// This overload publishes directly to mMqttClient, which the check above has
				// confirmed is set.
				mThreadConnect.mqttSendMessage("event/RF433.valueUpdatedRaw", jCmd.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 0 only means that publishing was attempted. A JSON or publish failure is printed and
			// still returns 0.
			nReturn = 0;
		}
		else{
			nReturn = -1;
		}

		return nReturn;
	}

	@Override
	public void kit433CallbackRegister(DeviceControl.IKit433Callback cb, int eventType) {
		// eventType 1 registers the callback once. Any other value unregisters it if it is
		// present.
		if( eventType == 1 ){
			if( !mCallbackEvent.contains(cb) ){
				mCallbackEvent.add(cb);
			}
		}
		else{
			if( mCallbackEvent.contains(cb) ){
				mCallbackEvent.remove(cb);
				
			}
		}
	}
	
	/**
	 * enable/disable gadget.
	 *
	 * @param enable: true false
	 */
	@Override
	public void kit433GadgetEnable( String kit433Gadget, 
			boolean enable ){

		if( mThreadConnect != null && mMqttClient != null ){
			long callid = SimpleFunctions.gen32bitsId();
			// The flag picks RuleManager.Enable or RuleManager.Disable for the gadget's rule. The
			// request is fire-and-forget with no callback.
			APICommand command = new APICommand(mMQTTClientID, (enable ? "RuleManager.Enable" : "RuleManager.Disable"), callid);
			command.setParam("id", kit433Gadget);
			String jRequest = APICommand.toJSONString(command);
			mThreadConnect.mqttSendMessage(jRequest);
		}			
	}
	
	@Override
	public void kit433GadgetGetEnable( String[] id, DeviceControl.IKit433Callback cb ){
		if( mThreadConnect != null && mMqttClient != null ){

			// The reply lists the arm state by ID. Keeping the requested IDs here lets the handler
			// report exactly those IDs, and an ID absent from the result counts as disabled.
			CallerMap callermap = new CallerMap();
			callermap.lCallerId = SimpleFunctions.gen32bitsId();
			callermap.callbakTo = cb;
			callermap.req = "RuleManager.GetArmInfo";
			callermap.ext2 = id;
			this.callermapAdd(callermap);

			APICommand command = new APICommand(mMQTTClientID, callermap.req, callermap.lCallerId);
			
			String jRequest = APICommand.toJSONString(command);
			mThreadConnect.mqttSendMessage(jRequest);
		}
	}
	
	@Override
	public void kit433GetCameraList( DeviceControl.IKit433Callback cb ){
		if( mThreadConnect != null && mMqttClient != null ){

			// With cb null, as from kit433PrefetchAfterConnect, the reply still passes the checks
			// and caches its result in mKit433CameraList.
			CallerMap callermap = new CallerMap();
			callermap.lCallerId = SimpleFunctions.gen32bitsId();
			callermap.callbakTo = cb;
			callermap.req = "CameraManager.List";
			callermap.ext2 = null;
			this.callermapAdd(callermap);
			
			APICommand command = new APICommand(mMQTTClientID, callermap.req, callermap.lCallerId);
			String jRequest = APICommand.toJSONString(command);
			mThreadConnect.mqttSendMessage(jRequest);			
		}
	}
	
	@Override
	public String kit433AddCamera( String ip ){
		if( mThreadConnect != null ){
			
		}
		return super.kit433AddCamera( ip );
	}
	
	/**
	 * Creates the default alarm rule for a new gadget in a background thread.
	 */
	private void kit433RuleCreate( String szKit433Id ){
		
		// The rule is built and sent on a separate thread. The siren found by getFirstSiren after
		// the last gadget list is the trigger key. With no siren known, nothing is sent.
		Thread delayThread = new Thread() {
			
			/**
			 * siren is registered?
			 * @param kit433Id
			 * @return true/false
			 */
			private boolean check01SirenId( String kit433Id ){
				return ( kit433Id != null );
			}

			@Override
			public void run() {
				
				// get the m01SirenId ..
				String m01SirenId = mSirenId;
				if( m01SirenId == null || m01SirenId.isEmpty() )
				{
					Log.d("kit433 Create rule", "no siren found");
				}
				else{
				
					///////////////////////////////////////////////////////////////////
					JSONArray ruleWeekdays = new JSONArray();
					ruleWeekdays.put("0");
					ruleWeekdays.put("1");
					ruleWeekdays.put("2");
					ruleWeekdays.put("3");
					ruleWeekdays.put("4");
					ruleWeekdays.put("5");
					ruleWeekdays.put("6");
					
					///////////////////////////////////////////////////////////////////
					JSONObject ruleTriggers = new JSONObject();
					
					// The triggers object maps the siren ID to one condition: OpenClose equal to
					// Open.
					JSONArray trigArray_1 = new JSONArray();
					JSONObject trig1_1 = new JSONObject();
					try {
						trig1_1.put("name", "OpenClose");
						trig1_1.put("op", "=");
						trig1_1.put("threshold", "Open");
						trigArray_1.put(trig1_1);
						ruleTriggers.put(m01SirenId, trigArray_1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					
					// The rule applies to the new gadget's ID. It is enabled, covers 00:00–23:59
					// on all seven weekdays, and carries a fixed title and a message that names
					// the siren.
					APICommand command = new APICommand(mMQTTClientID, "RuleManager.Add", SimpleFunctions.gen32bitsId());
					command.setParam("id", szKit433Id);

					// title
					command.setParam("title", "rule01");

					// enabled = Yes
					command.setParam("enabled", "yes");				

					// starttime : timer
					command.setParam("start", "00:00");
					command.setParam("end", "23:59");

					command.setParam("message", m01SirenId + " rule 01 is alarm!!");
					command.setParam("weekdays", ruleWeekdays);
					command.setParam("triggers", ruleTriggers);

					String jRequest = APICommand.toJSONString(command);
					// mThreadConnect is read when this thread runs, so the request is sent by
					// whatever connect thread exists at that moment.
					mThreadConnect.mqttSendMessage(jRequest);
				}
			}
		};
		delayThread.start();
		return;
	}
	
	/**
	 * RxMedia function
	 * 
	 * return DVR's setting.
	 * @param type is Type of F/W define.
	 * 
	 * @return null: unsuport. others: object. instanceof is needed.
	 */
	@Override
	public Object rxGetParam( int type, byte [] contents ) {
		
		Object structure = null;
		
		if( mJniRxMedia != null && mDvrId >= 0 ){

			byte [] reply;
			
			// With contents null the plain query is used. Otherwise the bytes are passed to
			// jniGetParam2 as extra input for the query.
			if( contents == null ){
				reply = mJniRxMedia.jniGetParam( mDvrId, type );
			}
			else{
				reply = mJniRxMedia.jniGetParam2(mDvrId, type, contents);
			}

			if( reply != null ){
				
				StructureOfRxParam.RxParamHeader rxParamHeader = StructureOfRxParam.getRxParamHeader(reply);
				
				if( rxParamHeader != null ){
					// A result is built only when the header reports result 0 and a non-empty
					// content. The reply header's type, not the requested type, picks the parser,
					// and an unknown type returns null.
					if( rxParamHeader.result == 0 && rxParamHeader.sizeContent >= 1 ){
						switch( rxParamHeader.type ){
						case StructureOfRxParam.IdxRxParamWifi:
							structure = StructureOfRxParam.toRxWifi(reply);
							break;
						case StructureOfRxParam.IdxRxParamAlarmMotion:
							structure = StructureOfRxParam.toRxAlarmMotion(reply);
							break;
						case StructureOfRxParam.IdxRxParamAlarmSensor:
							structure = StructureOfRxParam.toRxAlarmSensor(reply);
							break;
						case StructureOfRxParam.IdxRxParamEmail:
							structure = StructureOfRxParam.toRxEmail(reply);
							break;
						case StructureOfRxParam.IdxRxParamFtp:
							structure = StructureOfRxParam.toRxFtp(reply);
							break;
						case StructureOfRxParam.IdxRxParamUser:
							structure = StructureOfRxParam.toRxUser(reply);
							break;
						case StructureOfRxParam.IdxRxParamStorage:
							structure = StructureOfRxParam.toRxStorage(reply);
							break;
						case StructureOfRxParam.IdxRxParamTime:
							structure = StructureOfRxParam.toRxTime(reply);
							break;
						case StructureOfRxParam.IdxRxParam50or60:
							structure = StructureOfRxParam.toRxLiving(reply);
							break;
						case StructureOfRxParam.IdxRxParamSensorPtzPoint:
							structure = new StructureOfRxParam.RxSensorPtzPoint(reply);
							break;
						case StructureOfRxParam.IdxRxParamLight:
							structure = new StructureOfRxParam.RxLight(reply);
							break;
						case StructureOfRxParam.IdxRxParamSoundRecord:
							structure = new StructureOfRxParam.RxSoundRecord(reply);
							break;
						case StructureOfRxParam.IdxRxParamRecordParam:
							structure = new StructureOfRxParam.RxRecordParam(reply);
							break;
						case StructureOfRxParam.IdxRxParamMaintain:
							structure = new StructureOfRxParam.RxMaintain(reply);
							break;
						case StructureOfRxParam.IdxRxParamVoice:
							structure = new StructureOfRxParam.RxVoice(reply);
							break;
						case StructureOfRxParam.IdxRxParamStreamset:
							structure = new StructureOfRxParam.RxStreamset(reply);
							break;
						case StructureOfRxParam.IdxRxParamCameraset:
							structure = new StructureOfRxParam.RxCameraset(reply);
							break;
						case StructureOfRxParam.IdxRxParamSysbaseinfo:
							structure = new StructureOfRxParam.RxSysbaseinfo(reply);
							break;
						case StructureOfRxParam.IdxRxParamNetworkbaseset:
							structure = new StructureOfRxParam.RxNetworkbaseinfo(reply);
							break;
						default:
							break;
						}
					}
				}
			}
		}

		return structure;
	}

	/**
	 * Get RxMedia parameter.
	 *
	 * @param structure is instance of StructureOfRxParam subtype.
	 * @return true/false
	 */
	@Override
	public boolean rxGetParam( Object structure ) {
		// The structure's class selects the type code, and the reply fills the structure. An
		// unlisted class leaves reply null and returns false.
		boolean boolReturn = false;
		if( mJniRxMedia != null && mDvrId >= 0 ){

			byte [] reply = null;

			// ensure item to set order.
			if( structure instanceof StructureOfRxParam.RxWifi ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamWifi );
			}
			else if( structure instanceof StructureOfRxParam.RxAlarmMotion ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamAlarmMotion );
			}
			else if( structure instanceof StructureOfRxParam.RxAlarmSensor ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamAlarmSensor );
			}
			else if( structure instanceof StructureOfRxParam.RxEmail ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamEmail );
			}
			else if( structure instanceof StructureOfRxParam.RxFtp ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamFtp );
			}
			else if( structure instanceof StructureOfRxParam.RxUser ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamUser );
			}
			else if( structure instanceof StructureOfRxParam.RxHdd ){
				// RxHdd is read with the storage index, and its reply is parsed by toRxStorage
				// below.
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamStorage );
			}
			else if( structure instanceof StructureOfRxParam.RxTime ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamTime );
			}
			else if( structure instanceof StructureOfRxParam.RxLiving ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParam50or60 );
			}
			else if( structure instanceof StructureOfRxParam.RxSensorPtzPoint ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamSensorPtzPoint );
			}
			else if( structure instanceof StructureOfRxParam.RxLight ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamLight );
			}
			else if( structure instanceof StructureOfRxParam.RxSoundRecord ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamSoundRecord );
			}
			else if( structure instanceof StructureOfRxParam.RxRecordParam ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamRecordParam );
			}
			else if( structure instanceof StructureOfRxParam.RxMaintain ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamMaintain );
			}
			else if( structure instanceof StructureOfRxParam.RxVoice ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamVoice );
			}
			else if( structure instanceof StructureOfRxParam.RxStreamset ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamStreamset );
			}
			else if( structure instanceof StructureOfRxParam.RxCameraset ){
				reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamCameraset );
			}
            else if( structure instanceof StructureOfRxParam.RxSysbaseinfo ){
                    reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamSysbaseinfo );
            }
            else if( structure instanceof StructureOfRxParam.RxNetworkbaseinfo ){
                    reply = mJniRxMedia.jniGetParam( mDvrId, StructureOfRxParam.IdxRxParamNetworkbaseset );
            }
			
			if( reply != null ){
				StructureOfRxParam.RxParamHeader rxParamHeader = StructureOfRxParam.getRxParamHeader(reply);
				if( rxParamHeader != null ){
					if( rxParamHeader.result == 0 ){
						
						// An empty content counts as success only when it is the device-type
						// reply, and the caller's structure is then left as it was. An empty reply
						// of any other type returns false.
						if( rxParamHeader.sizeContent < 1 ){
							if( rxParamHeader.type == StructureOfRxParam.IdxRxParamDevice ){
								boolReturn = true;
							}
						}
						else{
							Object parsed;
							if( structure instanceof StructureOfRxParam.RxWifi ){
								parsed = StructureOfRxParam.toRxWifi( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxAlarmMotion ){
								parsed = StructureOfRxParam.toRxAlarmMotion( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxAlarmSensor ){
								parsed = StructureOfRxParam.toRxAlarmSensor( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxEmail ){
								parsed = StructureOfRxParam.toRxEmail( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxFtp ){
								parsed = StructureOfRxParam.toRxFtp( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxUser ){
								parsed = StructureOfRxParam.toRxUser( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxHdd ){
								parsed = StructureOfRxParam.toRxStorage( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxTime ){
								parsed = StructureOfRxParam.toRxTime( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxLiving ){
								parsed = StructureOfRxParam.toRxLiving( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxSensorPtzPoint ){
								parsed = new StructureOfRxParam.RxSensorPtzPoint( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxLight ){
								parsed = new StructureOfRxParam.RxLight( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxSoundRecord ){
								parsed = new StructureOfRxParam.RxSoundRecord( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxRecordParam ){
								parsed = new StructureOfRxParam.RxRecordParam( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxMaintain ){
								parsed = new StructureOfRxParam.RxMaintain( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxVoice ){
								parsed = new StructureOfRxParam.RxVoice( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxStreamset ){
								parsed = new StructureOfRxParam.RxStreamset( reply );
							}
							else if( structure instanceof StructureOfRxParam.RxCameraset ){
								parsed = new StructureOfRxParam.RxCameraset( reply );
							}
                            else if( structure instanceof StructureOfRxParam.RxSysbaseinfo ){
                                    parsed = new StructureOfRxParam.RxSysbaseinfo( reply );
                            }
                            else if( structure instanceof StructureOfRxParam.RxNetworkbaseinfo ){
                                    parsed = new StructureOfRxParam.RxNetworkbaseinfo( reply );
                            }
							else{
								return boolReturn;
							}
							// The reply is copied into the caller's structure.
							try {
								// getDeclaredFields lists only fields declared on the parsed
								// object's own class, so inherited fields are not copied.
								// setAccessible lets private fields be copied too.
								for( java.lang.reflect.Field field : parsed.getClass().getDeclaredFields() ){
									field.setAccessible( true );
									field.set( structure, field.get( parsed ) );
								}
							} catch( IllegalAccessException e ){
								return boolReturn;
							}
							boolReturn = true;
						}
					}
				}
			}
			
		}

		return boolReturn;
	}
	
	/**
	 * RxMedia function
	 * 
	 * set DVR's parameter.
	 * 
	 * @param structure is instance of StructureOfRxParam subtype.
	 * @return 19202: no RxMedia, 19203: not logged in, 19204: unknown type, others: result of RxMedia.
	 */
	@Override
	public int rxSetParam( Object structure ) {
		// The checks run in order: missing RxMedia (19202), then no login (19203), then the type.
		// 19204 remains when the object matches no listed class.
		int result = 19204;
		if( mJniRxMedia == null ){
			result = 19202;
		}
		else if( mDvrId < 0 ){
			result = 19203;
		}
		else{
			// Setting Wi-Fi takes RxWifiCurrent and setting storage takes RxHddCurrent, not the
			// RxWifi and RxHdd classes that rxGetParam fills.
			if( structure instanceof StructureOfRxParam.RxWifiCurrent ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamWifi,
						StructureOfRxParam.toByteArray((StructureOfRxParam.RxWifiCurrent) structure ) 
						);
			}
			else if( structure instanceof StructureOfRxParam.RxAlarmMotion ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamAlarmMotion,
						StructureOfRxParam.toByteArray((StructureOfRxParam.RxAlarmMotion) structure ) 
						);
			}
			else if( structure instanceof StructureOfRxParam.RxAlarmSensor ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamAlarmSensor,
						StructureOfRxParam.toByteArray((StructureOfRxParam.RxAlarmSensor) structure ) 
						);
			}
			else if( structure instanceof StructureOfRxParam.RxEmail ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamEmail,
						StructureOfRxParam.toByteArray((StructureOfRxParam.RxEmail) structure ) 
						);
			}
			else if( structure instanceof StructureOfRxParam.RxFtp ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamFtp,
						StructureOfRxParam.toByteArray((StructureOfRxParam.RxFtp) structure ) 
						);
			}
			else if( structure instanceof StructureOfRxParam.RxUser ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamUser,
						StructureOfRxParam.toByteArray((StructureOfRxParam.RxUser) structure ) 
						);
			}
			else if( structure instanceof StructureOfRxParam.RxHddCurrent ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamStorage,
						StructureOfRxParam.toByteArray((StructureOfRxParam.RxHddCurrent) structure ) 
						);
			}
			else if( structure instanceof StructureOfRxParam.RxTime ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamTime,
						StructureOfRxParam.toByteArray((StructureOfRxParam.RxTime) structure ) 
						);
			}
			else if( structure instanceof StructureOfRxParam.RxFormatHdd ){
				// Disk formatting is sent as a parameter set. Its progress comes back later
				// through onRxParamCallback under the same format type.
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamFormatHdd,
						StructureOfRxParam.toByteArray((StructureOfRxParam.RxFormatHdd) structure ) 
						);
			}
			else if( structure instanceof StructureOfRxParam.RxLiving ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParam50or60,
						((StructureOfRxParam.RxLiving) structure ).get()
						);
			}
			else if( structure instanceof StructureOfRxParam.RxSensorPtzPoint ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamSensorPtzPoint,
						((StructureOfRxParam.RxSensorPtzPoint) structure ).toByteArray()
						);
			}
			else if( structure instanceof StructureOfRxParam.RxLight ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamLight,
						((StructureOfRxParam.RxLight) structure ).toByteArray()
						);
			}
			else if( structure instanceof StructureOfRxParam.RxSoundRecord ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamSoundRecord,
						((StructureOfRxParam.RxSoundRecord) structure ).toByteArray()
						);
			}
			else if( structure instanceof StructureOfRxParam.RxRecordParam ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamRecordParam,
						((StructureOfRxParam.RxRecordParam) structure ).toByteArray()
						);
			}
			else if( structure instanceof StructureOfRxParam.RxMaintain ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamMaintain,
						((StructureOfRxParam.RxMaintain) structure ).toByteArray()
						);
			}
			else if( structure instanceof StructureOfRxParam.RxVoice ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamVoice,
						((StructureOfRxParam.RxVoice) structure ).toByteArray()
						);
			}
			else if( structure instanceof StructureOfRxParam.RxStreamset ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamStreamset,
						((StructureOfRxParam.RxStreamset) structure ).toByteArray()
						);
			}
			else if( structure instanceof StructureOfRxParam.RxCameraset ){
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						StructureOfRxParam.IdxRxParamCameraset,
						((StructureOfRxParam.RxCameraset) structure ).toByteArray()
						);
			}
            else if( structure instanceof StructureOfRxParam.RxSysbaseinfo ){
                    result = mJniRxMedia.jniSetParam(
                                    mDvrId,
                                    StructureOfRxParam.IdxRxParamSysbaseinfo,
                                    ((StructureOfRxParam.RxSysbaseinfo) structure ).toByteArray()
                                    );
            }
            else if( structure instanceof StructureOfRxParam.RxNetworkbaseinfo ){
                    result = mJniRxMedia.jniSetParam(
                                    mDvrId,
                                    StructureOfRxParam.IdxRxParamNetworkbaseset,
                                    ((StructureOfRxParam.RxNetworkbaseinfo) structure ).toByteArray()
                                    );
            }
			else if( structure instanceof StructureOfRxParam.RxParamSimpleIndex ){
				// RxParamSimpleIndex carries its own index and bytes, so any parameter type can be
				// sent without a dedicated class. It is checked last, after every dedicated class.
				result = mJniRxMedia.jniSetParam(
						mDvrId,
						((StructureOfRxParam.RxParamSimpleIndex) structure ).getIndex(),
						((StructureOfRxParam.RxParamSimpleIndex) structure ).getByteArray()
						);
			}
		}

		return result;
	}

	/**
	 * detect flag  
	 * 
	 * 1: is the gadget kit supported by the DVR?
	 * 
	 * @return is Feature supported?
	 */
	@Override
	public boolean flag(int type_flag){
		boolean bPalals = false;
		// Only flag 1 is known. It is true when RxMedia version item 3 reads "true" (case
		// ignored). Before login the text stays empty, so the result is false.
		if( type_flag == 1 ){
			
			String versionRef = "";
			if( this.mJniRxMedia != null && this.mDvrId > -1 ){
				versionRef = this.mJniRxMedia.GetVersion(3, this.mDvrId);
			}
			
			bPalals = ( versionRef.compareToIgnoreCase("true") == 0 );
		}
		return bPalals;
	}
	
	void kit433GadgetsRuleNew(){
	}
	
	int get9000Mapped(){
		return mMapped9000;
	}

	int get1883Mapped(){
		return mMapped1883;
	}

	@Override
	public int getProtocolType() {
		return DeviceControl.Protocol_Index_Sx2Tunnel_RxMedia;
	}

	@Override
	public String getAddress(){
		return mAddress;
	}

	@Override
	public String getUser(){
		return mUser;
	}

	@Override
	public String getPassword(){
		return mPassword;
	}

	@Override
	public int getPort(){
		return mPort;
	}

	@Override
	public void setAddress(String value){
		mAddress = value;
	}

	@Override
	public void setUser(String value){
		mUser = value;
	}

	@Override
	public void setPassword(String value){
		mPassword = value;
	}

	@Override
	public void setPort(int value){
		mPort = value;
	}

	@Override
	public void setToken( int tokenToBeSet ) {
		mProtocolToken = tokenToBeSet;
	}

	@Override
	public int getToken() {
		return mProtocolToken;
	}

	@Override
	public int referenceCountIncrease() {
		mReferenceCount++;
		return mReferenceCount;
	}

	@Override
	public int referenceCountDecrease() {
		// The count is held at zero, so an extra decrease cannot make it negative.
		mReferenceCount--;
		if( mReferenceCount < 0 ){
			mReferenceCount = 0;
		}
		return mReferenceCount;
	}

	/**
	 * Each helper is created once, so repeated calls are harmless. The tunnel must exist before
	 * the thread starts, because run() registers for tunnel callbacks only when mFenbevelTunnel is
	 * set.
	 */
	@Override
	public int connect() {

		// create/initialize RxMedia object
		if( mJniRxMedia == null ){
			// The helper reports login results, parameter reports and frames to this object, so
			// setDataUpdater follows init before any login can happen.
			mJniRxMedia = new JniRxMedia();
			mJniRxMedia.init();
			mJniRxMedia.setDataUpdater( this );
		}
		
		if( mJniKView == null ){
			mJniKView = new JniKView3();
		}

		if( mFenbevelTunnel == null ){

			mFenbevelTunnel = new JniSx2Tunnel();
			// The initialization result is only logged. The connect thread is started below
			// whatever it returns.
			int result =
					mFenbevelTunnel.Initialize("EvviDor P2P init by IP");

			this.mModuleVersion.infoTunnelSx2 = new DeviceControl.JarKViewModule.JarKViewModuleTunnelSx2();
			
			Log.d(TAG_DEBUG, "AgentConnect " + result );

			// Version items 2, 101 and 102 are stored in the module info, while item 1 is only
			// logged.
			this.mModuleVersion.infoTunnelSx2.valueSO
			= mFenbevelTunnel.Version( 2 );

			this.mModuleVersion.infoTunnelSx2.nameP2P
			= mFenbevelTunnel.Version(         101 );
			
			this.mModuleVersion.infoTunnelSx2.valueP2P
			= mFenbevelTunnel.Version(         102 );

			Log.d(TAG_DEBUG, "Agent info "
					+ mFenbevelTunnel.Version( 1 ) + ", "
					+ mModuleVersion.infoTunnelSx2.valueSO + ", "
					+ mModuleVersion.infoTunnelSx2.nameP2P + ", "
					+ mModuleVersion.infoTunnelSx2.valueP2P );
		}

		// create connect thread object
		if( mThreadConnect == null ){
			Log.d(TAG_DEBUG, "ThreadConnect.Start");
			// The new thread takes the current token value. disconnect() increases the token to
			// end it, and the thread clears mThreadConnect on exit so a later connect() can start
			// another.
			mThreadConnect = new ThreadConnect( mTokenOfThreadConnect );
			mThreadConnect.start();
			if( mDSN != null ){
				Log.d(TAG_DEBUG, "[Sx2Tunnel, Rx9000] dsn ok");
			}
			else{
				Log.d(TAG_DEBUG, "[Sx2Tunnel, Rx9000] dsn fail");
			}
		}

		return 0;
	}

	@Override
	public int disconnect() {
		
		if( mThreadConnect != null ){
			// connectStop increases the token, so the run loop exits at its next check and then
			// closes the session and unregisters from tunnel callbacks.
			mThreadConnect.connectStop();
			mThreadConnect.interrupt();
		}

		// release RxMedia's dvr
		if( mDvrId > -1 ){
			// Every channel up to mChannelAmount has its live stream stopped and muted before
			// logout. mDvrId -1 then marks RxMedia as logged out for every other method.
			for( int n = 0; n < mChannelAmount; n++ ){
				mJniRxMedia.liveStop(mDvrId, n);
				mJniRxMedia.liveMute(mDvrId, n, 1 );
			}
			mJniRxMedia.logoutDevice( mDvrId );
			mDvrId = -1;
		}

		// release Sx2Tunnel
		if( mFenbevelTunnel != null ){
			// The session is closed before the tunnel is deinitialized. Setting mFenbevelTunnel to
			// null makes the next connect() create and initialize a new one.
			if( mSessionId > -1 ){
				Log.d(TAG_DEBUG, "P2PTunnelAgentDisconnect " + mSessionId );
				mFenbevelTunnel.Disconnect(mSessionId);
				mSessionId = -1;
			}
			mFenbevelTunnel.DeInitialize();
			mFenbevelTunnel = null;
		}

		return 0;
	}

	@Override
	public String [] getDeviceInfo() {
		return null;
	}

	/**
	 * [ parameter ]
	 * @param ddrVideoDecoded is the video stream callback.
	 * @param nChannelIndex is the camera's channel.
	 *
	 */
	@Override
	public int liveStart(
			IDeviceDataRelay ddrVideoDecoded, 
			int nChannelIndex,
			int streamType ){
		
		// Slots 0–15 are accepted. The RxMedia stream starts here only if already logged in;
		// otherwise processLoginAction starts it after login for every slot that has a consumer.
		if( nChannelIndex < mChannels.length 
				&& nChannelIndex >= 0 ){
			if( mDvrId > -1 ){
				mJniRxMedia.liveStart(mDvrId, nChannelIndex, streamType );
			}

			// A Channel thread is created once per slot. Later calls only swap the consumer and
			// stream type while the decoder thread keeps running, and the statistics source stays
			// live.
			if( mChannels[ nChannelIndex ] == null ){
				mChannels[ nChannelIndex ] = new Channel();
				mChannels[ nChannelIndex ].mChannelIndex = nChannelIndex;
				mChannels[ nChannelIndex ].ddrVideo = ddrVideoDecoded;
				mChannels[ nChannelIndex ].mVideoStatistics.source = VideoStatistics.SourceLive;
				mChannels[ nChannelIndex ].mVideoStatistics.channel = nChannelIndex;
				mChannels[ nChannelIndex ].mStreamType = streamType;
				mChannels[ nChannelIndex ].start();
			}
			else{
				mChannels[ nChannelIndex ].mChannelIndex = nChannelIndex;
				mChannels[ nChannelIndex ].ddrVideo = ddrVideoDecoded;	
				mChannels[ nChannelIndex ].mStreamType = streamType;
			}
		}
		return 0;
	}

	/**
	 * Stop the DVR's stream.
	 */
	@Override
	public void liveStop( int nChannelIndex ){

		// Clearing ddrVideo ends the Channel thread's loop once any running decode finishes, and
		// the thread then destroys its decoder. The slot is freed at once, so a new liveStart
		// creates a new thread.
		if( nChannelIndex < mChannels.length && nChannelIndex >= 0 ){
			if( mChannels[nChannelIndex] != null ){
				if( mDvrId > -1 ){
					Log.d(TAG_DEBUG, "liveStop(" + mDvrId + ", " + nChannelIndex + ")" );
					mJniRxMedia.liveStop(mDvrId, nChannelIndex);
				}
				mChannels[nChannelIndex].ddrVideo = null;
				mChannels[nChannelIndex] = null;
			}
		}
	}
	
	/**
	 * Record live video to a file.
	 * 
	 * @param channel is index of channels.
	 * 
	 * @param filename is file's name to store.
	 */
	@Override
	public void liveRecord( int channel, String filename ){
		// This only arms the channel. Re-encoding starts on the next decoded frame in decodeReal,
		// so nothing is written while no frames arrive.
		if( channel < mChannels.length
				&& channel >= 0 ){
            		if( mChannels[channel] != null ){
            			mChannels[channel].record( filename );
               }
		}
	}
	
	/**
	 * Stop recording live video.
	 * 
	 * @param channel is index of channels.
	 */
	@Override
	public void liveRecordStop( int channel ){
		// Only a recording past step 1 is stopped. A start that was requested but not yet applied
		// stays pending.
		if( channel < mChannels.length
				&& channel >= 0 ){
            		if( mChannels[channel] != null ){
            			mChannels[channel].recordStop();
               }
		}
	}
	
	/**
	 * Switch the DVR's audio.
	 *
	 * @param nAudioCommand 0: stop, 1: listen, 2: speak, 3: talk.
	 *
	 * @return 19405: ok, 19402: talk not started, 19404: unsupported, 19406: not done.
	 */
	@Override
	public int audioSwitch(
			int nChannelIndex,
			int nAudioCommand,
			int typeOfStream) {
		
		// 19406 remains when the DVR is not logged in or the channel index is not below
		// mChannelAmount.
		int nReturn = 19406;

		switch( nAudioCommand ){
		// Mute silences the channel, turns RxMedia audio output off with (-1, -1, 0) and stops
		// two-way talk. Microphone capture is stopped even when not logged in.
		case DeviceControl.Audio_Mode_Mute:
			if( mDvrId > -1
					&& nChannelIndex < mChannelAmount ){
				Log.d(TAG_DEBUG, "mute " + nChannelIndex);
				mJniRxMedia.liveMute( mDvrId, nChannelIndex, 1 );
				mJniRxMedia.audioJniSwitch(-1, -1, 0 );
				mJniRxMedia.stopDualTalk( mDvrId );
				nReturn = 19405;
			}
			
			if( mAudioRecorderRx960 != null ){
				mAudioRecorderRx960.stop();
				mAudioRecorderRx960 = null;
			}
			
			break;
		// Listen unmutes the channel, routes its audio for the given stream type, stops two-way
		// talk, and stops any microphone capture.
		case DeviceControl.Audio_Mode_Listen:
			Log.d(TAG_DEBUG, "stopDualTalk(listen, " + mDvrId + ")" );
			if( mDvrId > -1
					&& nChannelIndex < mChannelAmount ){
				mJniRxMedia.liveMute( mDvrId, nChannelIndex, 0 );
				mJniRxMedia.audioJniSwitch( mDvrId, nChannelIndex, typeOfStream );
				mJniRxMedia.stopDualTalk( mDvrId );
				nReturn = 19405;
			}
			if( mAudioRecorderRx960 != null ){
				mAudioRecorderRx960.stop();
				mAudioRecorderRx960 = null;
			}
			break;
		// Speak first turns incoming audio off, then starts two-way talk. Only a result of 1
		// starts microphone capture, whose encoded frames reach the DVR through onAudioCaptured;
		// any other result returns 19402.
		case DeviceControl.Audio_Mode_Speak:
			if( mDvrId > -1
					&& nChannelIndex < mChannelAmount ){
				mJniRxMedia.audioJniSwitch(-1, -1, 0 );
				int startOK = mJniRxMedia.startDualTalk( mDvrId );
				Log.d(TAG_DEBUG, "startDualTalk(speak result = " + startOK + ", " + mDvrId + ")" );
				if( startOK == 1 ){
					if( mAudioRecorderRx960 == null ){
						mAudioRecorderRx960 = new AudioRecorderRx960();
						mAudioRecorderRx960.start(this);
					}
					nReturn = 19405;
				}
				else{
					nReturn = 19402;
				}
			}
			break;
		// Talk is like speak but leaves incoming audio as it is, so both directions can run
		// together.
		case DeviceControl.Audio_Mode_Talk:
			if( mDvrId > -1
					&& nChannelIndex < mChannelAmount ){
				int startOK = mJniRxMedia.startDualTalk( mDvrId );
				Log.d(TAG_DEBUG, "startDualTalk(talk result = " + startOK + ", " + mDvrId + ")" );
				if( startOK == 1 ){
					if( mAudioRecorderRx960 == null ){
						mAudioRecorderRx960 = new AudioRecorderRx960();
						mAudioRecorderRx960.start(this);
					}
					nReturn = 19405;
				}
				else{
					nReturn = 19402;
				}
			}
			break;
		default:
			nReturn = 19404;
			break;
		}

		return nReturn;
	}
	
	@Override
	public int remoteFileSearch(
			int nSecondsTimeout, 
			int [] naChannelList, 
			int nType, 
			long lTimeStart, 
			long lTimeStop ){

		// Only the first listed channel and the calendar day of lTimeStart are searched. The
		// result arrives later as a day-search-done message in ViewInfoUpdate, which passes it to
		// mRFL, and 0 is returned at once.
		if( mDvrId > -1 ){

			Calendar calendarTimeStart = Calendar.getInstance();
			calendarTimeStart.setTimeInMillis( lTimeStart );

			mChannelToSearchFile = naChannelList[0];

			// Calendar months start at zero, so one is added: a start time in March is sent as
			// month 3.
			mJniRxMedia.searchDay(
					mDvrId,
					mChannelToSearchFile,
					calendarTimeStart.get(Calendar.YEAR) + 0,
					calendarTimeStart.get(Calendar.MONTH) + 1,
					calendarTimeStart.get(Calendar.DAY_OF_MONTH) + 0,
					0x00000003
					);
		}
		return 0;
	}

	@Override
	public int remoteFilePlay( 
			IDeviceDataRelay jvd, 
			int nChannelIndex,
			int typeOfStream,
			byte [] timePlay ){

		Log.d(TAG_DEBUG, mChannelAmount + " remoteFilePlay(" + mDvrId + ", " + nChannelIndex + ")" );

		if( mDvrId > -1
				&& nChannelIndex < mChannelAmount
				&& nChannelIndex > -1 ){

			// Playback channels are not droppable, so decodeAdd decodes each frame at once on the
			// callback thread. The Channel thread only idles until the consumer is cleared.
			if( mChannels[nChannelIndex] == null ){
				mChannels[nChannelIndex] = new Channel();
				mChannels[nChannelIndex].ddrVideo = jvd;
				mChannels[nChannelIndex].mChannelIndex = nChannelIndex;
				mChannels[nChannelIndex].mDropable = false;
				mChannels[nChannelIndex].mVideoStatistics.channel = nChannelIndex;
				mChannels[nChannelIndex].mVideoStatistics.source = VideoStatistics.SourcePlay;
				mChannels[nChannelIndex].start();
				Log.d(TAG_DEBUG, "remoteFilePlay starts video decoding thread");
			}

			// The start time is read from timePlay as an STimeDay, and the end is always 23:59:59
			// of that day.
			AVIOCTRLDEFs.STimeDay iotctime = new AVIOCTRLDEFs.STimeDay( timePlay );

			int ir = mJniRxMedia.playStart(
					mDvrId,
					nChannelIndex,
					iotctime.year,
					iotctime.month,
					iotctime.day,
					iotctime.hour,
					iotctime.minute,
					iotctime.second,
					23,
					59,
					59
					);

			// Playback audio is unmuted and routed with stream type 2.
			mJniRxMedia.playMute( mDvrId, nChannelIndex, 0 );
			mJniRxMedia.audioJniSwitch( mDvrId, nChannelIndex, 2 );
			Log.d(TAG_DEBUG, ir
					+ " = remoteFilePlay("
					+ iotctime.year + ", "
					+ iotctime.month + ", "
					+ iotctime.day + ", "
					+ iotctime.hour + ", "
					+ iotctime.minute + ", "
					+ iotctime.second + ")" );
		}
		return 0;
	}
	
	/**
	 * 258: play stop, 32767: stream end. Others are ignored.
	 */
	@Override
	public int remoteFilePlayControl( int nChannelIndex, int command ){

		// Stop and end share one teardown. Dropping the consumer lets the decoder thread end;
		// playback is then stopped and muted and audio output turned off. Other commands are
		// ignored, and 0 is returned in all cases.
		switch( command ){
		case DeviceControl.PLAY_CONTROL_stop:
		case DeviceControl.PLAY_CONTROL_end:
			if( DeviceControl.PLAY_CONTROL_end == command ){
				Log.d(TAG_DEBUG, "Play end - stopping decoder");
			}
			else{
				Log.d(TAG_DEBUG, "Play stop - stopping decoder");
			}
			if( mChannels[nChannelIndex] != null ){
				mChannels[nChannelIndex].ddrVideo = null;
				mChannels[nChannelIndex] = null;
			}
			if( DeviceControl.PLAY_CONTROL_end == command ){
				Log.d(TAG_DEBUG, "Play end - removing play data");
			}
			else{
				Log.d(TAG_DEBUG, "Play stop - removing play data");
			}
			if( mDvrId > -1
					&& nChannelIndex > -1
					&& nChannelIndex < mChannelAmount ){
				mJniRxMedia.playStop(  mDvrId, nChannelIndex   );
				mJniRxMedia.playMute(  mDvrId, nChannelIndex, 1 );
				mJniRxMedia.audioJniSwitch( -1, -1, 0 );
			}
			if( DeviceControl.PLAY_CONTROL_end == command ){
				Log.d(TAG_DEBUG, "Play end process complete");
			}
			else{
				Log.d(TAG_DEBUG, "Play stop process complete");
			}
			break;
		default:
			break;
		}
		
		return 0;
	}
	
	@Override
	public int remoteFilePlaySeek( int nChannelIndex, byte []byData ){
		if( mJniRxMedia != null ){
			if( mDvrId > -1 ){
				// Layout read here: a little-endian year in bytes 0–1, month in 2, day in 3, and
				// start hour, minute and second in 5, 6 and 7. Byte 4 is skipped, and the seek
				// always runs to 23:59:59.
				int nYear = ByteArrayConverter.le2short(byData, 0);
				int nMonth = byData[2];
				int nDay = byData[3];
				int nHourStart = byData[5];
				int nMinuteStart = byData[6];
				int nSecondStart = byData[7];
				int nHourStop =  23;
				int nMinuteStop = 59;
				int nSecondStop = 59;
				mJniRxMedia.playSeek(
						mDvrId,
						nChannelIndex,
						nYear,
						nMonth,
						nDay,
						nHourStart,
						nMinuteStart,
						nSecondStart,
						nHourStop,
						nMinuteStop,
						nSecondStop );
			}
		}
		// -1 is returned even when the seek request is sent.
		return -1;
	}
	
	/**
	 * Retrieve Video Frame Loss state
	 *
	 * @param nSource usually live/remote playback
	 *
	 * @return null or video-info
	 */
	@Override
	public VideoStatistics videoStatistics(
			int nSource, 
			int nChannelIndex ){
		VideoStatistics videoStatistics = null;
		
		// Statistics are returned only when the slot's source matches nSource. A live query on a
		// slot used for playback therefore gets null, as does an empty slot.
		if( nChannelIndex >= 0
				&& nChannelIndex < mChannels.length
				&& mChannels[nChannelIndex] != null ){
			
			if( nSource == mChannels[ nChannelIndex ].mVideoStatistics.source ){
				
				if( mChannels[ nChannelIndex ].mChannelIndex == nChannelIndex ){

					// The state field is refreshed with the current connect progress on every
					// call, so callers see progress and frame counters together.
					mChannels[ nChannelIndex ].mVideoStatistics.state = mProgressOfConnect;
					mChannels[ nChannelIndex ].mVideoStatistics.type = VideoStatistics.TypeDDNSorIP;
					
					// Session mode 2 is reported as LAN, 0 as P2P, 1 as relay, and anything else
					// as 0.
					if( mSessionInfo.Mode == 2 ){
						mChannels[ nChannelIndex ].mVideoStatistics.network = VideoStatistics.NetworkLan;
					}
					else if( mSessionInfo.Mode == 0 ){
						mChannels[ nChannelIndex ].mVideoStatistics.network = VideoStatistics.NetworkP2P;
					}
					else if( mSessionInfo.Mode == 1 ){
						mChannels[ nChannelIndex ].mVideoStatistics.network = VideoStatistics.NetworkRelay;
					}
					else{
						mChannels[ nChannelIndex ].mVideoStatistics.network = 0;
					}
					
					videoStatistics = mChannels[ nChannelIndex ].mVideoStatistics;
				}
			}
		}
	
		return videoStatistics;
	}

	/**
	 * PTZ control
	 *
	 * @param nCommand 0 stops the last PTZ command.
	 *
	 * @return 0: ok, -1: bad channel, -2: not logged in, -3: unsupported command.
	 */
	@Override
	public int ptzControl(
			int nChannelIndex,
			int nCommand, 
			int nSpeed ) {
		
		// The channel range is checked first, then the login. An unknown command returns -3
		// without sending anything.
		int result = 0;
		
		if( nChannelIndex < 0 ){
			result = -1;
		}
		else if( nChannelIndex >= mChannelAmount ){
			result = -1;
		}
		else if( mDvrId < 0 ){
			result = -2;
		}
		else{
			
			switch( nCommand ){
			case DeviceControl.PTZ_COMMAND_Stop:
				// Stop resends the last movement command with speed 0 and a final argument of 1.
				// With no earlier command nothing is sent. mPtzLastCmd is kept, so a second stop
				// repeats it.
				if( mPtzLastCmd > -1 ){
					this.mJniRxMedia
					.ptzControl( mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 1 );
				}
				break;
			case DeviceControl.PTZ_COMMAND_PointSet:
				// Point set and point goto pass nSpeed in the fourth argument, while direction
				// moves pass 0 there.
				mPtzLastCmd = 91;
				mJniRxMedia
				.ptzControl( mDvrId, nChannelIndex, mPtzLastCmd, nSpeed, 50, 0 );
				break;
			case DeviceControl.PTZ_COMMAND_Down:
				mPtzLastCmd = 2;
				mJniRxMedia
				.ptzControl( mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0 );
				break;
			case DeviceControl.PTZ_COMMAND_PointGoto:
				mPtzLastCmd = 93;
				mJniRxMedia
				.ptzControl( mDvrId, nChannelIndex, mPtzLastCmd, nSpeed, 50, 0 );
				break;
			case DeviceControl.PTZ_COMMAND_Left:
				mPtzLastCmd = 3;
				mJniRxMedia
				.ptzControl( mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0 );
				break;
			case DeviceControl.PTZ_COMMAND_Right:
				mPtzLastCmd = 4;
				mJniRxMedia
				.ptzControl( mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0 );
				break;
			case DeviceControl.PTZ_COMMAND_Up:
				mPtzLastCmd = 1;
				mJniRxMedia
				.ptzControl( mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0 );
				break;
			default:
				return -3;
			}
		}
		return result;
	}

	public void tunnelSetAPI( P2PTunnelAPIs mSXAPIs ){
	}

	private void logTunnelFails( String prefix, int nReturn ){
		
		// Writes the tunnel constant name for a known return code, and just the number for any
		// other code.
		switch( nReturn ){
		case P2PTunnelAPIs.TUNNEL_ER_OS_RESOURCE_LACK:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_OS_RESOURCE_LACK (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_INVALID_ARG:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_INVALID_ARG (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_AGENT_NOT_SUPPORT:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_AGENT_NOT_SUPPORT (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_EXCEED_MAX_SESSION:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_EXCEED_MAX_SESSION (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_LOGIN_FAILED:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_LOGIN_FAILED (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_FAILED_SETUP_CONNECTION:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_FAILED_SETUP_CONNECTION (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_NETWORK_UNREACHABLE:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_NETWORK_UNREACHABLE (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_DEVICE_NOT_LISTENING:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_DEVICE_NOT_LISTENING (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_DEVICE_NOT_ONLINE:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_DEVICE_NOT_ONLINE (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_UID_NOT_SUPPORT_RELAY:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_UID_NOT_SUPPORT_RELAY (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_UID_NO_PERMISSION:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_UID_NO_PERMISSION (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_UID_UNLICENSE:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_UID_UNLICENSE (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_INVALID_SID:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_INVALID_SID (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_EXCEED_MAX_LEN:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_EXCEED_MAX_LEN (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_AUTH_FAILED:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_AUTH_FAILED (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_ALREADY_INITIALIZED:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_ALREADY_INITIALIZED (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_DISCONNECTED:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_DISCONNECTED (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_ALREADY_CONNECTED:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_ALREADY_CONNECTED (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_FAIL_CREATE_THREAD:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_FAIL_CREATE_THREAD (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_LISTEN_LOCAL_SERVICE:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_LISTEN_LOCAL_SERVICE (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_BIND_LOCAL_SERVICE:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_BIND_LOCAL_SERVICE (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_EXCEED_MAX_SERVICE:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_EXCEED_MAX_SERVICE (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_NOT_INITIALIZED:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_NOT_INITIALIZED (" + nReturn + ")");
			break;
		case P2PTunnelAPIs.API_ER_ANDROID_NULL:
			Log.d(TAG_DEBUG, prefix + " returns API_ER_ANDROID_NULL (" + nReturn + ")");
			break;
		case 0:
			Log.d(TAG_DEBUG, prefix + " returns TUNNEL_ER_NoERROR (" + nReturn + ")");
			break;
		default:
			Log.d(TAG_DEBUG, prefix + " returns (" + nReturn + ")");
			break;
		}
	}

	/**
	 * Handles the RxMedia login result and reports the connect state.
	 *
	 * @param msg_return login result.
	 * @param dvr_id is DVR's assigned id.
	 */
	void processLoginAction(
			int msg_type, 
			int msg_return,
			int dvr_channel_total, 
			int dvr_id,
			int nChannelIndex ){

		// Success and plain failure are used only when dvr_id matches mDvrId, which connectRxMedia
		// sets after loginDevice. Password and user-name failures are reported without that check.
		if( msg_return == RxPlayInfo.NetMsgLoginSuccess.getValue() ){
			Log.d(TAG_DEBUG, "process login action(success)");
			if( mDvrId == dvr_id ){

				// On success the progress becomes 3 and the channel count is refreshed. Every slot
				// with a consumer has its stream started, which covers liveStart calls made before
				// login.
				mProgressOfConnect = 3;
				mChannelAmount = mJniRxMedia.getChannelNum(mDvrId);
				Log.d(TAG_DEBUG, "channel amount = " + mChannelAmount);
				for( int nCameraIndex = 0; nCameraIndex < mChannels.length; nCameraIndex++ ){
					if( mChannels[nCameraIndex] != null ){
						
						if( mChannels[nCameraIndex].ddrVideo != null ){
							mJniRxMedia.liveStart(mDvrId, mChannels[nCameraIndex].mChannelIndex, mChannels[nCameraIndex].mStreamType);
						}
					}
				}
				if( mDSN != null ){
					mDSN.dsnDeviceStateChanged(
							mProtocolToken,
							mProgressOfConnect
							);
				}
				
				// Version item 2 is kept as the DVR version, and item 1 is only logged.
				this.mVersionDVR = this.mJniRxMedia.GetVersion(2, mDvrId);
				Log.d(TAG_DEBUG, "RSIONetKG " + this.mJniRxMedia.GetVersion(1, 0));

				// Version item 3 reading "true" means the DVR carries the gadget kit, so the MQTT
				// port is mapped if no client exists yet. Otherwise any existing client is
				// disconnected and dropped, so the kit433 methods stop sending.
				String versionRef = this.mJniRxMedia.GetVersion(3, mDvrId);
				boolean bSupportedPalals = ( versionRef.compareToIgnoreCase("true") == 0 );
				if( bSupportedPalals ){
					if( mMqttClient == null && mThreadConnect != null ){
						mThreadConnect.palasStart();
					}
				}
				else if( mMqttClient != null ){
					try {
						mMqttClient.disconnect();
					} catch (MqttException e) {
						e.printStackTrace();
					}
					mMqttClient = null;
				}
				
				String versionMQTT = this.mJniRxMedia.GetVersion( 4, mDvrId );
				Log.d(TAG_DEBUG, versionMQTT );
			}
		}
		else if( msg_return == RxPlayInfo.NetMsgLoginFail.getValue() ){
			Log.d(TAG_DEBUG, "process login action(fail)");
			if( mDvrId == dvr_id ){
				mProgressOfConnect = -1;
				if( mDSN != null ){
					mDSN.dsnDeviceStateChanged(
							mProtocolToken,
							-1
							);
				}
			}
		}
		else if( msg_return == RxPlayInfo.NetMsgLoginFailPassword.getValue() ){
			// A wrong password reports -6 and a wrong user name reports -5. The run loop's default
			// branch then ends the connect thread.
			mProgressOfConnect = -6;
			if( mDSN != null ){
				mDSN.dsnDeviceStateChanged(
						mProtocolToken,
						mProgressOfConnect
						);
			}
		}
		else if( msg_return == RxPlayInfo.NetMsgLoginFailUsername.getValue() ){
			mProgressOfConnect = -5;
			if( mDSN != null ){
				mDSN.dsnDeviceStateChanged(
						mProtocolToken,
						mProgressOfConnect
						);
			}
		}
	}

	@Override
	public void viewUpdate( int on, int dvrChannel ){
	}

	@Override
	public void ViewInfoUpdate(
			int 
			msg_type, 
			int msg_return, 
			int dvr_channel_total, 
			int dvr_id,
			int nChannelIndex ){
		Log.d(TAG_DEBUG, "Rx ViewInfoUpdate(" + msg_type + ", " + msg_return + ", " + dvr_channel_total + ", " + dvr_id + ", " + nChannelIndex + ")" );

		// Type 0 carries login results. Of the other types, only the day-search-done type is acted
		// on: it fetches the day's detail for mChannelToSearchFile and passes it to mRFL.
		if( msg_type == 0 ){
			processLoginAction( msg_type, msg_return, dvr_channel_total, dvr_id, nChannelIndex );
		}
		else if( msg_type != 1
				&& msg_type != 2
				&& msg_type != RxPlayInfo.NetMsgSearchMonthDone.getValue()
				&& msg_type == RxPlayInfo.NetMsgSearchDayDone.getValue() ){
			Log.d(TAG_DEBUG, "Searh Day done");
			if( mDvrId > -1 && mRFL != null ){
				SearchChannelObject[] rset =
						mJniRxMedia.searchDayDetail(mDvrId, mChannelToSearchFile);
				Log.d(TAG_DEBUG, "return the search result");
				if( mRFL != null ){
					mRFL.rflFound(rset);
				}
			}
		}
	}
	
	@Override
	public void dataNativeToJava(
			byte[] arrayList,
			int dvr_id, 
			int channel,
			int frameType,
			int frameInfobyData){
		
		// Frames are queued only for the logged-in DVR and an existing channel slot. The frame
		// info takes the frame-number place, and the frame time is 0.
		if( mDvrId == dvr_id ){
			if( mDvrId > -1 ){
				if( channel >= 0 && channel < mChannels.length ){
					if( mChannels[channel] != null ){
						mChannels[channel].decodeAdd( arrayList, frameType, frameInfobyData, 0 );
					}
				}
			}
		}
	}

	@Override
	public DeviceControl.DeviceStatistics deviceStatistics() {
		// The tunnel mode stored by onSx2TunnelInfo is narrowed to a byte on each call.
		mDeviceStatistics.connectType = (byte) mTunnelInfo.mode;
		return mDeviceStatistics;
	}

	@Override
	public void onRxParamCallback(byte[] content) {
		if( content != null ){
			
			JSONObject jsonObject;
			
			// The first 16 bytes hold the header, so every payload offset below starts at 16.
			StructureOfRxParam.RxParamHeader rph = StructureOfRxParam.getRxParamHeader(content);
			// Type 19999 carries debug text of sizeContent bytes, which is only logged.
			if( rph.type == 19999 ){
				if( rph.sizeContent == 0 ){
					Log.d(TAG_DEBUG, "onDebug() content == null");
				}
				else{
					Log.d(TAG_DEBUG, "onDebug() content == " + ByteArrayConverter.substring(content, 16, rph.sizeContent));
				}
			}
			else if( rph.type == StructureOfRxParam.IdxRxParamFormatHdd ){
				if( mKViewHandler != null ){
					try {
						jsonObject = new JSONObject();
						// Byte 18 is sent as status and byte 17 as progress, as one JSON object
						// for each handler.
						jsonObject.put("status", content[16+2]);
						jsonObject.put("progress", content[16+1]);
					    String szJSON = jsonObject.toString();
					    if( szJSON != null ){
					    	for( DeviceControl.IKViewHandler kviewHandler : mKViewHandler ){
					    		kviewHandler.iKViewHandler(DeviceControl.IKViewHandler.ID_ERASEHD_Rx, szJSON);
					    	}
					    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else if( rph.type == StructureOfRxParam.IdxRxParamFWUpgradeCheck ){
				if( mKViewHandler != null ){
					try {
						jsonObject = new JSONObject();
	                    // Payload: a little-endian int update flag at offset 16, the file size at
	                    // 20, and a 128-byte version text from 24.
	                    jsonObject.put("update", ByteArrayConverter.le2int(content, 16));
	                    jsonObject.put("filesize", ByteArrayConverter.le2int(content, 16+4));
	                    jsonObject.put("version", ByteArrayConverter.substring(content, ( 16 + 8 ), 128));
					    String szJSON = jsonObject.toString();
					    Log.d("onRxParamCallback()", szJSON);
					    if( szJSON != null ){
					    	for( DeviceControl.IKViewHandler kviewHandler : mKViewHandler ){
					    		kviewHandler.iKViewHandler(DeviceControl.IKViewHandler.ID_FWUpgrade_Check, szJSON);
					    	}
					    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else if( rph.type == StructureOfRxParam.IdxRxParamFWUpgradeNow ){
				if( mKViewHandler != null ){
					
					// The upgrade status report is parsed by RxFWUpgradeRpt. An empty JSON result
					// is not forwarded.
					StructureOfRxParam.RxFWUpgradeRpt fwUpgradeRpt = new StructureOfRxParam.RxFWUpgradeRpt();
					fwUpgradeRpt.fromByteArray(content);
					
					String szJSON = fwUpgradeRpt.toJSON();
					if( !szJSON.isEmpty() ){
						Log.d("onRxParamCallback() FW upgrade now", szJSON);
						for( DeviceControl.IKViewHandler kviewHandler : mKViewHandler ){
				    		kviewHandler.iKViewHandler(DeviceControl.IKViewHandler.ID_FWUpgrade_Status, szJSON);
				    	}
					}
				}
			}
			else{
				Log.d("onRxParamCallback()", "unknown type " + rph.type);
			}
		}
	}
	
	@Override
	public int kviewHandlerAdd( DeviceControl.IKViewHandler kviewHandler ){

		// Duplicates are ignored, and 0 is returned either way.
		if( !mKViewHandler.contains(kviewHandler) ){
			mKViewHandler.add(kviewHandler);
		}
		
		return 0;
	}

	@Override
	public void kviewHandlerRemove( DeviceControl.IKViewHandler kviewHandler ){
		mKViewHandler.remove( kviewHandler );
	}

	@Override
	public int onAudioCaptured(
			int sampleRate,
			int channnelConfig,
			int audioFormat,
			int sizeEncoded,
			byte[] encoded) {
		// Encoded microphone data goes to the DVR only while it is logged in; otherwise it is
		// dropped.
		if( mDvrId > -1 ){
			if( mJniRxMedia != null ){
				mJniRxMedia.sendRecordData(encoded, sizeEncoded, mDvrId);
			}
		}
		return 0;
	}

	@Override
	public void onRxVideoFrameData(
			int dvr_id,
			int channel, 
			int frame_type,
			int frame_number,
			long lFrameInfobyData,
			byte[] byHeaderRx, 
			byte[] byRGB) {
		// Same checks as dataNativeToJava, but here the frame number and frame time come from the
		// callback, so frame-order checks and timestamps work.
		if( mDvrId == dvr_id ){
			if( mDvrId > -1 ){
				if( channel >= 0 && channel < mChannels.length ){
					if( mChannels[channel] != null ){
						mChannels[channel].decodeAdd(
								byRGB,
								frame_type,
								frame_number,
								lFrameInfobyData
								);
					}
				}
			}
		}
	}

	private void kit433PrefetchAfterConnect(){
		// Runs after the MQTT subscriptions are set up, so the replies reach this client. Both
		// requests go without callbacks and only fill the cached version and camera list.
		kit433GetVersionFW();
		kit433GetCameraList(null);
	}

	/**
	 * Filled by onSx2TunnelInfo for this device. Its mode feeds deviceStatistics.
	 */
	private class Sx2TunnelInfo {
		public String local;
		public int mode;
		public String remote;
		public int timealive;
		public String wan;
	}

	/**
	 * Connect thread: drives the tunnel connect and receives tunnel callbacks.
	 */
	class ThreadConnect extends Thread implements JniSx2Tunnel.Sx2TunnelCallback {

		/**
		 * Is user stop? Set before stopping the thread from outside.
		 */
		private boolean mIsUserStop = false;

		/**
		 * The thread runs while this token matches mTokenOfThreadConnect.
		 */
		private int mTokenOfThisThread = -1;

		ThreadConnect( int token ){
			mTokenOfThisThread = token;
		}
		
		void connectRxMedia(){

			if( mTokenOfThisThread == mTokenOfThreadConnect ){

				mProgressOfConnect = 2;
				Log.d(TAG_DEBUG, "connectRxMedia() prepare loginDevice");
				int idRx = mJniRxMedia.loginDevice(
						"127.0.0.1",
						String.valueOf(get9000Mapped()),
						getUser(),
						getPassword(),
						getAddress(),
						0
						);

				// A negative ID sets progress -1, which the run loop's default branch turns into a
				// stop.
				if( idRx < 0 ){
					mProgressOfConnect = -1;
					Log.d(TAG_DEBUG, "connectRxMedia() fail to loginDevice " + idRx);
				}
				else{
					
					mDvrId = mJniRxMedia.getDvrId( getAddress() );
					Log.d(TAG_DEBUG, "connectRxMedia() dvr id = " + mDvrId);
				}
			}
			else{
				// A thread whose token is stale reports -1 instead of logging in.
				Log.d(TAG_DEBUG, "connectRxMedia() token missmatch");
				mProgressOfConnect = -1;
			}

			if( mDSN != null ){
				mDSN.dsnDeviceStateChanged(
						mProtocolToken, 
						mProgressOfConnect 
						);
			}
		}
		
		void connectStart(){
			// tunnel connect.
			mProgressOfConnect = 1;
			if( mDSN != null ){
				mDSN.dsnDeviceStateChanged(
						mProtocolToken,
						mProgressOfConnect
						);
			}
			
			Log.d(TAG_DEBUG, "[ProtocolSx2TunnelRxMedia] Agent Connect before");

			mFenbevelTunnel.Connect(
					getAddress(), // uid
					getUser(), // user
					getPassword(), // pass
					"0123456789ABCDEF"
					);
			
			Log.d(TAG_DEBUG, "[ProtocolSx2TunnelRxMedia] Agent Connect after");
		}

		/**
		 * Every request goes to topic device_core. With no client the message is only logged, so
		 * the caller gets no error.
		 */
		void mqttSendMessage(String message) {
			try {
				if( mMqttClient != null ){
				    MqttMessage mqttMsg = new MqttMessage(message.getBytes());
					mMqttClient.publish("device_core", mqttMsg);
				}
				else{
					Log.d(TAG_DEBUG, "mqttClient == null" + "\r\n" + message);
				}
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Publishes to the given topic without checking the client, so callers must make sure
		 * mMqttClient is set.
		 */
		void mqttSendMessage( String topic, String event ) {
			try {
			    MqttMessage mqttMsg = new MqttMessage( event.getBytes() );
				mMqttClient.publish( topic, mqttMsg );
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
		
		void connectStopOutside(){
			// Marks a user stop, then increases the token like connectStop.
			mIsUserStop = true;
			mTokenOfThreadConnect++;
		}

		void connectStop(){
			// Every thread whose token no longer matches leaves its loop at its next check.
			mTokenOfThreadConnect++;
		}
		
		@Override
		public void run() {
			super.run();

			/**
			 * delay for tracking.
			 */
			final int MAX_DELAY_OF_RESULT = 40;
			// The counter starts at the limit, so the first pass acts at once instead of waiting
			// 40 ticks.
			int nCountOfDelay = MAX_DELAY_OF_RESULT;
			
			mProgressOfConnect = 0;

			if( mFenbevelTunnel != null ){
				// Registration routes tunnel callbacks to this thread. It is removed after the
				// loop ends.
				JniSx2Tunnel.reportAdd(this);
			}

			// Each idle tick sleeps 25 ms, so a state is rechecked about once a second (40 ticks).
			// Progress 0 starts the tunnel; 1, 2 and 3 wait for callbacks; -4 retries only after
			// the counter passes 400; any other value ends the thread so the user can retry.
			while( mTokenOfThisThread == mTokenOfThreadConnect ){
				
				nCountOfDelay++;
				
				if( nCountOfDelay > MAX_DELAY_OF_RESULT ){
					switch( mProgressOfConnect ){
					case 0:
						// tunnel connect.
						nCountOfDelay = 0;
						this.connectStart();
						break;
					case 1:
						// tunnel connecting.
						nCountOfDelay = 0;
						break;
					case 2:
						// rx9000 connecting.
						nCountOfDelay = 0;
						break;
					case 3:
						// all connected.
						nCountOfDelay = 0;
						break;
					case -4:
						// retry the tunnel connect after a longer delay.
						if( nCountOfDelay > MAX_DELAY_OF_RESULT*10 ){
							nCountOfDelay = 0;
							this.connectStart();
						}
						else{
							SimpleFunctions.sleepII(25);
						}
						break;
					default:
						// stop and let user retry.
						nCountOfDelay = 0;
						this.connectStop();
						break;
					}
				}
				else{
					SimpleFunctions.sleepII(25);
				}
			}

			Log.d(TAG_DEBUG, "[run] exit");

			// The session is closed and mThreadConnect cleared on exit, so connect() can start a
			// new thread later.
			JniSx2Tunnel.reportDel(this);
			if( mFenbevelTunnel != null ){
				if( mSessionId >= 0 ){
					mFenbevelTunnel.Disconnect( mSessionId );
					mSessionId = -1;
				}
			}

			mThreadConnect = null;
		}

		int portRandom(){
			// A local port from 30000 to 49999 inclusive: nextInt returning 0 gives 30000, and
			// 19999 gives 49999.
			return
					( ( new Random() ).nextInt( 20000 ) + 30000 ) ;
		}

		/**
		 * Asks the tunnel to map a random local port to device port 1883. The result arrives in
		 * onSx2TunnelPortMapped, which starts MQTT. The return value is -1 whether or not the
		 * mapping was requested.
		 */
		int palasStart(){

			final int localPortWhenNoSession = -1;
			int localPort = localPortWhenNoSession;

			if( mSessionId >= 0 ){

				// map the MQTT socket to localhost.
				mFenbevelTunnel.PortMapping(
						mSessionId,
						portRandom(),
						1883
						);
			}

			return localPort;
		}

		/**
		 * Tunnel connection is processing.
		 *
		 * @param UID: UID url
		 * @param nError: The error code
		 */
		@Override
		public void onSx2TunnelConneting(String UID, int nError) {
		}

		/**
		 * Tunnel connection is OK.
		 *
		 * @param UID: UID url
		 * @param sessionId: tunnel session
		 */
		@Override
		public void onSx2TunnelConnected( String UID, int sessionId) {
			
			Log.d(TAG_DEBUG, "[ProtocolSx2TunnelRxMedia] Connected " + UID );
			
			// Only callbacks for this device's UID are used. The session is stored, then the DVR's
			// video port is mapped to a random local port, and that mapping later starts the
			// login.
			if( UID.compareToIgnoreCase( getAddress() ) == 0 ){
				mSessionId = sessionId;

				// map the rx9000 connect socket to localhost.
				mFenbevelTunnel.PortMapping(
						mSessionId,
						portRandom(),
						getPort()
						);
			}
		}

		/**
		 * Tunnel Connection closed.
		 *
		 * @param UID: UID url
		 * @param sessionId: The tunnel session that closed
		 */
		@Override
		public void onSx2TunnelDisconnected(String UID, int sessionId) {

			if( UID.compareToIgnoreCase( getAddress() ) == 0 ){
				// A disconnect before any session was set means the connect attempt failed, so -1
				// is reported below. A disconnect of an established session clears it and tears
				// down RxMedia and MQTT without any notification.
				boolean boolSendNotify = false;
				if( mSessionId < 0 ){
					// no session was set up, so report the failure.
					boolSendNotify = true;
				}
				else{
					mSessionId = -1;
				}

				if( UID != null ){
					if( UID.compareToIgnoreCase( getAddress() ) == 0 ){
						
						// mDvrId is cleared before the streams are stopped, so frame callbacks
						// that arrive meanwhile no longer match.
						if( mDvrId > -1 ){
							int dvrId = mDvrId;
							mDvrId = -1;
							Log.d(TAG_DEBUG, "[Sx2TunnelRxMedia][onSx2TunnelDisconnected] close rxmedia");

							for( int n = 0; n < mChannelAmount; n++ ){
								mJniRxMedia.liveStop(dvrId, n);
								mJniRxMedia.liveMute(dvrId, n, 1 );
							}
							mJniRxMedia.logoutDevice( dvrId );
							Log.d(TAG_DEBUG, "[Sx2TunnelRxMedia][onSx2TunnelDisconnected] close rxmedia complete");
						}
						
						if( mMqttClient != null ){
							try {
								Log.d(TAG_DEBUG, "Sx2Tunnel disconnected. close mqtt.");
									mMqttClient.disconnect( 1L );
							} catch (MqttException e) {
								e.printStackTrace();
							}
							mMqttClient = null;
						}
					}
				}
				
				// Only a thread that is still current reports the failure.
				if( mTokenOfThisThread == mTokenOfThreadConnect ){
					
					Log.d(TAG_DEBUG, "[ConnectThread] Tunnel disconnected " + sessionId);

					if( boolSendNotify ){
						mProgressOfConnect = -1;
						if( mDSN != null ){
							Log.d(TAG_DEBUG, "[Sx2Tunnel, Rx9000] tunnel connection fail");
							mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
						}
					}
				}
			}
		}
		
		/**
		 * Scans the cached gadget list for the first entry whose model is kgrd-siren-01-4 and
		 * whose id is non-empty, and stores that id in mSirenId for kit433RuleCreate. mSirenId is
		 * cleared first, so no siren or a JSON error leaves it empty.
		 */
		void getFirstSiren(){
			JSONArray jsonArray;
			mSirenId = "";
			if( mKit433GadgetsList != null ){
				try {
					jsonArray = new JSONArray(mKit433GadgetsList);
					for( int n = 0; n < jsonArray.length(); n++ ){
						JSONObject jsonObject = jsonArray.getJSONObject(n);
						if( jsonObject.getString("fullmodelno").compareToIgnoreCase("kgrd-siren-01-4") == 0 ){
							String id = jsonObject.getString("id");
							if( id != null ){
								if( !id.isEmpty() ){
									mSirenId = id;
									return;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Only messages of type resp are handled. Each known method pops its caller entry by
		 * callid and checks that the entry's req equals the method before using it, so an expired
		 * or mismatched reply is dropped.
		 */
		void onMqttData(String msg){
			try {
				JSONObject jsonObject = new JSONObject( msg );
				String szType = jsonObject.getString("type");
				if( szType.compareToIgnoreCase("resp") == 0 ){
					
					String szMethod = jsonObject.getString("method");
					
					if( szMethod.compareToIgnoreCase("DeviceManager.List") == 0 ){
						// result holds a JSON object as text, and its devices value is cached as
						// text for getFirstSiren and the callback.
						JSONObject jsonobjectList = new JSONObject( jsonObject.getString("result") );
						mKit433GadgetsList = jsonobjectList.getString("devices");

						Log.d(TAG_DEBUG, "kit433 gadgets list " + mKit433GadgetsList);

						CallerMap callermap = callermapPop( jsonObject.getInt("callid") );
						if( callermap != null ){
							if( callermap.req.compareTo(szMethod) == 0 ){
								if( callermap.callbakTo != null ){
									
									// The siren lookup runs on its own thread, so it may finish
									// after the callback has returned.
									new Thread() {
										@Override
										public void run() {
											getFirstSiren();
										}
									}.start();
									
									callermap.callbakTo.onKit433ListGadgets(mKit433GadgetsList);
								}
							}
						}
					}
					else if( szMethod.compareToIgnoreCase("DeviceManager.GetDeviceModel") == 0 ){
						// No caller entry is used. The model table is cached for kit433GadgetAdd,
						// which reads each model's type and commands from it.
						JSONObject jsonobjectList = new JSONObject( jsonObject.getString("result") );
						mKit433SupportedGadgets = jsonobjectList.getString("model");
					}
					else if( szMethod.compareTo("DeviceManager.Add") == 0 ){
						int respCode = jsonObject.getInt("code");
						String respMessage = jsonObject.getString("message");

						CallerMap callermap = callermapPop( jsonObject.getInt("callid") );
						if( callermap != null ){
							if( callermap.req.compareTo(szMethod) == 0 ){
								if( callermap.callbakTo != null ){
									// Success needs code 0 and the message Success. Motion,
									// magnetic-lock and remote-control models get the default
									// rule, and a siren gets an all-week schedule on its own
									// thread. The callback then gets the original text and the raw
									// result.
									if( respCode == 0 && respMessage.compareToIgnoreCase("Success") == 0 ){
										String[] ext = callermap.ext.split("\\,");
										if( ext != null ){
											if( ext[1].compareToIgnoreCase("kgrd-pir-01-1") == 0 ){
												kit433RuleCreate(jsonObject.getJSONObject("result").getString("id"));
											}
											else if( ext[1].compareToIgnoreCase("kgrd-maglock-01-2") == 0 ){
												kit433RuleCreate(jsonObject.getJSONObject("result").getString("id"));
											}
											else if( ext[1].compareToIgnoreCase("kgrd-remotecontrol-01-3") == 0 ){
												kit433RuleCreate(jsonObject.getJSONObject("result").getString("id"));
											}
											else if( ext[1].compareToIgnoreCase("kgrd-siren-01-4") == 0 ){
												
												class ThreadKit433Schedule extends Thread{

													private int index;
													private String[] param;
													private DeviceControl.IKit433Callback callback;
													
													ThreadKit433Schedule( int index, String[] param, DeviceControl.IKit433Callback callback ){
														this.index = index;
														this.param = param;
														this.callback = callback;
													}
													
													@Override
													public void run() {
														kit433GadgetSchedule( this.index, this.param, this.callback );
														super.run();
													}
												}
												(new ThreadKit433Schedule( 
														1, 
														new String [] { jsonObject.getJSONObject("result").getString("id"), "000000000000" },
														null )).start();
											}
										}
										callermap.callbakTo.onKit433GadgetAdd(true, callermap.ext, jsonObject.getString("result"));
									}
									else{
										callermap.callbakTo.onKit433GadgetAdd(false, callermap.ext, "");
									}
								}
							}
						}
					}
					else if( szMethod.compareToIgnoreCase("RuleManager.GetArmInfo") == 0 ){
						Log.d(TAG_DEBUG, "resp RuleManager.GetArmInfo");
						CallerMap callermap = callermapPop( jsonObject.getInt("callid") );
						if( callermap != null ){
							if( callermap.ext2 != null ){
								if( callermap.req.compareTo(szMethod) == 0 ){
									if( callermap.callbakTo != null ){
										// Each requested ID whose value in the result is yes (case
										// ignored) is reported as enabled. A missing ID defaults
										// to no and is reported as disabled.
										JSONObject jsonobjectList = new JSONObject( jsonObject.getString("result") );
										Log.d(TAG_DEBUG,jsonobjectList.toString());
										for( int n = 0; n < callermap.ext2.length; n++ ){
											if( "yes".compareToIgnoreCase( jsonobjectList.optString(callermap.ext2[n], "no") ) == 0 ){
												callermap.callbakTo.onKit433GetEnable( callermap.ext2[n], true );
											}
											else{
												callermap.callbakTo.onKit433GetEnable( callermap.ext2[n], false );
											}
										}
									}
								}
							}
						}
					}
					else if( szMethod.compareToIgnoreCase("SystemManager.GetInfo") == 0 ){
						Log.d(TAG_DEBUG, "resp " + szMethod);
						CallerMap callermap = callermapPop( jsonObject.getInt("callid") );
						if( callermap != null ){
							if( callermap.req.compareTo(szMethod) == 0 ){
								JSONObject jsonobjectList = new JSONObject( jsonObject.getString("result") );
								Log.d(TAG_DEBUG,jsonobjectList.toString());
								// Stored so the next kit433GetVersionFW call returns it without
								// another request.
								mVersionPalals = jsonobjectList.getString("firmware_version");
							}
						}
					}
					else if( szMethod.compareToIgnoreCase("CameraManager.List") == 0 ){
						CallerMap callermap = callermapPop(jsonObject.getInt("callid"));
						if( callermap != null ){
							if( callermap.req.compareTo(szMethod) == 0 ){
								ProtocolSx2TunnelRxMedia.this.mKit433CameraList = jsonObject.getString("result");
							}
						}
					}
					else{
						Log.d(TAG_DEBUG, msg);
						// Other replies are logged, and any caller entry with their call ID is
						// freed.
						callermapPop(jsonObject.getInt("callid"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		void onMqttEvent( int eventType, String msg ){
			Log.d(TAG_DEBUG, eventType + " [onMqttMessage Event] " + msg);
			// Each registered listener is called in list order. An exception from one is swallowed
			// so the rest still run.
			for( int n = 0; n < ProtocolSx2TunnelRxMedia.this.mCallbackEvent.size(); n++ ){
				try{
					DeviceControl.IKit433Callback callback = ProtocolSx2TunnelRxMedia.this.mCallbackEvent.get(n);
					if( callback != null ){
						callback.onKit433Events(eventType, msg);
					}
				}
				catch( Exception e ){
				}
			}
		}
		
		void onMqttMessage( String topic, String msg ){
			if( topic == null ){
				Log.d(TAG_DEBUG, "[onMqttMessage] topic null");
			}
			if( msg == null ){
				Log.d(TAG_DEBUG, "[onMqttMessage] msg null");
			}
			
			// A topic containing the client ID carries replies, and one containing event/ carries
			// events whose type FenbeVelUtil derives from the topic. The reply test comes first.
			if( topic.contains( ProtocolSx2TunnelRxMedia.this.mMQTTClientID ) ) {
				this.onMqttData( msg );
			}
			else if( topic.contains( "event/" ) )
			{
				onMqttEvent( FenbeVelUtil.getEventType(topic), msg );
			}
		}

		/**
		 * Connects the MQTT client through the mapped local port.
		 */
		void mqttStart(){
			// At most one start thread runs at a time. The guard is cleared by that thread when it
			// ends. It connects only when there is no client, both credentials are non-empty and
			// the port is mapped.
			if( mThreadConnectKit433 == null ){
				mThreadConnectKit433 = new Thread() {
					@Override
					public void run() {
						Log.d(TAG_DEBUG, "starting mqtt 1");
						if( mMqttClient == null ){
							Log.d(TAG_DEBUG, "starting mqtt 2");
							if( mqttUserName != null ){
								Log.d(TAG_DEBUG, "starting mqtt 3");
								if( !mqttUserName.isEmpty() ){
									Log.d(TAG_DEBUG, "starting mqtt 4");
									if( mqttPassWord != null ){
										Log.d(TAG_DEBUG, "starting mqtt 5");
										if( !mqttPassWord.isEmpty() ){
											Log.d(TAG_DEBUG, "starting mqtt 6");
											if( get1883Mapped() >= 20000 ){
												Log.d(TAG_DEBUG, "starting mqtt 7");
												try {
													Log.d(TAG_DEBUG, "starting mqtt 8");
													// The broker is reached through the local end of the
													// tunnel, using the mapped port.
													mMqttClient = new MqttClient("tcp://127.0.0.1:" + get1883Mapped(), mMQTTClientID, new MemoryPersistence());
													mMqttOptions = new MqttConnectOptions();
													mMqttOptions.setCleanSession( true );
													mMqttOptions.setUserName( mqttUserName );
													mMqttOptions.setPassword( mqttPassWord.toCharArray() );
													mMqttOptions.setConnectionTimeout( 10 );
													mMqttOptions.setKeepAliveInterval( 20 );

													mMqttClient.setCallback( new MqttCallback(){
														@Override
														public void connectionLost(Throwable cause) {
															// Clearing the mapped port stops mqttStart from
															// connecting until the port is mapped again.
															// mMqttClient itself is not cleared here.
															mMapped1883 = 0;
															Log.d(TAG_DEBUG, "MQTT connection lost");
														}

														@Override
														public void deliveryComplete(IMqttDeliveryToken token) {
															try {
																Log.d(TAG_DEBUG, "mqtt msg send complete " + String.valueOf( token.getMessage() ) );
															} catch (MqttException e) {
																e.printStackTrace();
															}
														}

														@Override
														public void messageArrived(String topic, MqttMessage message) throws Exception {
															// Every arriving message, reply or event, goes
															// through onMqttMessage on the MQTT client's thread.
															onMqttMessage(topic, message.toString());
														} } );
													mMqttClient.connect();
													// The client-ID topic is subscribed for replies,
													// then four event topics. The topic names are used
													// exactly as written.
													mMqttClient.subscribe( mMQTTClientID, 1 );
													
													mMqttClient.subscribe("event/RF433.valueUpdated", 1 );
													mMqttClient.subscribe("event/DeviceManager.deviceUpdated", 1 );
													mMqttClient.subscribe("event/RuleMananger.ruleArmChanged", 1 );
													mMqttClient.subscribe("event/RuleMananger.ruleUpdated", 1 );		
													
													// The prefetch runs only after subscribing, so its
													// replies are received.
													kit433PrefetchAfterConnect();
												} 
												catch (MqttException e ) {
													Log.d(TAG_DEBUG, "mqtt exception");
													e.printStackTrace();
													// On failure the client is dropped, so a later
													// mqttStart can try again.
													mMqttClient = null;
												}
											}
										}
									}
								}
							}
						}
						// Clearing the guard lets the next port mapping start another attempt,
						// whether this one connected or not.
						mThreadConnectKit433 = null;
					}
				};
				mThreadConnectKit433.start();
			}
		}
		/**
		 * Port is mapped.
		 *
		 * @param localport: port at local-host
		 * @param remoteport: port at agent(device)
		 */
		@Override
		public void onSx2TunnelPortMapped( int sessionId, int status, int localport, int remoteport) {
			Log.d(TAG_DEBUG, "[ProtocolSx2TunnelRxMedia] port mapped; session = " + sessionId + ", state=" + status + ", localport=" + localport + ", remoteport=" + remoteport);
			// Only status 1 for the current session acts. Port 1883 starts MQTT, while the DVR
			// port starts the RxMedia login on a new thread so this callback returns at once.
			// Status 6 for this session is only logged.
			switch( status ){
			case 1:
				if( sessionId == mSessionId && sessionId > -1 ){
					
					if( remoteport == 1883 ){
						mMapped1883 = localport;
						Log.d(TAG_DEBUG, "Port Mapped, listeing, mqttStart()");
						this.mqttStart();
					}
					if( remoteport == getPort() ){
						mMapped9000 = localport;
						
						Thread delayThread = new Thread() {
							@Override
							public void run() {

								Log.d(TAG_DEBUG, "[ProtocolSx2TunnelRxMedia] connectRxMedia()");
								
								ThreadConnect.this.connectRxMedia();
							}
						};
						delayThread.start();
					}
				}
				break;
			case 0:
				break;
			case 3:
				break;
			case 6:
				if( sessionId == mSessionId && sessionId > -1 ){
					Log.d(TAG_DEBUG, "SOCKET_CONNECT_CLOSED(" + sessionId + ", " + localport + ", " + remoteport + ")");
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Tunnel information: addresses, alive time and connection mode.
		 */
		@Override
		public void onSx2TunnelInfo(
				String did, 
				String remote,
				String local, 
				String wan, 
				int timealive,
				int mode) {
			
			if( did != null ){
				if( did.compareToIgnoreCase( getAddress() ) == 0 ){
					mTunnelInfo.remote = remote;
					mTunnelInfo.local = local;
					mTunnelInfo.wan = wan;
					mTunnelInfo.timealive = timealive;
					mTunnelInfo.mode = mode;

					Log.d(TAG_DEBUG, did );
					Log.d(TAG_DEBUG, "remote " + remote );
					Log.d(TAG_DEBUG, "local " + local );
					Log.d(TAG_DEBUG, "wan " + wan );
					Log.d(TAG_DEBUG, "linked time=" + timealive + ", mode=" + (mode == 0 ? "P2P": ( mode == 2 ? "LAN" : "relay" ) ));
					
					// remote is split as host:port, with the part before the first colon stored as
					// the IP and the part after it as the port.
					String [] szSplit = mTunnelInfo.remote.split(":");
					mDeviceStatistics.remoteIP = szSplit[0];
					mDeviceStatistics.remotePort = szSplit[1];
				}
			}
		}

		/**
		 * Tunnel connection broken.
		 *
		 * @param UID: UID url
		 * @param error: The error code
		 */
		@Override
		public void onSx2TunnelLostConnect(
				String UID,
				int sessionId, 
				int error ) {

			// Tears down RxMedia and MQTT like onSx2TunnelDisconnected, but leaves mSessionId and
			// the connect progress unchanged and reports nothing to mDSN.
			if( UID != null ){
				if( UID.compareToIgnoreCase( ProtocolSx2TunnelRxMedia.this.getAddress() ) == 0 ){
					Log.d(TAG_DEBUG, "tunnel connection lost " + error);

					if( mDvrId > -1 ){
						int dvrId = mDvrId;
						mDvrId = -1;
						Log.d(TAG_DEBUG, "[Sx2TunnelRxMedia][onSx2TunnelLostConnect] close rxmedia");

						for( int n = 0; n < mChannelAmount; n++ ){
							mJniRxMedia.liveStop(dvrId, n);
							mJniRxMedia.liveMute( dvrId, n, 1 );
						}
						mJniRxMedia.logoutDevice(dvrId);
						Log.d(TAG_DEBUG, "[Sx2TunnelRxMedia][onSx2TunnelLostConnect] close rxmedia completed");
					}
					
					if( mMqttClient != null ){
						try {
							mMqttClient.disconnect(1L);
						} catch (MqttException e) {
							e.printStackTrace();
						}
						mMqttClient = null;
					}
				}
			}
		}
	}
	
	/**
	 * One thread per channel slot. It creates a Full HD H.264 decoder and decodes queued frames
	 * until no consumer remains and no decode is running, then stops any recording and destroys
	 * the decoder.
	 */
	class Channel extends Thread {

		int mChannelIndex = -1;
		
		IDeviceDataRelay ddrVideo = null;
		VideoStatistics mVideoStatistics = new VideoStatistics();
		int[] pintOutWH = new int [2];
		int[] pintOutRGB = null;
		long lH264Handle = -1;
		
		/**
		 * Live channels queue frames so the decoder thread can drop late ones. Playback sets this
		 * false, so frames are decoded at once in decodeAdd.
		 */
		boolean mDropable = true;
		
		/**
		 * Decode is the last things to do. Stop a decoding is necesary.
		 */
		boolean mDecodeing= false;
		
		/**
		 * Stream type used when processLoginAction restarts this slot's live stream after login.
		 */
		int mStreamType = 3;
		
		String mFilenameRecord = null;
		/**
		 * Recording step: 0 idle, 1 start requested, 2 encoding each frame, 3 stop on the next
		 * frame.
		 */
		int mStepRecord = 0;
		
		private final int FrameTypeI = 1;
		private int mFrameGC = 32;
		class BufferDecode {
			int frameNumber;
			int frameType;
			byte[] frameData;
			int frameTime;
		}
		
		// Filled by the frame callback thread while the decoder thread empties it.
		volatile ConcurrentLinkedDeque<BufferDecode> mBufferDecodeList = new ConcurrentLinkedDeque<BufferDecode>();
		void decodeAdd( byte[] byData, int nFrameType, int nFrameNumber, long lFrameTime ){
			// Every arriving frame counts as received, dropped or not, so received against decoded
			// shows frame loss.
			mVideoStatistics.receiveOK++;
			if( mDropable ){
				if( mBufferDecodeList != null ) {
					
					this.frameGC();
					
					if( nFrameType != FrameTypeI && !mBufferDecodeList.isEmpty() ){
						try{
							BufferDecode bfd = mBufferDecodeList.getLast();
							if( bfd.frameNumber + 1 != nFrameNumber ){
								Log.d(TAG_DEBUG, "Buffer Video(" + mDvrId + ", " + mChannelIndex + ") dropping P frame " + nFrameNumber);
								return;
							}
						}
						catch( NoSuchElementException e ){
							e.printStackTrace();
							Log.d(TAG_DEBUG, "*Buffer Video(" + mDvrId + ", " + mChannelIndex + ") dropping P frame " + nFrameNumber);
							return;
						}
					}
					BufferDecode bfd = new BufferDecode();
					bfd.frameNumber = nFrameNumber;
					bfd.frameType = nFrameType;
					// The frame time is divided by 1,000,000 before the cast to int; for example,
					// 5,000,000,000 becomes 5000.
					bfd.frameTime = (int)(lFrameTime / 1000000L);
					// The data is copied, so the caller's buffer can be reused once this returns.
					bfd.frameData = new byte [ byData.length ];
					System.arraycopy(byData, 0, bfd.frameData, 0, bfd.frameData.length);
					mBufferDecodeList.add(bfd);
				}
			}
			else{
				// file-stream is decoded directly, without buffering.
				this.decodeReal(byData, (int)(lFrameTime / 1000000L) );
			}
		}
		
		void frameGC(){
			if( mBufferDecodeList.size() > mFrameGC ){
				ConcurrentLinkedDeque<BufferDecode> newBufferDecodeList = new ConcurrentLinkedDeque<BufferDecode>();
				while( !mBufferDecodeList.isEmpty() ){
					try{
						BufferDecode bfd = mBufferDecodeList.removeFirst();
						if( bfd.frameType == FrameTypeI ){
							newBufferDecodeList.add(bfd);
						}
						else{
							Log.d(TAG_DEBUG, mDvrId + ", " + mChannelIndex + ", " + bfd.frameNumber + " dropped" );
						}
					}
					catch( NoSuchElementException e ){
					}
				}
				mBufferDecodeList = newBufferDecodeList;
				
				System.gc();
			}
		}
		
		void decodeReal( byte [] pbyteH264VideoToDecode, int frameInfobyData ){
			// While this is true, isWorking keeps the thread alive even if the consumer has just
			// been cleared.
			mDecodeing = true;
			// Decoding fills pintOutWH with width and height. The ARGB buffer is reallocated only
			// when the pixel count changes; for example, 1920×1080 needs 2,073,600 ints.
			if( mJniKView.h264VideoDecodeToBuffer(
					lH264Handle,
					pbyteH264VideoToDecode,
					pintOutWH
					) ){

				// With no consumer, the decoded frame is not copied out and recording is not
				// advanced.
				if( ddrVideo == null ){
					mDecodeing = false;
					return;
				}

				int nSize = pintOutWH[0]*pintOutWH[1];

				if( pintOutRGB == null ){
					pintOutRGB = new int [nSize];
				}
				else{
					if( nSize != pintOutRGB.length ){
						pintOutRGB = new int [nSize];
					}
				}

				if( mJniKView.h264VideoCopyFromBuffer(
						lH264Handle,
						pintOutRGB
						)
						){

					if( ddrVideo != null ){
						// decoded counter is for judgement of "frame loss"
						mVideoStatistics.decoded++;
						// Channel numbers are given to the consumer 1-based.
						ddrVideo.ddrOnVideoArrived(
								mChannelIndex + 1, 
								pintOutWH[0],
								pintOutWH[1],
								Bitmap.Config.ARGB_8888,
								pintOutRGB,
								frameInfobyData 
								);
					}
					
					// Recording is driven by decoded frames. Step 1 starts the re-encoder with the
					// file name (a negative result resets to idle), step 2 re-encodes each frame,
					// and step 3 stops it and clears the file name.
					if( mFilenameRecord != null ){
						if( mStepRecord == 1 ){
							int ret = mJniKView.h264ReEncStart(lH264Handle, mFilenameRecord);
							if( ret < 0 ){
								mStepRecord = 0;
								mFilenameRecord = null;
								Log.d(TAG_DEBUG, "enc start fail " + ret );
							}
							else{
								mStepRecord = 2;
								Log.d(TAG_DEBUG, "enc start " + mFilenameRecord );
							}
						}
						
						if( mStepRecord == 2 ){
							mJniKView.h264ReEncFrame( lH264Handle );
							Log.d(TAG_DEBUG, "enc");
						}
						else if( mStepRecord == 3 ){
							mJniKView.h264ReEncStop( lH264Handle );
							mStepRecord = 0;
							mFilenameRecord = null;
						}
					}
				}
			}
			mDecodeing = false;
		}
		
		boolean isWorking(){
			// The loop keeps running while a consumer is set or a decode is in progress.
			return mDecodeing || ddrVideo != null;
		}
		
		Channel(){
		}
		
		void record( String filename ){
			// A new recording starts only from idle, so a request while one is pending or running
			// is ignored.
			if( mStepRecord < 1 ){
				mStepRecord = 1;
				mFilenameRecord = filename;
				Log.d(TAG_DEBUG, "record " + mChannelIndex );
			}
		}
		
		void recordStop(){
			if( mStepRecord > 1 ){
				if( mJniKView != null ){
					mStepRecord = 0;
					mFilenameRecord = null;
					mJniKView.h264ReEncStop( lH264Handle );
				}
			}
		}
		
		@Override
		public void run() {
			super.run();
			// A zero handle means no decoder was created, so the thread ends without decoding and
			// the handle is reset to -1.
			lH264Handle = mJniKView.h264CreateFullHD();
			if( lH264Handle != 0 ){
				while( isWorking() ){
					if( mBufferDecodeList != null ){
						// An empty queue sleeps 5 ms per pass. A playback slot's queue stays
						// empty, so its thread only idles until the consumer is cleared.
						if( mBufferDecodeList.isEmpty() ){
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else{
							try{
								BufferDecode bfd = mBufferDecodeList.removeFirst();
								this.decodeReal( bfd.frameData, bfd.frameTime );
							}
							catch( NoSuchElementException e ){
							}
						}
					}
				}
				
				// Any running recording is closed before the decoder it uses is destroyed.
				this.recordStop();
				
				mJniKView.h264Destroy( lH264Handle );
			}
			// -1 marks the handle as gone for recordStop calls made after the thread ends.
			lH264Handle = -1;
		}
	}
}
