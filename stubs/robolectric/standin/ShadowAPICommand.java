/*
 * Stand-in for the native APICommand library behind com.fenbevel.palalssdk.APICommand: turns a
 * command text, method('source',callid,'params'), into the JSON request sent over MQTT.
 */
package standin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.fenbevel.palalssdk.APICommand;

@Implements(APICommand.class)
public class ShadowAPICommand {
	private static final Pattern COMMAND = Pattern.compile("(.*?)\\('(.*?)',(-?\\d+),'(.*)'\\)", Pattern.DOTALL);

	@Implementation
	protected static int APICommand_Init(String keyFile) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Implementation
	protected static String execute(String cmd) {
		Matcher command = COMMAND.matcher(cmd);
		if (!command.matches())
			return "";
		JSONObject request = new JSONObject();
		request.put("type", "req");
		request.put("method", command.group(1));
		request.put("source", command.group(2));
		request.put("callid", Long.valueOf(command.group(3)));
		// The params are JSON text escaped as the body of a JSON string.
		request.put("params", JSONValue.parse((String) JSONValue.parse("\"" + command.group(4) + "\"")));
		return request.toJSONString();
	}
}
