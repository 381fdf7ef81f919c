/*
 * Shared integer and string constants for the tunnel code: event topic names and their numeric
 * ids, native error codes, two parallel sets of connection states, app connection error codes and
 * port map socket states. The numeric ids are used as switch labels in FenbeVelUtil, so each value
 * inside a group must stay unique. Several groups reuse the same small numbers, so an int alone
 * does not say which group it belongs to; the caller has to know the source.
 */
package com.fenbevel.p2p;

/**
 * P2PTunnelStateCallback compares native state values against the APP_CONN_STATE values below, and
 * FenbeVelUtil maps these constants to text.
 */
public class FenbeVelConstant {
	/*******************************************************************************************/
	/**          Event Topic                                                                  **/
	/*******************************************************************************************/
	public static final String EVENT_TOPIC_DEVICE_UPDATED = "event/DeviceManager.deviceUpdated";
	/**
	 * getEventType matches these strings with contains, so the incoming event name must carry
	 * exactly this spelling to map to its id.
	 */
	public static final String EVENT_TOPIC_RULE_ARM_CHANGED = "event/RuleMananger.ruleArmChanged";
	public static final String EVENT_TOPIC_RULE_UPDATED = "event/RuleMananger.ruleUpdated";
	/**
	 * getEventType has no branch for this topic, so an event name holding only it maps to
	 * EVENT_ID_GATEWAY_UNKNOWN.
	 */
	public static final String EVENT_TOPIC_APP_CONNECTION_SUCCESS = "event/connection.connected";
	/**
	 * getEventType tests this topic first, so a name containing several topics maps to this one.
	 */
	public static final String EVENT_TOPIC_CHANNEL_VALUEUPDATED = "event/RF433.valueUpdated";
	
	/*******************************************************************************************/
	/**          Event id                                                                     **/
	/*******************************************************************************************/
	public static final int EVENT_ID_GATEWAY_UNKNOWN = -1;
	/**
	 * Ids 1 to 4 are the cases of getEventName; the unknown id -1 falls through and gives an empty
	 * name.
	 */
	public static final int EVENT_ID_CHANNEL_VALUEUPDATED =  1;
	public static final int EVENT_ID_DEVICE_UPDATED =  2;
	public static final int EVENT_ID_RULE_ARM_CHANGED = 3;
	public static final int EVENT_ID_RULE_UPDATED = 4;
	
	
	
	/**
	 * Codes 0 to -20 form one contiguous block; getP2PErrorStr has text only for 0 in this block,
	 * so -1 to -20 give an empty string.
	 */
	public static final int ERROR_PPPP_SUCCESSFUL =  0;
	public static final int ERROR_PPPP_NOT_INITIALIZED =  -1;
	public static final int ERROR_PPPP_ALREADY_INITIALIZED =  -2;
	public static final int ERROR_PPPP_TIME_OUT =  -3;
	public static final int ERROR_PPPP_INVALID_ID =  -4;
	public static final int ERROR_PPPP_INVALID_PARAMETER =  -5;
	public static final int ERROR_PPPP_DEVICE_NOT_ONLINE =  -6;
	public static final int ERROR_PPPP_FAIL_TO_RESOLVE_NAME =  -7;
	public static final int ERROR_PPPP_INVALID_PREFIX =  -8;
	public static final int ERROR_PPPP_ID_OUT_OF_DATE =  -9;
	public static final int ERROR_PPPP_NO_RELAY_SERVER_AVAILABLE =  -10;
	public static final int ERROR_PPPP_INVALID_SESSION_HANDLE =  -11;
	public static final int ERROR_PPPP_SESSION_CLOSED_REMOTE =  -12;
	public static final int ERROR_PPPP_SESSION_CLOSED_TIMEOUT =  -13;
	public static final int ERROR_PPPP_SESSION_CLOSED_CALLED =  -14;
	public static final int ERROR_PPPP_REMOTE_SITE_BUFFER_FULL =  -15;
	public static final int ERROR_PPPP_USER_LISTEN_BREAK =  -16;
	public static final int ERROR_PPPP_MAX_SESSION =  -17;
	public static final int ERROR_PPPP_UDP_PORT_BIND_FAILED =  -18;
	public static final int ERROR_PPPP_USER_CONNECT_BREAK =  -19;
	public static final int ERROR_PPPP_SESSION_CLOSED_INSUFFICIENT_MEMORY =  -20;
	/**
	 * The -4000x block is declared out of numeric order (-40004 to -40007 before -40001 to
	 * -40003). getP2PErrorStr has text for every one of them except -40009.
	 */
	public static final int ERROR_PPPP_MAX_CONNECT =  -40004;
	public static final int ERROR_PPPP_CONNECT_HAS_EXIST =  -40005;
	public static final int ERROR_PPPP_CONNECT_NOT_EXIST =  -40006;
	public static final int ERROR_PPPP_RETRY_MAX =  -40007;
	public static final int ERROR_PPPP_DID_FORMAT =  -40001;
	public static final int ERROR_PPPP_USERNAME_FORMAT =  -40002;
	public static final int ERROR_PPPP_PASSWORD_FORMAT =  -40003;
	public static final int ERROR_PPPP_USER_ABORT_CONNECT =  -40008;
	public static final int ERROR_PPPP_AUTHORISE_DATA_WRONG =  -40009;
	public static final int ERROR_PPPP_AUTH_ERROR =  -40010;
	
