/*
 * Converts between event topic strings and their numeric ids, and turns native state and error
 * codes into display text. Each method uses only the constants in FenbeVelConstant. Unknown input
 * gives -1, an empty string or fixed fallback text, never an exception. The connection error
 * lookup delegates to the P2P error table.
 */
package com.fenbevel.p2p;

public class FenbeVelUtil {

	public static int getEventType(String eventName){
		// Starting at -1 means a null name also returns EVENT_ID_GATEWAY_UNKNOWN.
		int eventType = FenbeVelConstant.EVENT_ID_GATEWAY_UNKNOWN;
		if(eventName != null){
			// Matching is by substring, so the name may carry a prefix or suffix; for example
			// "x/event/RF433.valueUpdated" returns 1. The order of the tests decides which id wins
			// when a name holds several topics.
			if(eventName.contains(FenbeVelConstant.EVENT_TOPIC_CHANNEL_VALUEUPDATED)){
				eventType = FenbeVelConstant.EVENT_ID_CHANNEL_VALUEUPDATED;
			}
			else if(eventName.contains(FenbeVelConstant.EVENT_TOPIC_DEVICE_UPDATED)){
				eventType = FenbeVelConstant.EVENT_ID_DEVICE_UPDATED;
			}
			else if(eventName.contains(FenbeVelConstant.EVENT_TOPIC_RULE_ARM_CHANGED)){
				eventType = FenbeVelConstant.EVENT_ID_RULE_ARM_CHANGED;
			}
			else if(eventName.contains(FenbeVelConstant.EVENT_TOPIC_RULE_UPDATED)){
				eventType = FenbeVelConstant.EVENT_ID_RULE_UPDATED;
			}
			else
				eventType = FenbeVelConstant.EVENT_ID_GATEWAY_UNKNOWN;
		}
		return eventType;
	}

	public static String getEventName(int eventType){
		// An id with no case leaves this empty, and replace on an empty string also returns "".
		String eventName = "";
		switch(eventType){
		case FenbeVelConstant.EVENT_ID_CHANNEL_VALUEUPDATED:
			eventName = FenbeVelConstant.EVENT_TOPIC_CHANNEL_VALUEUPDATED;
			break;
		case FenbeVelConstant.EVENT_ID_DEVICE_UPDATED:
			eventName = FenbeVelConstant.EVENT_TOPIC_DEVICE_UPDATED;
			break;
		case FenbeVelConstant.EVENT_ID_RULE_ARM_CHANGED:
			eventName = FenbeVelConstant.EVENT_TOPIC_RULE_ARM_CHANGED;
			break;
		case FenbeVelConstant.EVENT_ID_RULE_UPDATED:
			eventName = FenbeVelConstant.EVENT_TOPIC_RULE_UPDATED;
			break;
		}
		// Removes the "event/" prefix; for example id 2 yields "DeviceManager.deviceUpdated".
		return eventName.replace("event/","");
	}
	
	
	/****************************************************************************************************************/
	/**  p2p connect state: Getting state string flagged with int value from native code                            **/
	/****************************************************************************************************************/
	
	public static String getP2PStateStr(int stateCode){
		String stateStr = "";
		// Values outside 0 to 4 take the default text rather than an empty string.
		switch( stateCode ){
		case FenbeVelConstant.P2P_CONN_STATE_UNKNOWN:
			stateStr = "P2P Unknown";
			break;
		case FenbeVelConstant.P2P_CONN_STATE_CONNECTING:
			stateStr = "P2P Connecting";
			break;
		case FenbeVelConstant.P2P_CONN_STATE_CONNECTED:
			stateStr = "P2P Connected";
			break;
		case FenbeVelConstant.P2P_CONN_STATE_DISCONNECTING:
			stateStr = "P2P Disconnecting";
			break;
		case FenbeVelConstant.P2P_CONN_STATE_DISCONNECTED:
			stateStr = "P2P Disconnected";
			break;
		default:
			stateStr = "P2P what's this?!";
		}
		return stateStr;
	}
	
	/****************************************************************************************************************/
	/**   Getting p2p connect error string flagged with int value, unknown codes give an empty string              **/
	/****************************************************************************************************************/
	public static String getP2PErrorStr( int errCode ){
		String errStr = "";
		// Codes without a case, such as -1 to -20 or -40009, return the empty starting value.
		switch( errCode ){
		case FenbeVelConstant.ERROR_PPPP_SUCCESSFUL:
			errStr = "Ok";
			break;
		case FenbeVelConstant.ERROR_PPPP_DID_FORMAT:
			errStr = "UID Format Error";
			break;
		case FenbeVelConstant.ERROR_PPPP_USERNAME_FORMAT:
			errStr = "UserName Format Error";
			break;
		case FenbeVelConstant.ERROR_PPPP_PASSWORD_FORMAT:
			errStr = "Password Format Error";
			break;
		case FenbeVelConstant.ERROR_PPPP_MAX_CONNECT:
			errStr = "Max Connect";
			break;
		case FenbeVelConstant.ERROR_PPPP_CONNECT_HAS_EXIST:
			errStr = "Connect Has Exist";
			break;
		case FenbeVelConstant.ERROR_PPPP_AUTH_ERROR:
			errStr = "Username Password Auth Error";
			break;
		case FenbeVelConstant.ERROR_PPPP_RETRY_MAX:
			errStr = "P2P Retry Connect 5 times Failed";
			break;
		case FenbeVelConstant.ERROR_PPPP_USER_ABORT_CONNECT:
			errStr = "User Abort Connect";
			break;
		case FenbeVelConstant.ERROR_PPPP_CONNECT_NOT_EXIST:
			errStr = "Connect Not Exist";
			break;
		default:
			break;
		}
		return errStr;
	}

	
	
	/****************************************************************************************************************/
	/**  Starx connect state: 					                                                                   **/
	/****************************************************************************************************************/
	
	public static String getStarxConnectStateStr( int stateCode ){
		String stateStr = "";
		// State 0 (APP_CONN_STATE_UNKNOWN) has no case, so it gets the default text together with
		// any other unlisted value.
		switch( stateCode ){
		case FenbeVelConstant.APP_CONN_STATE_CONNECTING:
			stateStr = "Connecting";
			break;
		case FenbeVelConstant.APP_CONN_STATE_SUCCESS:
			stateStr = "Connect Success";
			break;
		case FenbeVelConstant.APP_CONN_STATE_DISCONNECTING:
			stateStr = "Disconnecting";
			break;
		case FenbeVelConstant.APP_CONN_STATE_DISCONNECTED:
			stateStr = "Disconnected";
			break;
		case FenbeVelConstant.APP_CONN_STATE_FAIL:
			stateStr = "Connect Fail";
			break;
		default:
			stateStr = "You should not see this!";
		}
		return stateStr;
	}
	
	
	/****************************************************************************************************************/
	/**   get connection error string                    						                                      **/
	/****************************************************************************************************************/
	public static String getStarxConnectErrorStr( int errCode ){
		// Returns the same text as getP2PErrorStr, so app connection errors such as -2001 come
		// back empty.
		return getP2PErrorStr( errCode);
	}
	
}