	/*******************************************************************************************/
	/**        p2p 连接状态定议					     										  **/
	/*******************************************************************************************/
	public static final int P2P_CONN_STATE_UNKNOWN = 0;
	/**
	 * These values 0 to 4 equal APP_CONN_STATE 0 to 4, so getP2PStateStr and
	 * getStarxConnectStateStr give different text for the same int.
	 */
	public static final int P2P_CONN_STATE_CONNECTING = 1;
	public static final int P2P_CONN_STATE_CONNECTED = 2;
	public static final int P2P_CONN_STATE_DISCONNECTING = 3;
	public static final int P2P_CONN_STATE_DISCONNECTED = 4;
	
	
	/*******************************************************************************************/
	/**       app Server连接状态定议					     									  **/
	/*******************************************************************************************/
	public static final int APP_CONN_STATE_UNKNOWN = 0;
	/**
	 * P2PTunnelStateCallback forwards only states 1, 2 and 4 to listeners. getStarxConnectStateStr
	 * gives text for 1 to 4 and 10, and its default text for 0.
	 */
	public static final int APP_CONN_STATE_CONNECTING = 1;
	public static final int APP_CONN_STATE_SUCCESS = 2;
	public static final int APP_CONN_STATE_DISCONNECTING = 3;
	public static final int APP_CONN_STATE_DISCONNECTED = 4;
	/**
	 * It sits apart from the 0 to 4 sequence, so adding states 5 to 9 leaves this value unchanged.
	 */
	public static final int APP_CONN_STATE_FAIL = 10;
	
	
	/*******************************************************************************************/
	/**       app Server连接错误定议					     								      **/
	/*******************************************************************************************/
	public static final int APP_CONN_ERROR_OK = 0;
	/**
	 * getStarxConnectErrorStr passes these codes to getP2PErrorStr, which has no case for any of
	 * them, so each yields an empty string; only APP_CONN_ERROR_OK (0) gets text ("Ok").
	 */
	public static final int APP_CONN_ERROR_LOCALPORT_ACCEPT_FAILED = -2001;
	public static final int APP_CONN_ERROR_PORTMAP_FULL = -2002;
	public static final int APP_CONN_ERROR_MQTTSERVER_REJECT = -2003;
	public static final int APP_CONN_ERROR_MQTTSERVER_CLOSE = -2004;
	public static final int APP_CONN_ERROR_MQTT_CONNECT_MAXTIMES = -2100;
	
	/*******************************************************************************************/
	/**       Pprt Map连接状态定议					     								     **/
	/*******************************************************************************************/
	public static final int SOCKET_CONNECT_UNKNOWN = 0;
	/**
	 * Socket states run from 0 to 6 with no gaps.
	 */
	public static final int SOCKET_CONNECT_LISTENING = 1;
	public static final int SOCKET_CONNECT_ACCEPT_FAILED = 2;
	public static final int SOCKET_CONNECT_SUCCESS = 3;
	public static final int SOCKET_CONNECT_MAP_FULL = 4;
	public static final int SOCKET_CONNECT_SERVER_REJECT = 5;
	public static final int SOCKET_CONNECT_CLOSED = 6;//断开连接
	
	/*******************************************************************************************/
	/**       MQTT 连接状态定义					          									 **/
	/*******************************************************************************************/
	public static final int MQTT_ER_NoERROR = 0;      /* 0 */

	
	
	
	
}
